/*
 * Defines a session event ("interact_launch"). isEnabled uses a 4-hour window and a same-day check
 * to decide whether the event fires and whether a launch entry goes with it. buildPayload reads
 * that decision, so isEnabled must run first. The session id follows the same scheme as
 * LaunchEvent with a different prefix, and it shares the TimeZoneCache. setActive stores this
 * event's timestamp, and it also writes LaunchEvent's key when a LaunchEvent was attached.
 */
package app.events;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.TimeZone;

import core.Clock;
import core.SdkInitializer;
import support.StringBuilders;

/**
 * 会话上报事件
 */
public final class SessionEvent extends ReportEvent {
    public String sessionId;
    /**
     * Written only by isEnabled. A disabled call leaves the value from an earlier call in place.
     */
    public boolean shouldSendLaunch;
    /**
     * Created lazily in buildPayload. When it is non-null, setActive also refreshes the launch
     * timestamp.
     */
    public LaunchEvent launchEvent;
    public static final int ZERO_VALUE = 0;

    @Override
    public final String getEventName() {
        if (sessionId == null) {
            final StringBuilder builder = StringBuilders.startWith("mO00KUDG");
            final long timeSource = Clock.now();
            final Calendar calendar = Calendar.getInstance();
            // 时区只解析一次并缓存
            final TimeZoneCache cache = TimeZoneCache.getInstance();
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
        final long lastActiveTs = SdkInitializer.getLong("B5lGcSwdc", 0L);
        final long delta = Math.abs(currentTimeSource - lastActiveTs);
        // Computed before the branch because both enabling paths use it to decide whether a launch
        // is attached.
        final boolean isInSameDay = DateUtils.isSameDay(currentTimeSource, lastActiveTs);
        // 4 小时
        if (delta >= 14400000L) {
            shouldSendLaunch = !isInSameDay;
            return true;
        } else if (!isInSameDay) {
            // 如果跨天发送新的启动事件
            shouldSendLaunch = true;
            return true;
        }
        // Under 4 hours and on the same day, no session is sent.
        return false;
    }

    @Override
    public final JsonElement buildPayload(Context context) {
        final JsonArray jsonArray = new JsonArray();
        // The session entry is built in its own try, so a failure there still lets the launch
        // entry be attempted.
        try {
            final JsonObject session = new JsonObject();
            session.addProperty("djoh", "interact_launch");
            addCommonFields(session, Clock.now());
            jsonArray.add(session);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (shouldSendLaunch) {
            try {
                if (launchEvent == null) {
                    // When ReportManager.reportDone is true, no LaunchEvent is created and the
                    // array carries only the session entry.
                    launchEvent = ReportManager.reportDone ? null : new LaunchEvent();
                }
                jsonArray.add(launchEvent.buildPayload(context));
            } catch (Throwable e0) {
                e0.printStackTrace();
            }
        }
        return jsonArray;
    }

    @Override
    public final int getPriority() {
        return 950;
    }

    @Override
    public final void setActive(boolean isActive) {
        if (isActive) {
            SdkInitializer.putLong("B5lGcSwdc", System.currentTimeMillis());
            // This is the same key LaunchEvent.setActive writes, so a launch sent inside a session
            // also resets LaunchEvent's 3-hour and day check.
            if (launchEvent != null) {
                SdkInitializer.putLong("B_IFdDi9Q", System.currentTimeMillis());
            }
        }
    }

    @Override
    public final boolean isDone() {
        // Never done, so each qualifying isEnabled call can send another session.
        return false;
    }
}
