/*
 * Defines a registration event that stays enabled until a positive registration timestamp is
 * stored. isRegistered reads that timestamp and keeps only a true result in a static flag.
 * buildPayload returns an array holding a "register" object and an install event. setActive stores
 * the timestamp, so later isRegistered calls return true and isEnabled turns false.
 */
package app.events;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import core.Clock;
import core.SdkInitializer;

/**
 * 注册事件
 */
public final class RegisterEvent extends ReportEvent {
    /**
     * Static, so it is shared by all instances. Once it is true it stays true for the process.
     */
    public static volatile boolean registered;

    public static boolean isRegistered() {
        // Only a true result is cached in the volatile flag; a false result reads the store again on
        // each call.
        if (registered) {
            return true;
        }
        return registered =
                SdkInitializer.getLong("qva2RxHi", 0L) > 0L;
    }

    @Override
    public final String getEventName() {
        return "at2HCJqG";
    }

    @Override
    public final boolean isEnabled() {
        return !isRegistered();
    }

    @Override
    public final JsonElement buildPayload(Context context) {
        final JsonArray jsonArray = new JsonArray();
        // If building the install event throws, the array still holds the register object. If the
        // register object fails, the array is empty.
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("djoh", "register");
            jsonObject.addProperty("b6fs", -1);
            addCommonFields(jsonObject, Clock.now());
            jsonArray.add(jsonObject);
            jsonArray.add(InstallEvent.buildInstallEvent(context));
        } catch (Throwable ignore) {
        }
        return jsonArray;
    }

    @Override
    public final int getPriority() {
        return 1000;
    }

    @Override
    public final void setActive(boolean isActive) {
        if (isActive) {
            // The static flag is not set here. It becomes true on the next isRegistered call,
            // which sees a value above zero.
            SdkInitializer.putLong("qva2RxHi", System.currentTimeMillis());
        }
    }

    @Override
    public final boolean isDone() {
        // Never done, so isEnabled alone decides whether this event is sent.
        return false;
    }
}
