/*
 * Process-wide session fields plus a builder for session_start and session_end events.
 */
package session;

import com.google.gson.JsonObject;

/**
 * The uptimes of the last session end and of the open session's start; -1 when there is none.
 */
public final class SessionState {
    public static long lastEventUptime = -1L;
    public static long subStartUptime = -1L;

    /**
     * Type 1 is a session start, 2 a session end.
     */
    public static JsonObject buildEvent(int type, long sessionId, long totalDuration, long counter, long duration) {
        JsonObject event = new JsonObject();
        // Any type but 1 yields session_end, so 2 and 0 name the same event.
        event.addProperty("djoh", type == 1 ? "session_start" : "session_end");
        // The four numbers go in as given, without checks.
        event.addProperty("session_id", sessionId);
        event.addProperty("total_duration", totalDuration);
        event.addProperty("counter", counter);
        event.addProperty("duration", duration);
        return event;
    }
}
