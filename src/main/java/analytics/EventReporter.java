/*
 * Queues a named event built from value, stamped now, and flushed at once when immediate is set.
 */
package analytics;

import app.events.ReportManager;
import sender.EventSender;

public final class EventReporter {

    public static void report(String name, String value, boolean immediate) {
        EventSender.instance.send(name, ReportManager.buildEvent(value, null), 0L, immediate);
    }
}
