/*
 * Queues events through each ReportManager entry point and two ad placement reports, runs the
 * report task once, and checks that a single request reached the collector with the events in
 * queue order and their fields set.
 */
package com.summer.mahjong.pair.up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;

import org.junit.Test;

import app.events.AdPlacement;
import app.events.AdSource;
import app.events.ReportManager;

/** Jobs 8 and 9: custom events and ad placements reach the collector in the next batch. */
public class CustomEventTest extends AppTestBase {

    @Test
    public void customAndAdEventsGoOutInNextBatch() {
        JsonObject custom = new JsonObject();
        custom.addProperty("djoh", "level_up");
        ReportManager.reportEvent(null, custom);
        ReportManager.reportEvent("named", ReportManager.buildEvent("shop", "7d"));
        ReportManager.reportSimpleEvent("simple", "tap");
        // An empty value drops the event, so "dropped" is missing from the names checked below.
        ReportManager.reportSimpleEvent("dropped", "");
        assertNull(ReportManager.buildEvent("", "7d"));
        AdPlacement.Banner.reportPingBack(0.5, 50, 120, AdSource.AdMob, null);
        AdPlacement.Rewarded.reportShouldShow(3, "info");
        runReportTask();

        assertEquals(1, collector.requests.size());
        // The first call had a null name, and it is expected to show by the value put under djoh.
        assertEquals("[level_up, named, simple, pingBack, should_show]", names().toString());
        JsonObject named = received("named").get(0);
        assertEquals("shop", named.get("jj62").getAsString());
        assertEquals("7d", named.get("etam").getAsString());
        assertEquals("1", named.get("fw92").getAsString());
        JsonObject ping = received("pingBack").get(0);
        assertEquals(1, ping.get("a134").getAsInt());
        assertEquals(1, ping.get("t0cc").getAsInt());
        assertEquals(0.5, ping.get("xdx6").getAsDouble(), 0.0);
        JsonObject shouldShow = received("should_show").get(0);
        assertEquals(4, shouldShow.get("ctia").getAsInt());
        assertEquals(3, shouldShow.get("dfh2").getAsInt());
    }
}
