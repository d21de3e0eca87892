/*
 * Checks what a start leaves behind: the settings stored through SdkInitializer under their keys,
 * the sender running and the report task scheduled. It also checks that init fails with a toast on
 * an empty setting. Finally, nothing is reported, and the listener is not told, until an activity
 * whose class is not in SdkState's cache opens.
 */
package com.summer.mahjong.pair.up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.events.ReportManager;
import app.events.SdkState;
import core.SdkInitializer;
import sender.EventSender;

/** Jobs 1 and 2: the start, and the gate that holds reporting until the first real activity. */
public class StartTest extends AppTestBase {

    @Test
    public void startStoresSettingsStartsSenderAndSchedulesReportTask() {
        assertEquals(settings.getProperty("endpoint"), SdkInitializer.getString("B2rX1roax", ""));
        assertEquals(1001, SdkInitializer.getInt("ruLGb6AH", 0));
        assertEquals(settings.getProperty("appToken"), SdkInitializer.getString("APkGGUTj", ""));
        assertEquals(settings.getProperty("appsFlyerKey"), SdkInitializer.getString("yGihhRmL", ""));
        assertEquals(settings.getProperty("projectKey"), SdkInitializer.getString("oet4hXpM", ""));
        assertEquals(settings.getProperty("channelKey"), SdkInitializer.getString("B6h6VMMvu", ""));
        assertEquals(1, SdkInitializer.getInt("success_count", 0));
        assertTrue(EventSender.instance.started);
        long delay = ReportManager.instance.reportTask.getDelay(TimeUnit.MILLISECONDS);
        // getDelay counts down from when the task was scheduled, so the window allows up to ten
        // seconds already spent since the start.
        assertTrue(delay > 50000L && delay <= 60000L);

        openActivity();
        assertTrue("the lifecycle tracker is registered", SdkInitializer.getFlag("qm7VgIl7"));
    }

    @Test
    public void emptySettingShowsToastAndFailsInit() {
        SdkState sdkState = SdkState.getInstance();
        sdkState.config.appToken = "";
        assertFalse(ReportManager.instance.init(app(), sdkState));
        // The toast text is the setting's key with "value is empty" appended and no space between.
        assertEquals("APkGGUTjvalue is empty", ShadowToast.getTextOfLatestToast());

        sdkState.config.appToken = settings.getProperty("appToken");
        // An appCode of 0 counts as empty too. It is checked after appToken is restored, so only
        // one setting is wrong.
        sdkState.config.appCode = 0;
        assertFalse(ReportManager.instance.init(app(), sdkState));
        assertEquals("ruLGb6AHvalue is empty", ShadowToast.getTextOfLatestToast());
        assertEquals("a failed init does not count", 1, SdkInitializer.getInt("success_count", 0));
    }

    @Test
    public void nothingIsReportedUntilFirstActivityOutsideCache() {
        List<Boolean> told = new ArrayList<>();
        // The listener records whether it ran on the main looper, so the later List.of(true) shows
        // one call, made on the main thread.
        SdkState.getInstance().listener = () -> told.add(Looper.myLooper() == Looper.getMainLooper());
        runReportTask();
        assertTrue(collector.events.isEmpty());

        // With the class name in cache, the opened activity does not count as the first real one.
        SdkState.getInstance().cache.add(Activity.class.getName());
        openActivity();
        idleMainLooper();
        runReportTask();
        assertTrue(ReportManager.reportDone);
        assertTrue(collector.events.isEmpty());
        assertTrue(told.isEmpty());

        SdkState.getInstance().cache.clear();
        openActivity();
        idleMainLooper();
        assertTrue(SdkInitializer.getFlag("qm7VgIl7"));
        assertFalse(ReportManager.reportDone);
        assertEquals(List.of(true), told);
        awaitEvent("launch", 5000L);
    }

    @Test
    public void laterRunTellsListenerAtInit() {
        // With qm7VgIl7 already set, as after an earlier run, init itself tells the listener on
        // the main thread, and launch follows without any activity being opened.
        SdkInitializer.setFlag("qm7VgIl7");
        ReportManager.reportDone = false;
        List<Boolean> told = new ArrayList<>();
        SdkState.getInstance().listener = () -> told.add(Looper.myLooper() == Looper.getMainLooper());
        assertTrue(ReportManager.instance.init(app(), SdkState.getInstance()));
        idleMainLooper();
        assertEquals(List.of(true), told);
        awaitEvent("launch", 5000L);
    }
}
