/*
 * Drives AppsFlyerTracker against the recorded AppsFlyerLib calls and the collector. It covers the
 * start order with and without a stored device id, the empty-key toast and retry, which start
 * statuses go out and with what count, and when SIGN_UP and DAY2_RETENTION are logged.
 */
package com.summer.mahjong.pair.up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import app.events.AppsFlyerTracker;
import app.events.SdkState;
import core.DeviceIdProvider;
import core.SdkInitializer;

/** Job 10: AppsFlyer's start, its status reports, SIGN_UP and DAY2_RETENTION. */
public class AppsFlyerTest extends AppTestBase {

    static List<String> calls(String prefix) {
        return AppsFlyerLib.getInstance().calls.stream().filter(c -> c.startsWith(prefix)).collect(Collectors.toList());
    }

    static List<String> statuses() {
        // Each af_start event's status is read from its mi9s field.
        return received("af_start").stream().map(e -> e.get("mi9s").getAsString()).collect(Collectors.toList());
    }

    /** Opens the gate and lets its own AppsFlyer start finish, then forgets that start. */
    static void startReporting() {
        openActivity();
        // Clearing isStarted and the user id lets the next initAppsFlyer take its full path again.
        AppsFlyerTracker.isStarted = false;
        AppsFlyerLib.getInstance().customerUserId = null;
    }

    @Test
    public void startsWithCustomerUserIdOnceIdArrivesOrAtOnce() {
        startReporting();
        // With no stored id, the expected order is waitForCustomerUserId true, then start, then
        // setCustomerUserId once the pool has made the id.
        SdkInitializer.remove("device_id");
        AppsFlyerTracker.initAppsFlyer(app());
        idle();
        String id = DeviceIdProvider.instance.getDeviceId();
        List<String> calls = AppsFlyerLib.getInstance().calls;
        int held = calls.lastIndexOf("waitForCustomerUserId true");
        assertTrue(held >= 0 && held < calls.lastIndexOf("start " + settings.getProperty("appsFlyerKey")));
        assertTrue(calls.lastIndexOf("start " + settings.getProperty("appsFlyerKey")) < calls.lastIndexOf("setCustomerUserId " + id));
        assertTrue(AppsFlyerTracker.isInitialized);

        // Now the id exists, so the three calls are expected back to back: wait false, set the id,
        // then start.
        AppsFlyerTracker.isStarted = false;
        AppsFlyerTracker.initAppsFlyer(app());
        int set = calls.lastIndexOf("setCustomerUserId " + id);
        assertEquals("waitForCustomerUserId false", calls.get(set - 1));
        assertEquals("start " + settings.getProperty("appsFlyerKey"), calls.get(set + 1));
        // SIGN_UP stays at one across both starts.
        assertEquals(1, calls("logEvent SIGN_UP").size());
        runReportTask();
        assertTrue(statuses().containsAll(List.of("start-wait", "start", "success", "conversion_success")));
    }

    @Test
    public void emptyKeyShowsToastAndLaterCallRetries() {
        startReporting();
        // An empty key shows a toast and leaves isStarted false, so a later call with a real key
        // still starts.
        SdkState.getInstance().config.appsFlyerKey = "";
        AppsFlyerTracker.initAppsFlyer(app());
        assertEquals("AF-Key IS EMPTY!", ShadowToast.getTextOfLatestToast());
        assertFalse(AppsFlyerTracker.isStarted);

        SdkState.getInstance().config.appsFlyerKey = "retry-key";
        AppsFlyerTracker.initAppsFlyer(app());
        assertTrue(AppsFlyerTracker.isStarted);
        assertEquals(1, calls("start retry-key").size());
    }

    @Test
    public void trackStatusReportsEachStartKindOnceAndCountsForOthers() {
        // Two starts, a start-wait and an error: the repeated start goes out once, and the error
        // carries 3, the count of calls before it.
        AppsFlyerTracker.trackStatus("start", null);
        AppsFlyerTracker.trackStatus("start", null);
        AppsFlyerTracker.trackStatus("start-wait", null);
        AppsFlyerTracker.trackStatus("error", "timeout");
        runReportTask();
        assertEquals(List.of("start", "start-wait", "error"), statuses());
        JsonObject error = received("af_start").get(2);
        assertEquals(3, error.get("start").getAsInt());
        assertEquals("timeout", error.get("error").getAsString());
        // The first report has no start field at all.
        assertFalse(received("af_start").get(0).has("start"));
    }

    @Test
    public void signUpOnceAndRetentionOnlyExactlyOneDayAfter() {
        openActivity();
        AppsFlyerTracker.trackSignUp(app());
        assertEquals(1, calls("logEvent SIGN_UP").size());
        assertTrue(calls("logEvent DAY2_RETENTION").isEmpty());

        // Moving the stored time under B0o5bn6Qx two days back logs no retention; moving it
        // exactly one day back logs it once, even over two calls.
        SdkInitializer.putLong("B0o5bn6Qx", System.currentTimeMillis() - 2 * 86400000L);
        AppsFlyerTracker.trackSignUp(app());
        assertTrue(calls("logEvent DAY2_RETENTION").isEmpty());

        SdkInitializer.putLong("B0o5bn6Qx", System.currentTimeMillis() - 86400000L);
        AppsFlyerTracker.trackSignUp(app());
        AppsFlyerTracker.trackSignUp(app());
        assertEquals(1, calls("logEvent DAY2_RETENTION").size());
        assertEquals(1, calls("logEvent SIGN_UP").size());
    }
}
