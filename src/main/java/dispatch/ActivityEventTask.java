/*
 * A Runnable that does the session bookkeeping for one activity event and, on a resume, registers
 * a session event with the manager.
 */
package dispatch;

import android.content.Context;
import android.os.SystemClock;

import app.events.LifecycleTracker;
import app.events.ReportManager;
import app.events.SessionEvent;
import app.events.SessionEventTask;
import core.Clock;
import session.SessionState;

/**
 * A resume opens or continues a session and registers a SessionEvent; a pause closes the session.
 * The times are taken when the activity event happens.
 */
public final class ActivityEventTask implements Runnable {
    public final ReportManager manager;
    public final int type;
    /**
     * Both clocks are read when the task is built, so a delay before run does not shift them.
     */
    public final long time = Clock.now();
    public final long uptime = SystemClock.elapsedRealtime();

    public ActivityEventTask(ReportManager manager, String activityClass, int type, Context context, int mode) {
        this.manager = manager;
        this.type = type;
    }

    @Override
    public void run() {
        boolean resumed = type == LifecycleTracker.RESUMED;
        // Locking on SessionState.class keeps the session updates of two tasks from interleaving.
        synchronized (SessionState.class) {
            // A resume passes 1; created and paused both pass 0.
            new SessionEventTask(time, uptime, time, resumed ? 1 : 0).run();
        }
        if (resumed) {
            manager.registerEvent(new SessionEvent());
        }
    }
}
