/*
 * Defines a fixed set of ad placements, each with a numeric index that is written into event
 * payloads. Both reporting methods follow the same steps: they build a Gson JsonObject under fixed
 * property keys and pass it to EventSender.instance.send with a null queue, a zero delay and
 * false. reportPingBack also adds a new random UUID on each call, plus optional source and info
 * fields. Exceptions thrown while building are caught, and the payload is still sent.
 */
package app.events;

import com.google.gson.JsonObject;

import java.util.UUID;

import sender.EventSender;

public enum AdPlacement {
    Open("v088", "qryu", "bqf0", 5),
    Native("bimn", "ehhj", "w6hh", 3),
    Banner("hc0m", "oem4", "pzyu", 1),
    Rewarded("xcbn", "ho8x", "ww7k", 4),
    Compound("xcge", "ls1p", "mnmb", 7),
    Interstitial("ypdc", "vipe", "anba", 2),
    MidRectangle("lvb1", "vt77", "v3zg", 8),
    IntersRewarded("lktt", "m0t0", "ev1q", 6),
    Unknown("Unknown", "Unknown", "Unknown", 0);

    /**
     * Numeric placement id copied into each event; Unknown uses 0 and the other constants use 1 to
     * 8.
     */
    public final int index;

    AdPlacement(String key1, String key2, String key3, int index) {
        this.index = index;
    }

    public final void reportPingBack(double adWidth, int adHeight, int responseTime, AdSource adSource, String adInfo) {
        JsonObject jsonElement = new JsonObject();

        try {
            // Add required fields
            jsonElement.addProperty("djoh", "pingBack");

            // Access instance fields
            jsonElement.addProperty("a134", this.index);

            // Add passed parameters
            jsonElement.addProperty("xdx6", adWidth);
            jsonElement.addProperty("q5ks", adHeight);
            jsonElement.addProperty("f434", responseTime);

            // A new random UUID on each call, so two pingbacks with identical measurements still
            // differ.
            jsonElement.addProperty("ncru", UUID.randomUUID().toString());

            // adSource and adInfo are optional; each field is left out when null.
            if (adSource != null) jsonElement.addProperty("t0cc", adSource.index);

            if (adInfo != null) {
                jsonElement.addProperty("orbh", adInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when building threw partway, so the payload then holds only the properties
        // added before the failure.
        EventSender.instance.send(null, jsonElement, 0L, false);

    }

    public final void reportShouldShow(int apiCode, String adInfo) {
        JsonObject jsonElement = new JsonObject();

        try {
            // Add required fields
            jsonElement.addProperty("djoh", "should_show");

            // Access instance fields
            jsonElement.addProperty("ctia", this.index);

            // Add passed parameters
            jsonElement.addProperty("dfh2", apiCode);

            // Unlike reportPingBack, adInfo is added without a null check; Gson's addProperty
            // stores a JSON null for a null String.
            jsonElement.addProperty("orbh", adInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }

        EventSender.instance.send(null, jsonElement, 0L, false);

    }
}
