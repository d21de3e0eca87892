/*
 * A loop on its own thread that waits a minute, checks the event, and sends its payload again
 * through PayloadTask on that same thread.
 */
package sender;

import java.util.concurrent.Future;

import app.events.ReportEvent;

/**
 * Sends a registered event again at the report task's interval while it is not yet delivered,
 * that is while it is still enabled, then ends.
 */
public final class RepeatTask implements Runnable {
    public final EventSender sender;
    public final ReportEvent event;
    /**
     * The task's own Future, needed so that the remove below matches only this task's entry.
     */
    public volatile Future<?> future;

    public RepeatTask(EventSender sender, ReportEvent event) {
        this.sender = sender;
        this.event = event;
    }

    @Override
    public void run() {
        try {
            while (true) {
                Thread.sleep(60000L);
                if (!event.isEnabled()) {
                    break;
                }
                new PayloadTask(sender, event.payload, event, 0).run();
            }
        } catch (InterruptedException ignored) {
            // An interrupt, as from cancel(true), ends the task without touching repeatTasks.
            return;
        }
        sender.repeatTasks.remove(event.getEventName(), future);
    }
}
