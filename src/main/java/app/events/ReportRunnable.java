/*
 * Each run flushes everything in EventSender's queue as one batch, starting on the calling thread.
 */
package app.events;

import sender.EventSender;

/**
 * Sends what is queued: type 1 is the periodic report task, type 2 the first send at start.
 */
public final class ReportRunnable implements Runnable {
    public ReportRunnable(ReportManager manager, int type) {
    }

    @Override
    public final void run() {
        EventSender.instance.sendQueued();
    }
}
