/*
 * Defines a launch report event. isEnabled compares the current wall-clock time with a stored
 * last-active timestamp, and it sets the flag that isDone returns. getEventName builds an id once
 * from a fixed prefix plus the current time, formatted in a GMT-5 zone that is kept in a shared
 * cache. buildPayload emits a "launch" object with the common fields. setActive stores the
 * timestamp that the next isEnabled reads.
 */
package app.events;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.TimeZone;

import core.Clock;
import core.SdkInitializer;
import support.StringBuilders;

/**
 * sdk启动事件
 */
public final class LaunchEvent extends ReportEvent {
    /**
     * Set only by isEnabled, when a stored timestamp is nonzero, under 3 hours old and on a
     * different day.
     */
    public boolean launched;
    public static final int ZERO_VALUE = 0;
    public String sessionId;

    @Override
    public final String getEventName() {
        // Built on the first call and reused after that, so the date part reflects when the id was
        // first requested.
        if (sessionId == null) {
            final StringBuilder builder = StringBuilders.startWith("B_u1_HxrJ");
            final long timeSource = Clock.now();
            final Calendar calendar = Calendar.getInstance();
            // 时区只解析一次并缓存
            final TimeZoneCache cache = TimeZoneCache.getInstance();
            // TimeZoneCache is shared with SessionEvent, so whichever event runs first resolves
            // the zone for both.
            if (cache.timeZone == null) {
                TimeZone timeZone;
                if (!TextUtils.isEmpty("GMT-5")) {
                    try {
                        timeZone = TimeZone.getTimeZone("GMT-5");
                    } catch (Throwable e) {
                        timeZone = null;
                    }
                } else {
                    timeZone = null;
                }
                cache.timeZone = timeZone;
            }
            calendar.setTimeZone(cache.timeZone);
            sessionId = builder
                    .append(DateUtils.formatDate(calendar, timeSource))
                    .toString();
        }
        return sessionId;
    }

    @Override
    public final boolean isEnabled() {
        final long currentTimeSource = System.currentTimeMillis();
        final long lastActiveTs = SdkInitializer.getLong("B_IFdDi9Q", 0L);
        // Math.abs makes a stored time in the future count by its distance as well. For example, 4
        // hours either way gives 14,400,000 ≥ 10,800,000, which enables the event.
        final long delta = Math.abs(currentTimeSource - lastActiveTs);
        // 3 小时
        if (delta >= 10800000L) {
            return true;
        }
        // Less than 3 hours have passed and it is the same calendar day, so nothing is reported.
        if (DateUtils.isSameDay(currentTimeSource, lastActiveTs)) {
            return false;
        }
        // For example, last active at 23:00 and now 01:00 the next day gives 2 hours and a
        // different day, so launched becomes true.
        if (lastActiveTs != ZERO_VALUE) {
            launched = true;
        }
        return true;
    }

    @Override
    public final JsonElement buildPayload(Context context) {
        final JsonObject launch = new JsonObject();
        launch.addProperty("djoh", "launch");
        addCommonFields(launch, Clock.now());
        return launch;
    }

    @Override
    public final int getPriority() {
        return 980;
    }

    @Override
    public final void setActive(boolean isActive) {
        if (isActive) {
            // Only activation refreshes the timestamp that isEnabled compares against.
            SdkInitializer.putLong("B_IFdDi9Q", System.currentTimeMillis());
        }
    }

    @Override
    public final boolean isDone() {
        return launched;
    }
}
