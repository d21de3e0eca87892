/*
 * Singleton that drives the reporting flow. init persists the settings through SdkState, reads the
 * persisted interaction flag to decide whether reporting is on, and starts EventSender. It then
 * calls startReport, registers the lifecycle callbacks and schedules a ReportRunnable every 60
 * seconds. startReport requests the device id, detects app and OS version changes, registers the
 * session and launch events, reports notification status and starts the AppsFlyer tracker. Until
 * an activity first opens, reportDone stays true and most of this is skipped; onActivityEvent then
 * clears reportDone, saves the flag and runs startReport again.
 */
package app.events;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.summer.mahjong.pair.up.SdkCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import analytics.EventReporter;
import callbacks.CallbackRunnable;
import config.ActuatorSettings;
import core.DeviceIdProvider;
import core.SdkInitializer;
import core.TaskRunner;
import dispatch.ActivityEventTask;
import notifications.AppNotifyStatus;
import notifications.ChannelsCompat;
import notifications.NotifyEnabledCheck;
import sender.EventSender;
import sender.PayloadTask;
import sender.RepeatTask;
import tasks.ContextTask;
import util.AppInfo;

public final class ReportManager {
    public static final ReportManager instance;

    /**
     * Mirrors the persisted interaction flag; onActivityEvent sets it on the first qualifying
     * activity.
     */
    public static boolean isAppInteracted;
    /**
     * While true, startReport only requests the device id, and the AppsFlyer tracker methods
     * return early.
     */
    public static volatile boolean reportDone;

    public Context appContext;
    public ScheduledFuture reportTask;
    /**
     * Step names are appended here as init and startReport run, starting with "init".
     */
    public ArrayList trace;

    static {
        ReportManager manager = new ReportManager();
        manager.trace = new ArrayList();
        manager.trace.add("init");

        instance = manager;
        isAppInteracted = false;
        reportDone = false;
    }

    public ReportManager() {
    }

    /**
     * Compares the version stored under key with version and stores version when it differs.
     * Returns true when the stored value changed. When nothing was stored, it returns true only
     * for the app-version key, and only once SdkState.startTime is above 0. Example: stored "12"
     * and version "13" stores "13" and returns true; stored "13" returns false.
     */
    public static boolean updateUserVersion(String key, String version) {

        String oldVersion = SdkInitializer.getString(key, "");
        boolean isAppUpgrade = false;

        if (key.contains("B5pNSgY43") && SdkState.getInstance().startTime > 0) {
            isAppUpgrade = true;
        }

        // Log the version data only once
        if (SdkInitializer.getInt("update_version_flag", 0) == 0) {
            SdkInitializer.putInt("update_version_flag", 1);

            String logMessage = oldVersion + "_" + version + "_olduser_" + isAppUpgrade;
            // Passes "update_version_data" as the queue, and the message becomes the event's name
            // field.
            reportSimpleEvent("update_version_data", logMessage);
        }

        if (TextUtils.isEmpty(oldVersion)) {
            // First time install
            SdkInitializer.putString(key, version);
            return isAppUpgrade;  // Return true if we have an upgrade from previous installation

        } else if (!version.equals(oldVersion)) {
            // Version changed
            SdkInitializer.putString(key, version);
            return true;  // Don't care about isAppUpgrade

        } else {
            // Version same
            return false;
        }
    }

    /**
     * Returns null when eventName is empty; period is added only when it is non-empty.
     */
    public static JsonObject buildEvent(String eventName, String period) {
        if (!TextUtils.isEmpty(eventName)) {
            JsonObject eventObj = new JsonObject();
            eventObj.addProperty("jj62", eventName);
            if (!TextUtils.isEmpty(period)) {
                eventObj.addProperty("etam", period);
            }
            return eventObj;
        }
        return null;
    }

    public static void reportEvent(String queue, JsonObject event) {
        EventSender sender = EventSender.instance;

        sender.send(queue, event, 0L, false);
    }

    public static void reportSimpleEvent(String queue, String eventName) {
        JsonObject event = ReportManager.buildEvent(eventName, null);
        reportEvent(queue, event);
    }

    /**
     * When is_need_report is 1 (the default), the method returns unless notifications are enabled
     * and, on API 26 and above, at least one channel has an importance other than NONE; any
     * exception also returns. A launch call then reports at once. Every other path reports only if
     * no report was stored for the current day.
     */
    public final void reportNotificationStatus(boolean isLaunch) {
        if (!SdkState.getInstance().enabled) {
            return;
        }

        if (SdkInitializer.getInt("is_need_report", 1) == 1) {
            Context context = this.appContext;
            if (context == null) {
                return;
            }

            try {
                AppNotifyStatus notifyStatus = new AppNotifyStatus(context);
                NotificationManager manager = notifyStatus.manager;
                if (!NotifyEnabledCheck.areEnabled(manager)) {
                    return;
                }

                // Channels exist only from Android O; earlier versions get an empty list, which
                // skips the channel check.
                List<NotificationChannel> channels = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? ChannelsCompat.getChannels(manager)
                        : Collections.emptyList();

                // An empty channel list counts as enabled.
                if (!channels.isEmpty()) {
                    boolean hasEnabledChannel = false;
                    Iterator<NotificationChannel> iterator = channels.iterator();
                    while (iterator.hasNext()) {
                        NotificationChannel channel = iterator.next();
                        if (channel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                            hasEnabledChannel = true;
                            break;
                        }
                    }

                    if (!hasEnabledChannel) {
                        return;
                    }
                }
            } catch (Throwable e) {
                return;
            }

            // A launch call reports without the same-day check and records the time for later
            // checks.
            if (isLaunch) {
                EventReporter.report("a94g", "1", false);
                SdkInitializer.putLong("key_notify_report", System.currentTimeMillis());
                return;
            }
        }


        long currentTime = System.currentTimeMillis();
        long lastNotifyReport = SdkInitializer.getLong("key_notify_report", 0L);
        // A stored value of 0 means no report was ever made, so the same-day check is skipped.
        if (lastNotifyReport > 0L && ReportUtils.isSameDay(currentTime, lastNotifyReport)) {
            return;
        }

        // Save current time as new report time
        EventReporter.report("a94g", "1", false);
        SdkInitializer.putLong("key_notify_report", System.currentTimeMillis());
    }

    public final boolean startReport(Context context) {
        ReportManager manager = instance;
        manager.trace.add("DisableAutoReport");

        // With reporting off, only the device id is requested, and true is returned without any
        // version, launch or tracker steps.
        if (reportDone) {
            DeviceIdProvider.instance.requestDeviceId(context, null);
            return true;
        }
        DeviceIdProvider.instance.requestDeviceId(context, new IdCallback(this, 0));
        manager.trace.add("startReport");

        // Runs a ReportRunnable in mode 2 on its own thread, alongside the steps below.
        new Thread(new ReportRunnable(this, 2)).start();

        // Read before the version check; the counter goes up only on runs where the app version is
        // unchanged.
        int startReportCount = SdkInitializer.getInt("start_report", 0);


        // This key is the one for which updateUserVersion checks SdkState.startTime.
        boolean isUpdate = updateUserVersion("B5pNSgY43", String.valueOf(AppInfo.version(appContext)));

        if (isUpdate) {
            long savedTime = SdkInitializer.getLong("B5lGcSwdc", 0L);
            long currentTime = System.currentTimeMillis();
            // A session event is registered only when the app version changed and the saved time
            // falls on the same day as now; otherwise null is passed and registerEvent ignores it.
            boolean sameDay = savedTime != 0L && ReportUtils.isSameDay(currentTime, savedTime);
            SdkInitializer.remove("B5lGcSwdc");
            registerEvent(sameDay && !reportDone ? new SessionEvent() : null);

            SdkInitializer.remove("B_IFdDi9Q");

        } else {
            SdkInitializer.putInt("start_report", startReportCount + 1);
        }

        reportNotificationStatus(isUpdate);

        // Stays null when reporting is off; registerEvent returns at once for null.
        LaunchEvent launchEvent = null;

        if (!reportDone) {
            launchEvent = new LaunchEvent();
            launchEvent.launched = false;
        }

        registerEvent(launchEvent);

        // Short-circuit: when the app version changed, the OS check does not run, so its stored
        // value is not updated on that run. The OS string joins the SDK number and the release
        // name, for example 33 and "13" give "3313".
        if (isUpdate || updateUserVersion("B3OUyXv8d", Build.VERSION.SDK_INT + Build.VERSION.RELEASE)) {
            JsonObject versionEvent = new JsonObject();
            versionEvent.addProperty("djoh", "updateVersion");
            reportEvent(null, versionEvent);
        } else {
            manager.trace.add("end_report");
        }

        // Only a throw from AppsFlyer initialization makes startReport return false.
        try {
            AppsFlyerTracker.initAppsFlyer(context);
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    public final boolean init(Context context, SdkState sdkState) {
        this.appContext = AppInfo.appContext(context);
        SdkInitializer.init(this.appContext);

        // valid starts true, and each missing setting clears it: putValue clears it for empty
        // strings, and a zero appCode clears it here.
        sdkState.valid = true;
        ActuatorSettings initConfig = sdkState.config;

        sdkState.putValue("B2rX1roax", initConfig.endpoint);

        if (initConfig.appCode == 0) {
            SdkState.showToast("ruLGb6AH" + "value is empty");
            sdkState.valid = false;
        } else {
            SdkInitializer.putInt("ruLGb6AH", initConfig.appCode);

        }

        sdkState.putValue("APkGGUTj", initConfig.appToken);
        sdkState.putValue("yGihhRmL", initConfig.appsFlyerKey);
        sdkState.putValue("oet4hXpM", initConfig.projectKey);
        sdkState.putValue("B6h6VMMvu", initConfig.channelKey);

        boolean initValid = sdkState.valid;
        // success_count is incremented only when every setting was present, and it is written at
        // the end of init.
        int successCount = SdkInitializer.getInt("success_count", 0);
        if (initValid) {
            successCount += 1;
        }

        // Reporting stays off through reportDone until an activity has been seen and this flag is
        // persisted.
        isAppInteracted = SdkInitializer.getFlag("qm7VgIl7");
        instance.trace.add("IsAppInteracted");

        if (!isAppInteracted) {
            reportDone = true;
        } else {
            // App already interacted, notify the listener on the main thread
            SdkCallback sdkListener = SdkState.getInstance().listener;
            if (sdkListener != null) {
                // Posted to the main looper; if posting throws, the callback runs on the current
                // thread.
                CallbackRunnable callback = new CallbackRunnable(sdkListener, 8);
                try {
                    new Handler(Looper.getMainLooper()).post(callback);
                } catch (Throwable e) {
                    try {
                        callback.run();
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        // Start event sending
        EventSender sender = EventSender.instance;
        // The started flag makes EventSender's start task get submitted only once.
        if (!sender.started) {
            sender.started = true;
            sender.context = AppInfo.appContext(this.appContext);
            ContextTask startTask = new ContextTask(1, sender, sender.context);
            sender.executor.submit(startTask);
        }

        // The non-short-circuit & makes startReport run even when the settings are invalid.
        boolean valueReported = initValid & startReport(this.appContext);

        // Lifecycle callbacks registration
        LifecycleTracker lifecycleCallback = LifecycleTracker.instance;

        boolean resultValue = false;
        try {
            // Resolves the Application from the context; a failed cast throws, the error is
            // caught, and the result stays false.
            Application application = (Application) (!(this.appContext instanceof Application)
                    ? this.appContext.getApplicationContext() : this.appContext);
            // Unregistering first keeps repeated init calls from adding the same callbacks twice.
            application.unregisterActivityLifecycleCallbacks(lifecycleCallback);
            application.registerActivityLifecycleCallbacks(lifecycleCallback);
            resultValue = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        resultValue = resultValue & valueReported;

        // Reset report task
        Future taskFuture = this.reportTask;
        // Schedules a ReportRunnable first after 60,000 ms and then every 60,000 ms, unless one is
        // still scheduled; a periodic future is done only after it is cancelled or its task
        // throws.
        if (taskFuture == null || taskFuture.isDone()) {
            EventSender scheduler = EventSender.instance;
            ReportRunnable reportTask = new ReportRunnable(this, 1);
            long delay = 60000L;
            this.reportTask = scheduler.executor.scheduleAtFixedRate(reportTask, delay, delay, TimeUnit.MILLISECONDS);
        }


        SdkInitializer.putInt("success_count", successCount);
        // Returns true only if the settings were valid, startReport succeeded and the lifecycle
        // registration succeeded.
        return resultValue;

    }

    public final void onActivityEvent(Activity activity, int eventType) {
        Context context = AppInfo.appContext(activity);
        String activityClass = null;

        try {
            activityClass = activity.getClass().getName();
        } catch (Throwable ignored) {
        }

        // Event type 1 checks for the first real interaction; activity class names held in
        // SdkState.cache do not count.
        if (eventType == 1) {
            SdkState sdkState = SdkState.getInstance();
            boolean isSystemActivity = false;
            try {
                isSystemActivity = sdkState.cache.contains(activityClass);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (!isSystemActivity && !isAppInteracted) {
                boolean alreadySaved = SdkInitializer.getFlag("qm7VgIl7");

                // The persisted flag is checked again, so the start steps below run at most once
                // per install.
                if (!alreadySaved) {
                    isAppInteracted = true;
                    SdkInitializer.setFlag("qm7VgIl7");  // Save flag

                    // Clearing reportDone before startReport makes it run the full report instead
                    // of only the id request.
                    reportDone = false;
                    ReportManager.instance.startReport(activity);

                    // Notify the listener on the main thread
                    SdkCallback listener = SdkState.getInstance().listener;
                    if (listener != null) {
                        CallbackRunnable callback = new CallbackRunnable(listener, 8);
                        try {
                            new Handler(Looper.getMainLooper()).post(callback);
                        } catch (Throwable e) {
                            try {
                                callback.run();
                            } catch (Throwable e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }

        } else if (!reportDone) {
            TaskRunner.submit(new ActivityEventTask(this, activityClass, eventType, context, 2));
        }
    }

    public final void registerEvent(ReportEvent event) {
        if (event == null) {
            return;
        }

        // Deduplicates by class name, so once a class is registered, later instances of it are
        // ignored for the life of the process.
        if (ReportEvent.registeredEvents.contains(event.getClass().getName())) {
            return;
        }

        try {
            boolean eventEnabled = event.isEnabled();
            if (eventEnabled) {
                String eventClass = event.getClass().getName();
                if (!TextUtils.isEmpty(eventClass)) {
                    ReportEvent.registeredEvents.add(eventClass);
                }
            } else {
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            String eventClass = event.getClass().getName();
            if (TextUtils.isEmpty(eventClass)) {
                return;
            }
            ReportEvent.registeredEvents.remove(eventClass);
            return;
        }

        Context context = this.appContext;
        // The payload is built once and cached on the event, so repeat tasks reuse it.
        if (event.payload == null) {
            event.payload = event.buildPayload(context);
        }

        JsonElement payload = event.payload;

        if (payload != null) {
            EventSender sender = EventSender.instance;

            PayloadTask sendTask = new PayloadTask(sender, payload, event, 0);
            sender.executor.submit(sendTask);

            // While EventSender's scheduling flag is on and the event is not done, a new repeat
            // task keyed by event name replaces the previous one and cancels it, so each name has
            // at most one.
            if (sender.scheduling.get() && !event.isDone()) {
                // Replace any pending repeat task for this event
                String eventName = event.getEventName();
                ConcurrentHashMap repeatTasks = sender.repeatTasks;
                Future previous = (Future) repeatTasks.remove(eventName);
                if (previous != null) {
                    previous.cancel(true);
                }
                RepeatTask repeatTask = new RepeatTask(sender, event);
                repeatTasks.put(eventName, repeatTask.future = TaskRunner.submit(repeatTask));
            }

            // A launch event, or a session event with a linked launch event, triggers a
            // notification status report with isLaunch false, so the once-per-day check applies.
            if (event instanceof RegisterEvent) {

                if (SdkState.getInstance().listener != null) {
                    try {
                        Log.d("MyApplication", "report Event: register");

                    } catch (Throwable ignored) {
                    }
                }
            } else if (event instanceof LaunchEvent || (event instanceof SessionEvent && ((SessionEvent) event).launchEvent != null)) {
                this.reportNotificationStatus(false);
            }
        }
    }
}
