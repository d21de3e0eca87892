/*
 * Walks one plain Activity through create, resume and pause, idles the main looper, and waits for
 * each listed event in turn. It allows ten seconds for the events the start sends and seventy
 * seconds for those in the scheduled report task's batch.
 */
package com.summer.mahjong.pair.up;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command's launcher, which does only Android's part: the collector starts, Robolectric
 * creates MyApplication from the manifest, one plain Activity is created, resumed and paused, and
 * it waits until the collector has printed what the app sent, the report task's batch included.
 */
public class LaunchApp extends AppTestBase {

    @Test
    public void launch() {
        Robolectric.buildActivity(Activity.class).create().resume().pause();
        idleMainLooper();
        for (String name : new String[]{"register", "install", "launch", "interact_launch"}) {
            awaitEvent(name, 10000L);
        }
        for (String name : new String[]{"update_version_data", "af_start", "session_start", "session_end", "a94g"}) {
            awaitEvent(name, 70000L);
        }
    }
}
