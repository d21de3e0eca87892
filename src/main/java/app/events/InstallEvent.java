/*
 * Builds the JSON payload for the install event. It holds the package's first install time, the
 * installer package name, and the client-info and timestamp fields shared by all events. The class
 * is abstract and provides only this static builder.
 */
package app.events;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;

import core.Clock;
import util.AppInfo;

public abstract class InstallEvent extends ReportEvent {

    public static JsonObject buildInstallEvent(Context context) {

        JsonObject installObj = new JsonObject();
        installObj.addProperty("djoh", "install");

        // Stays 0 when the package lookup throws, so a 0 value means the time could not be read.
        long firstInstallTime = 0L;
        try {
            String packageName = AppInfo.packageName(context);
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (Exception ignored) {
        }
        installObj.addProperty("k8xa", firstInstallTime);

        // Get install source
        String installerPackageName = AppInfo.installerPackage(context);
        // A null installer is sent as an empty string, so the install_source field is always
        // present.
        if (installerPackageName == null) {
            installerPackageName = "";
        }
        installObj.addProperty("install_source", installerPackageName);

        // Add common fields
        long timestamp = Clock.now();
        ReportEvent.addCommonFields(installObj, timestamp);

        return installObj;
    }
}
