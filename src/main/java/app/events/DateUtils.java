/*
 * Formats instants as yyyyMMdd day strings and compares two instants by those strings.
 */
package app.events;

import java.util.Calendar;
import java.util.Locale;

public final class DateUtils {

    /**
     * The day of time in the calendar's zone, as yyyyMMdd.
     */
    public static String formatDate(Calendar calendar, long time) {
        // This overwrites the caller's calendar time, so one calendar must not be shared between
        // threads.
        calendar.setTimeInMillis(time);
        // MONTH counts from 0, so after the +1 January prints as 01.
        return String.format(Locale.US, "%04d%02d%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Whether both times fall on one calendar day in the SDK's time zone.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar calendar = Calendar.getInstance(SdkState.getInstance().timeZone);
        String day1 = formatDate(calendar, time1);
        return day1.equals(formatDate(calendar, time2));
    }
}
