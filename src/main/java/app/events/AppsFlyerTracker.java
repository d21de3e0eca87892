/*
 * Starts the AppsFlyer SDK and logs the one-time SIGN_UP and DAY2_RETENTION events through it.
 * Static volatile flags mirror flags persisted through SdkInitializer, so each event is logged at
 * most once across restarts. initAppsFlyer must run first: it sets isStarted and, when a device id
 * is already known, sets isInitialized before calling trackSignUp. trackSignUp stores the sign-up
 * time, and its retention step later compares that time by calendar day. trackStatus reports the
 * start and start-wait statuses through ReportManager, counting calls in persisted counters and
 * sending only on the first call of each.
 */
package app.events;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import attribution.ConversionListener;
import config.ActuatorSettings;
import core.DeviceIdProvider;
import core.SdkInitializer;
import listeners.StartRequestListener;
import users.UserIdProvider;
import util.AppInfo;

public abstract class AppsFlyerTracker {


    /**
     * In-memory copy of the persisted sign-up flag; it is refreshed from storage on each
     * trackSignUp call while it is still false.
     */
    public static volatile boolean isSignedUp = false;

    public static volatile boolean isRetentionSent = false;


    /**
     * Lowercased with Locale.ENGLISH so the key is "guid" on every device locale, whatever that
     * locale's case rules.
     */
    public static final String guidKey = "GUID".toLowerCase(Locale.ENGLISH);
    public static String userId;
    public static volatile UserIdProvider userIdProvider;

    public static void trackSignUp(Context context) {

        // Returns early when there is no context, when ReportManager.reportDone has turned
        // reporting off, or before initAppsFlyer has set isInitialized.
        if (context == null) return;
        if (ReportManager.reportDone) return;

        if (!isInitialized)
            return;

        DeviceIdProvider idProvider = DeviceIdProvider.instance;
        String deviceId = idProvider.getDeviceId();

        // Both events carry the device id, so nothing is logged until an id exists.
        if (TextUtils.isEmpty(deviceId))
            return;

        // Syncs the flag from storage so that a restarted process does not log SIGN_UP again.
        if (!isSignedUp && SdkInitializer.getFlag("s4cCSFWu")) {
            isSignedUp = true;
        }


        if (!isSignedUp) {
            // compareAndSet lets one thread at a time log SIGN_UP; other callers skip this step
            // rather than wait.
            if (isSignUpRunning.compareAndSet(false, true)) {
                try {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("deviceid", idProvider.getDeviceId());
                    map.put(guidKey, idProvider.getDeviceId());
                    map.put("version", AppInfo.version(AppInfo.appContext(context)));
                    AppsFlyerLib.getInstance().logEvent(context, "SIGN_UP", map);
                    // Stores the sign-up time before setting the flag; the retention step below
                    // reads this value as the registration time.
                    SdkInitializer.putLong("B0o5bn6Qx", System.currentTimeMillis());
                    SdkInitializer.setFlag("s4cCSFWu");
                    isSignedUp = true;
                } catch (Throwable th) {
                    // On failure the flags stay unset, so the next call tries the sign-up again.
                    try {
                        th.printStackTrace();
                    } finally {
                        isSignUpRunning.set(false);
                    }
                }
                isSignUpRunning.set(false);
            }
        }

        if (!isInitialized) {
            return;
        }

        // Same storage-to-memory sync as for sign-up, this time for the retention flag.
        if (!isRetentionSent && SdkInitializer.getFlag("HxqibnuH")) {
            isRetentionSent = true;
        }

        if (isRetentionSent) {
            return;
        }

        // Try to acquire the "lock" for safe retention logic
        if (isRetentionRunning.compareAndSet(false, true)) {
            try {
                long registerTime = SdkInitializer.getLong("B0o5bn6Qx", 0L);
                long currentTime = System.currentTimeMillis();
                TimeZone timeZone = TimeZone.getDefault();
                long rawOffset = timeZone.getRawOffset();
                long currentOffset = currentTime + rawOffset;
                // Counts local calendar days. Both timestamps are shifted by the zone's raw
                // offset, which ignores daylight saving, and then floor-divided by 86,400,000 ms.
                // Example at offset 0: a sign-up at 23:00 on day 10 and a call at 01:00 on day 11
                // give 11 - 10 = 1.
                long daysFromRegister = (currentOffset / 86400000) - ((rawOffset + registerTime) / 86400000);

                // Fires only when the difference is exactly 1; calls on later days give 2 or more
                // and do not log the event.
                if (daysFromRegister == 1) {

                    AppsFlyerLib.getInstance().logEvent(context, "DAY2_RETENTION",
                            new HashMap<String, Object>() {{
                                DeviceIdProvider idProvider = DeviceIdProvider.instance;
                                put("deviceid", idProvider.getDeviceId());
                                put(guidKey, idProvider.getDeviceId());
                            }});

                    SdkInitializer.setFlag("HxqibnuH");
                    isRetentionSent = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Releases the guard whether or not the event was logged, so a later call can
                // check again.
                isRetentionRunning.set(false);
            }
        }
    }

    public static final AtomicBoolean isSignUpRunning = new AtomicBoolean(false);
    public static final AtomicBoolean isRetentionRunning = new AtomicBoolean(false);

    /**
     * Gates trackStatus and the status calls made in initAppsFlyer.
     */
    public static boolean isLogEnabled = true;
    public static volatile boolean isPaused = false;
    public static volatile boolean isStopped = false;


    public static void trackStatus(String status, String errorInfo) {
        if (isLogEnabled) {
            try {
                int currentCount;
                boolean isFirstCall = false;

                // Handle different status types
                if ("start".equals(status)) {
                    // The counter is incremented on every "start" call, but an event is built only
                    // when the previous count was 0.
                    int startCount = SdkInitializer.getInt("ksNAvNbj", 0);
                    currentCount = startCount + 1;
                    SdkInitializer.putInt("ksNAvNbj", currentCount);

                    // Report only the first time
                    if (startCount > 0) {
                        return;
                    }
                    isFirstCall = true;

                } else if ("start-wait".equals(status)) {
                    int waitCount = SdkInitializer.getInt("kqF9_Y1T", 0);
                    currentCount = waitCount + 1;
                    SdkInitializer.putInt("kqF9_Y1T", currentCount);

                    if (waitCount > 0) {
                        return;
                    }
                    isFirstCall = true;

                } else {
                    // Any other status reports the combined number of start and start-wait calls.
                    int startCount = SdkInitializer.getInt("ksNAvNbj", 0);
                    int waitCount = SdkInitializer.getInt("kqF9_Y1T", 0);
                    currentCount = startCount + waitCount;
                }

                JsonObject eventObj = new JsonObject();
                // The event name is always "af_start"; the status field tells the cases apart.
                eventObj.addProperty("djoh", "af_" + "start");
                eventObj.addProperty("mi9s", status);

                if (!TextUtils.isEmpty(errorInfo)) {
                    eventObj.addProperty("error", errorInfo);
                }

                // Add the total count only for other statuses
                if (!isFirstCall) {
                    // First-call events leave out the count, which would always be 1 for them.
                    eventObj.addProperty("start", currentCount);
                }

                ReportManager.reportEvent(null, eventObj);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }



    public static volatile boolean isStarted;
    public static volatile boolean isInitialized;


    public static void initAppsFlyer(Context appContext) {


        if (appContext == null) return;
        if (ReportManager.reportDone) return;

        // isStarted limits initialization to once per process; it stays false when the key is
        // empty, so a later call tries again.
        if (!isStarted) {
            ActuatorSettings config = SdkState.getInstance().config;
            // Falls back to the key that ReportManager.init persisted through SdkState.putValue.
            if (config.appsFlyerKey == null) {
                config.appsFlyerKey = SdkInitializer.getString("yGihhRmL", "");
            }

            String appsFlyerKey = config.appsFlyerKey;
            if (TextUtils.isEmpty(appsFlyerKey)) {
                try {
                    // Toast.makeText can throw when called on a thread without a Looper, so errors
                    // here are swallowed.
                    Toast.makeText(appContext, "AF-Key IS EMPTY!", Toast.LENGTH_LONG).show();
                } catch (Throwable ignored) {
                }
            } else {
                Context context = AppInfo.appContext(appContext);

                AppsFlyerLib.getInstance().setDebugLog(false);

                ConversionListener conversionListener = new ConversionListener(context);

                AppsFlyerLib.getInstance().init(appsFlyerKey, conversionListener, context);


                StartRequestListener listener = new StartRequestListener(context, 2);
                DeviceIdProvider idProvider = DeviceIdProvider.instance;
                String uuid = idProvider.getDeviceId();



                // With a known id, the customer user id is set before start, so the launch carries
                // it right away.
                if (!TextUtils.isEmpty(uuid)) {
                    // UUID already available, set it immediately
                    AppsFlyerLib.getInstance().waitForCustomerUserId(false);
                    AppsFlyerLib.getInstance().setCustomerUserId(uuid);

                    // Start AppsFlyer with already-set UUID
                    AppsFlyerLib.getInstance().start(context, appsFlyerKey, listener);

                    // Update state variable
                    if (!isInitialized) {
                        // Set before trackSignUp, because trackSignUp returns early unless
                        // isInitialized is true.
                        isInitialized = true;
                    }

                    trackSignUp(context);


                    if (isLogEnabled) {
                        trackStatus("start", null);
                    }
                } else {
                    // UUID needed asynchronously
                    AppsFlyerLib.getInstance().waitForCustomerUserId(true);
                    AppsFlyerLib.getInstance().start(context, appsFlyerKey, listener);

                    if (isLogEnabled) {
                        trackStatus("start-wait", null);
                    }

                    idProvider.requestDeviceId(context, new IdCallback(appContext, 1));
                }

                isStarted = true;
            }

        }

    }
}
