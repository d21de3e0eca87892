/*
 * Small helpers over AppInfo and DateUtils; clientInfo gives the version code as decimal text,
 * which is "0" when the lookup fails.
 */
package app.events;

import util.AppInfo;

public final class ReportUtils {
    /**
     * The app's version code, which goes out with every event.
     */
    public static String clientInfo() {
        return String.valueOf(AppInfo.version(ReportManager.instance.appContext));
    }

    public static boolean isSameDay(long time1, long time2) {
        return DateUtils.isSameDay(time1, time2);
    }
}
