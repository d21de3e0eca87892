/*
 * Drives one Activity through resume and pause while advancing Robolectric's system clock. It
 * reads the last session_start and session_end to check that a return within half an hour keeps
 * the session id and sums durations, while a longer gap starts a new session.
 */
package com.summer.mahjong.pair.up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/** Job 5: activity resume and pause open, continue and close sessions. */
public class SessionTest extends AppTestBase {

    static void advance(int minutes) {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
    }

    /**
     * Takes the newest matching event, and throws IndexOutOfBoundsException when none was
     * received.
     */
    static JsonObject last(String name) {
        List<JsonObject> events = received(name);
        return events.get(events.size() - 1);
    }

    @Test
    public void resumeAndPauseGiveSessionEventsAndReturnWithinHalfHourKeepsSession() {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().resume();
        idle();
        advance(10);
        activity.pause();
        idle();
        runReportTask();
        awaitEvent("interact_launch", 5000L);
        long sessionId = last("session_start").get("session_id").getAsLong();
        assertEquals(sessionId, last("session_end").get("session_id").getAsLong());
        assertEquals(10 * 60000L, last("session_end").get("duration").getAsLong());

        // Being away 29 minutes keeps the session: the new start repeats the id, and
        // total_duration adds the 10 and 5 minutes to give 15.
        advance(29);
        activity.resume();
        idle();
        advance(5);
        activity.pause();
        idle();
        runReportTask();
        assertEquals(sessionId, last("session_start").get("session_id").getAsLong());
        assertEquals(5 * 60000L, last("session_end").get("duration").getAsLong());
        assertEquals(15 * 60000L, last("session_end").get("total_duration").getAsLong());

        // Being away 31 minutes opens a new session, the third session_start, yet interact_launch
        // is still expected only once.
        advance(31);
        activity.resume();
        idle();
        runReportTask();
        assertNotEquals(sessionId, last("session_start").get("session_id").getAsLong());
        assertEquals(3, received("session_start").size());
        assertEquals(1, received("interact_launch").size());
    }
}
