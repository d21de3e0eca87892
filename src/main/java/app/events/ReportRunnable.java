package app.events;

import sender.EventSender;

/**
 * Sends what is queued: type 1 is the periodic report task, type 2 the first send at start.
 */
public final class ReportRunnable implements Runnable {
    public final ReportManager manager;
    public final int type;

    public ReportRunnable(ReportManager manager, int type) {
        this.manager = manager;
        this.type = type;
    }

    @Override
    public final void run() {
        EventSender.instance.sendQueued();
    }
}
