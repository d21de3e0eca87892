/*
 * Checks the time rules of LaunchEvent and SessionEvent, ReportManager.updateUserVersion and the
 * daily notification report. It writes stored values through SdkInitializer and moves the SDK's
 * time zone so the local clock reads a chosen time of day. Tests that expect events run the report
 * task and read what the collector got.
 */
package com.summer.mahjong.pair.up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.SimpleTimeZone;

import app.events.LaunchEvent;
import app.events.ReportEvent;
import app.events.ReportManager;
import app.events.SdkState;
import app.events.SessionEvent;
import core.SdkInitializer;

/** Jobs 4, 6 and 7, and the time rules of the launch and session events. */
public class EventRulesTest extends AppTestBase {
    static final long MINUTE = 60000L;
    static final long HOUR = 60 * MINUTE;

    /** Puts the SDK's zone where the local time now is the given time of day. */
    static void setLocalTime(long timeOfDay) {
        long day = 24 * HOUR;
        // floorMod keeps the offset in [0, day). For local 00:30 when the UTC time of day is
        // 23:00, (0.5 h - 23 h) mod 24 h = 1.5 h, so the zone is UTC+1:30.
        long offset = Math.floorMod(timeOfDay - System.currentTimeMillis(), day);
        // An offset over half a day is moved down a day, so 20 h becomes -4 h. That keeps the same
        // time of day and keeps the zone within twelve hours of UTC.
        SdkState.getInstance().timeZone = new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test");
    }

    @Test
    public void launchEventFollowsThreeHourAndSameDayRule() {
        LaunchEvent first = new LaunchEvent();
        assertTrue(first.isEnabled());
        assertFalse(first.isDone());

        // At 00:30 local, ten minutes back stays on this day, while one and four hours back fall
        // on the previous one. So the cases below differ both by gap and by day change.
        setLocalTime(30 * MINUTE);
        long now = System.currentTimeMillis();
        SdkInitializer.putLong("B_IFdDi9Q", now - 10 * MINUTE);
        assertFalse(new LaunchEvent().isEnabled());

        SdkInitializer.putLong("B_IFdDi9Q", now - HOUR);
        LaunchEvent nextDay = new LaunchEvent();
        assertTrue(nextDay.isEnabled());
        assertTrue("a day change within 3 h marks it done", nextDay.isDone());

        SdkInitializer.putLong("B_IFdDi9Q", now - 4 * HOUR);
        LaunchEvent later = new LaunchEvent();
        assertTrue(later.isEnabled());
        assertFalse(later.isDone());
    }

    @Test
    public void sessionEventFollowsFourHourAndDayChangeRule() {
        // At noon, three and five hours back are both on the same day, so only the gap decides,
        // and the later event sends no launch.
        setLocalTime(12 * HOUR);
        long now = System.currentTimeMillis();
        SdkInitializer.putLong("B5lGcSwdc", now - 3 * HOUR);
        assertFalse(new SessionEvent().isEnabled());

        SessionEvent sameDay = new SessionEvent();
        SdkInitializer.putLong("B5lGcSwdc", now - 5 * HOUR);
        assertTrue(sameDay.isEnabled());
        assertFalse(sameDay.shouldSendLaunch);

        // At 00:30, one hour back crosses midnight, and the event is expected to be enabled and to
        // send a launch even though the gap is under four hours.
        setLocalTime(30 * MINUTE);
        SessionEvent nextDay = new SessionEvent();
        SdkInitializer.putLong("B5lGcSwdc", now - HOUR);
        assertTrue(nextDay.isEnabled());
        assertTrue(nextDay.shouldSendLaunch);
    }

    @Test
    public void updateUserVersionHasThreeOutcomes() {
        // Expected outcomes: a first call stores the value and returns false, an equal value
        // returns false, and a different value returns true and is stored.
        assertFalse("first install", ReportManager.updateUserVersion("B5pNSgY43", "7"));
        assertEquals("7", SdkInitializer.getString("B5pNSgY43", ""));
        assertFalse("same version", ReportManager.updateUserVersion("B5pNSgY43", "7"));
        assertTrue("changed version", ReportManager.updateUserVersion("B5pNSgY43", "8"));
        assertEquals("8", SdkInitializer.getString("B5pNSgY43", ""));

        SdkInitializer.remove("B5pNSgY43");
        SdkInitializer.remove("B3OUyXv8d");
        // With both values gone and startTime set, the first key reads as an upgrade and the
        // second does not, which gives one update_version_data event.
        SdkState.getInstance().startTime = 1L;
        assertTrue("old user without a stored version", ReportManager.updateUserVersion("B5pNSgY43", "8"));
        assertFalse("only the app version counts so", ReportManager.updateUserVersion("B3OUyXv8d", "35"));
        runReportTask();
        assertEquals(1, received("update_version_data").size());
    }

    @Test
    public void upgradeSendsUpdateVersionAndClearsLaunchAndSessionRecords() {
        openActivity();
        awaitEvent("launch", 5000L);
        runReportTask();
        assertEquals(1, received("update_version_data").size());
        assertTrue(received("updateVersion").isEmpty());

        // Version 0 and fresh stored times set up a second start that sees an upgrade. Clearing
        // the registered and collected events lets the new events be counted from zero.
        SdkInitializer.putString("B5pNSgY43", "0");
        SdkInitializer.putLong("B5lGcSwdc", System.currentTimeMillis());
        SdkInitializer.putLong("B_IFdDi9Q", System.currentTimeMillis());
        ReportEvent.registeredEvents.clear();
        collector.events.clear();
        ReportManager.instance.startReport(app());
        awaitEvent("interact_launch", 5000L);
        runReportTask();
        assertEquals(1, received("updateVersion").size());
        assertFalse("the launch record was cleared", received("launch").isEmpty());
        assertEquals("the launch after an upgrade reports notifications", 1, received("a94g").size());
        assertTrue(received("update_version_data").isEmpty());
    }

    @Test
    public void notificationStatusGoesOutOnceADayWhileEnabled() {
        ReportManager manager = ReportManager.instance;
        manager.reportNotificationStatus(false);
        manager.reportNotificationStatus(false);
        runReportTask();
        assertEquals(1, received("a94g").size());
        manager.reportNotificationStatus(true);
        runReportTask();
        assertEquals("a launch skips the daily check", 2, received("a94g").size());

        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A muted channel, and then notifications turned off, are each expected to stop even a
        // call with true from sending, so the count stays at 2.
        notifications.createNotificationChannel(new NotificationChannel("muted", "muted", NotificationManager.IMPORTANCE_NONE));
        manager.reportNotificationStatus(true);
        notifications.deleteNotificationChannel("muted");
        Shadows.shadowOf(notifications).setNotificationsEnabled(false);
        manager.reportNotificationStatus(true);
        runReportTask();
        assertEquals(2, received("a94g").size());
    }
}
