/*
 * Updates the persisted session state and sends session events through EventSender. Type 0 ends a
 * sub-session: it records the end time, measures the sub-session from SessionState.subStartUptime,
 * adds that to the stored total and sends a type-2 event. Any other type starts one: it reuses the
 * stored session id when the last end was within 30 minutes, and otherwise starts a new id and
 * clears the total. It then sends a type-1 event. An end without a preceding start falls back to a
 * 1 ms session keyed by its own time.
 */
package app.events;

import android.util.Log;

import com.google.gson.JsonObject;

import core.SdkInitializer;
import sender.EventSender;
import session.SessionState;

public final class SessionEventTask implements Runnable {

    /**
     * time becomes the stored end time and the session id; uptime is compared with the
     * SessionState uptimes; sendTime is passed as send's third argument.
     */
    public final long time;
    public final long uptime;
    public final long sendTime;
    public final int type;

    public SessionEventTask(long time, long uptime, long sendTime, int type) {
        this.type = type;
        this.time = time;
        this.uptime = uptime;
        this.sendTime = sendTime;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                long beginTime = time;
                long endTime = uptime;
                long reportTime = sendTime;
                EventSender eventSender = EventSender.instance;

                // The end time is persisted, so a start in a later process can measure the gap.
                SdkInitializer.putLong("dKwyJxMw", beginTime);

                // Also kept in memory; a start in the same process measures the gap from this
                // uptime instead.
                SessionState.lastEventUptime = endTime;

                long tmpSessionId = SdkInitializer.getLong("B8pSCPwH_", -1L);
                long tmpSessionCounter = SdkInitializer.getLong("B9bjDuFwq", -1L);
                long tmpSessionStartUpTime = SessionState.subStartUptime;

                // Cleared so that a second end without a new start takes the fallback path.
                SessionState.subStartUptime = -1L;  // reset
                long sessionDuration = 0L;
                long totalDuration = 0L;
                long sessionCounter;
                long sessionId;

                // The sub-session is measured only if the stored id, the stored counter and the
                // start uptime all exist.
                if (-1L != tmpSessionId && -1L != tmpSessionCounter) {
                    if (-1L == tmpSessionStartUpTime) {
                        Log.d("sessionEvent", "    ##     SubStartTime = ERROR");
                    }
                } else {
                    Log.d("sessionEvent", "    ##        sessionId = ERROR");
                    tmpSessionStartUpTime = -1L;
                }
                // Fallback: the id is beginTime, the counter is beginTime + 1, and both durations
                // are 1.
                if (-1L == tmpSessionStartUpTime) {
                    sessionCounter = beginTime + 1L;
                    sessionId = beginTime;
                    sessionDuration = 1L;
                    totalDuration = 1L;
                } else {
                    // At least 1 ms. Example: a start uptime of 10,000 and an end at 70,000 give
                    // 60,000; with a stored total of 120,000, the new total is 180,000.
                    sessionDuration = Math.max(1L, endTime - tmpSessionStartUpTime);
                    long prevStoredValue = SdkInitializer.getLong("l_WZchvz", 0L);
                    totalDuration = sessionDuration + prevStoredValue;
                    sessionCounter = tmpSessionCounter;
                    sessionId = tmpSessionId;
                }

                SdkInitializer.putLong("l_WZchvz", totalDuration);

                JsonObject jsonObject = SessionState.buildEvent(
                        2,
                        sessionId,
                        totalDuration,
                        sessionCounter,
                        sessionDuration
                );

                eventSender.send(null, jsonObject, reportTime, false);
                return;

            default:
                beginTime = time;
                endTime = uptime;
                reportTime = sendTime;
                eventSender = EventSender.instance;

                long tmpLastEventTime = SdkInitializer.getLong("dKwyJxMw", -1L);
                tmpSessionId = -1L;
                boolean needCreateNew = true;

                // With no stored end time, a new session always starts.
                if (-1L != tmpLastEventTime) {
                    // Uses the uptime gap when the end happened in this process, and the
                    // wall-clock gap otherwise. Example: an end at uptime 1,000,000 and a start at
                    // 2,900,000 give 1,900,000, which is above 1,800,000, so a new session starts.
                    long timeDiff = SessionState.lastEventUptime != -1L
                            ? endTime - SessionState.lastEventUptime
                            : beginTime - tmpLastEventTime;
                    needCreateNew = Math.abs(timeDiff) > 1800000L;  // >30min
                }


                if (needCreateNew) {
                    SdkInitializer.remove("l_WZchvz");
                    SdkInitializer.putLong("B8pSCPwH_", beginTime);
                    tmpSessionId = beginTime;
                } else if (-1L == (tmpSessionId = SdkInitializer.getLong("B8pSCPwH_", -1L))) {
                    SdkInitializer.remove("l_WZchvz");
                    SdkInitializer.putLong("B8pSCPwH_", beginTime);
                    tmpSessionId = beginTime;
                }

                // The stored end time is removed, so each end is counted against only one start.
                SdkInitializer.remove("dKwyJxMw");

                SessionState.lastEventUptime = -1L;
                // The next end will measure its duration from this uptime.
                SessionState.subStartUptime = endTime;

                long newSessionCounter = beginTime + 1L;
                SdkInitializer.putLong("B9bjDuFwq", newSessionCounter);

                // Start events send zero for both durations.
                jsonObject = SessionState.buildEvent(1, tmpSessionId, 0L, newSessionCounter, 0L);

                eventSender.send(null, jsonObject, reportTime, false);
                return;
        }
    }
}
