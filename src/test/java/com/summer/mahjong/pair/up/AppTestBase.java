/*
 * A JUnit base that loads the app's own sdk.properties and starts one collector per test class. It
 * offers helpers to open activities, wait until the SDK's threads and OkHttp calls go quiet, flush
 * the queue, and read back the arrived events. After each test it cancels repeat tasks, flushes,
 * and resets every static flag.
 */
package com.summer.mahjong.pair.up;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.events.AppsFlyerTracker;
import app.events.RegisterEvent;
import app.events.ReportEvent;
import app.events.ReportManager;
import app.events.ReportRunnable;
import app.events.SdkState;
import collector.Collector;
import core.TaskRunner;
import okhttp3.Dispatcher;
import sender.EventSender;
import session.SessionState;

/**
 * Runs the app as Robolectric creates it from the manifest, with the collector from stubs/ as the
 * server, and puts the SDK's process-wide state back after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final Properties settings = new Properties();
    static Collector collector;

    @BeforeClass
    public static void startCollector() throws Exception {
        try (InputStream in = MyApplication.class.getResourceAsStream("/sdk.properties")) {
            settings.load(in);
        }
        // The collector listens on the port of the configured endpoint and is given the configured
        // appToken.
        collector = new Collector(URI.create(settings.getProperty("endpoint")).getPort(),
                settings.getProperty("appToken"));
        collector.start();
    }

    @AfterClass
    public static void stopCollector() {
        collector.stop();
    }

    static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    static Activity openActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Creating the activity can start background work, so idle waits for it before the
        // activity is returned.
        idle();
        return activity;
    }

    static void idleMainLooper() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the SDK's threads and the uploads under way are done. */
    static void idle() {
        Dispatcher dispatcher = app.tracking.EventSender.INSTANCE.getClient().dispatcher();
        // Counts consecutive quiet checks; three in a row, 20 ms apart, are needed, so work handed
        // from one thread to another between checks is not missed.
        int quiet = 0;
        for (long end = System.currentTimeMillis() + 10000L; quiet < 3; ) {
            // Repeat tasks sleep on pool threads for a minute at a time, so their threads are
            // subtracted; for example, two sleeping repeat tasks and one upload thread give 3 > 2,
            // which counts as busy.
            long waiting = EventSender.instance.repeatTasks.values().stream().filter(f -> !f.isDone()).count();
            boolean busy = TaskRunner.pool.getActiveCount() > waiting || !TaskRunner.pool.getQueue().isEmpty()
                    || EventSender.instance.executor.getActiveCount() > 0
                    || dispatcher.runningCallsCount() > 0 || dispatcher.queuedCallsCount() > 0;
            quiet = busy ? 0 : quiet + 1;
            // The 10 second deadline turns a stuck SDK into a failure rather than a hang.
            if (System.currentTimeMillis() > end) {
                fail("the SDK did not settle");
            }
            sleep(20L);
        }
    }

    /** Runs the report task once, as its schedule does, and waits for the upload. */
    static void runReportTask() {
        // Waiting first lets any immediate sends finish before the flush.
        idle();
        new ReportRunnable(ReportManager.instance, 1).run();
        idle();
    }

    static void awaitEvent(String name, long millis) {
        // Polls the collector every 50 ms until the name appears or the time runs out.
        for (long end = System.currentTimeMillis() + millis; !names().contains(name); sleep(50L)) {
            if (System.currentTimeMillis() > end) {
                fail(name + " did not reach the collector; it has " + names());
            }
        }
    }

    static List<String> names() {
        // Each event's name is read from its djoh field, where EventSender.send puts it.
        return collector.events.stream().map(e -> e.get("djoh").getAsString()).collect(Collectors.toList());
    }

    static List<JsonObject> received(String name) {
        return collector.events.stream().filter(e -> name.equals(e.get("djoh").getAsString()))
                .collect(Collectors.toList());
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void resetProcessState() {
        // cancel(true) interrupts the sleeping loops, which then return without removing their
        // entries, so the map is cleared by hand.
        for (Future<?> task : EventSender.instance.repeatTasks.values()) {
            task.cancel(true);
        }
        EventSender.instance.repeatTasks.clear();
        if (ReportManager.instance.reportTask != null) {
            // cancel(false) lets a run that is already under way finish.
            ReportManager.instance.reportTask.cancel(false);
            ReportManager.instance.reportTask = null;
        }
        // Flushes what the test left queued; the collector is cleared afterwards, so those events
        // do not reach the next test.
        runReportTask();
        ReportEvent.registeredEvents.clear();
        RegisterEvent.registered = false;
        ReportManager.reportDone = false;
        ReportManager.isAppInteracted = false;
        AppsFlyerTracker.isStarted = false;
        AppsFlyerTracker.isInitialized = false;
        AppsFlyerTracker.isSignedUp = false;
        AppsFlyerTracker.isRetentionSent = false;
        SessionState.lastEventUptime = -1L;
        SessionState.subStartUptime = -1L;
        SdkState.instance = null;
        EventSender.instance.started = false;
        EventSender.instance.scheduling.set(false);
        // The recorded AppsFlyer calls and settings are wiped, so counts in the next test start
        // from zero.
        AppsFlyerLib.getInstance().customerUserId = null;
        AppsFlyerLib.getInstance().waitForCustomerUserId = false;
        AppsFlyerLib.getInstance().calls.clear();
        collector.events.clear();
        collector.requests.clear();
    }
}
