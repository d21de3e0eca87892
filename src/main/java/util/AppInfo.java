/*
 * Package lookups on a Context that fall back to a default instead of throwing.
 */
package util;

import android.content.Context;

public final class AppInfo {

    public static Context appContext(Context context) {
        Context appContext = context.getApplicationContext();
        // When getApplicationContext gives null, the given context itself is used.
        return appContext != null ? appContext : context;
    }

    /**
     * The app's version code, or 0 when the package lookup fails.
     */
    public static int version(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String packageName(Context context) {
        return context.getPackageName();
    }

    public static String installerPackage(Context context) {
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            return null;
        }
    }
}
