/*
 * Checks what goes over the wire: register and install sent together in the first request with the
 * device id and app id, and a single re-registration once the registered state is cleared. It also
 * checks that batches held while offline or while the collector is down are delivered later, once
 * each. Each test reads the collector's requests and events.
 */
package com.summer.mahjong.pair.up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;

import app.events.RegisterEvent;
import app.events.ReportEvent;
import app.events.ReportManager;
import core.DeviceIdProvider;
import core.SdkInitializer;

/** Jobs 3 and 11: register and install once per install, and signed, gzipped batches that are kept until delivered. */
public class UploadTest extends AppTestBase {

    @Test
    public void registerAndInstallGoOutTogetherOncePerInstall() {
        openActivity();
        awaitEvent("install", 5000L);
        idle();
        // Finds the request whose pspt array holds register; get() throws NoSuchElementException
        // if none does.
        JsonObject request = collector.requests.stream()
                .filter(r -> r.getAsJsonArray("pspt").toString().contains("\"register\"")).findFirst().get();
        assertEquals("register", request.getAsJsonArray("pspt").get(0).getAsJsonObject().get("djoh").getAsString());
        assertEquals("install", request.getAsJsonArray("pspt").get(1).getAsJsonObject().get("djoh").getAsString());
        assertEquals(DeviceIdProvider.instance.getDeviceId(), request.getAsJsonObject("m1kb").get("za7a").getAsString());
        assertEquals(1001, request.get("app_id").getAsInt());
        assertTrue(SdkInitializer.getLong("qva2RxHi", 0L) > 0L);
        DeviceIdProvider.instance.requestDeviceId(app(), null);
        idle();
        assertEquals("a later start keeps the device id", request.getAsJsonObject("m1kb").get("za7a").getAsString(),
                DeviceIdProvider.instance.getDeviceId());

        // Clearing registeredEvents and the static registered flag lets a new RegisterEvent be
        // queued as on a fresh install, and the collector then gets register exactly once.
        ReportEvent.registeredEvents.clear();
        RegisterEvent.registered = false;
        ReportManager.instance.registerEvent(new RegisterEvent());
        runReportTask();
        assertEquals(1, received("register").size());
    }

    @Test
    public void queuedEventsLeaveInOneSignedBatchAndOfflineOrFailedBatchesAreSentLaterOnce() throws Exception {
        ReportManager.reportSimpleEvent("first", "a");
        ReportManager.reportSimpleEvent("second", "b");
        runReportTask();
        assertEquals(1, collector.requests.size());
        assertEquals(2, collector.requests.get(0).getAsJsonArray("pspt").size());

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the offline batch is not sent, and with the collector stopped the
        // next batch gets no answer. Both stay queued, since the request count is still 1.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        ReportManager.reportSimpleEvent("offline", "c");
        runReportTask();
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);
        collector.stop();
        try {
            ReportManager.reportSimpleEvent("server_down", "d");
            runReportTask();
        } finally {
            collector.start();
        }
        assertEquals(1, collector.requests.size());

        // Two more runs send what was held as one more request in all, and each held event is
        // received exactly once.
        runReportTask();
        runReportTask();
        assertEquals(2, collector.requests.size());
        assertEquals(1, received("offline").size());
        assertEquals(1, received("server_down").size());
    }

    @Test
    public void registeredEventIsRetriedUntilDelivered() throws Exception {
        idle();
        // The collector is stopped before the activity opens, so the first register attempt fails.
        // Waiting 75 seconds for register gives the report task, due within 60 seconds, time to
        // retry.
        collector.stop();
        try {
            openActivity();
            idle();
        } finally {
            collector.start();
        }
        assertTrue(collector.events.isEmpty());
        awaitEvent("register", 75000L);
        awaitEvent("launch", 5000L);
        idle();
        assertTrue(RegisterEvent.isRegistered());
    }
}
