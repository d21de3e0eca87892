/*
 * One shared, volatile time zone slot, null until set, so a write is seen on all threads.
 */
package app.events;

import java.util.TimeZone;

public final class TimeZoneCache {
    private static final TimeZoneCache instance = new TimeZoneCache();

    public volatile TimeZone timeZone;

    public static TimeZoneCache getInstance() {
        return instance;
    }
}
