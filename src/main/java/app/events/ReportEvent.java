/*
 * Base type for events that ReportManager.registerEvent registers and sends. Subclasses report
 * whether they are enabled and whether they are done, build the payload that gets cached, and
 * supply the name used to key repeat tasks. The static helper adds the fields shared by every
 * event.
 */
package app.events;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;

import java.util.concurrent.CopyOnWriteArraySet;

public abstract class ReportEvent {

    /**
     * Holds the class names of registered events; registerEvent ignores any event whose class name
     * is already here.
     */
    public static final CopyOnWriteArraySet registeredEvents = new CopyOnWriteArraySet();

    /**
     * Cached payload; registerEvent builds it only while this is null.
     */
    public JsonElement payload;

    public static void addCommonFields(JsonObject event, long timestamp) {
        event.addProperty("fw92", ReportUtils.clientInfo());
        event.addProperty("timestamp", timestamp);
    }

    public abstract boolean isEnabled();

    public abstract JsonElement buildPayload(Context context);

    public abstract String getEventName();

    public abstract void setActive(boolean isActive);

    public abstract int getPriority();

    public abstract boolean isDone();
}
