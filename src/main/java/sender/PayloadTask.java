/*
 * Builds a batch on the caller's thread and hands it to EventSender.upload, sharing that method's
 * transport but not its queue.
 */
package sender;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import app.callback.CsvLogFile;
import app.events.ReportEvent;

/**
 * Uploads a registered event's payload, an object or an array of entries, as one batch. Only once
 * it is delivered is the event set active.
 */
public final class PayloadTask implements Runnable {
    public final EventSender sender;
    public final JsonElement payload;
    public final ReportEvent event;

    public PayloadTask(EventSender sender, JsonElement payload, ReportEvent event, int type) {
        this.sender = sender;
        this.payload = payload;
        this.event = event;
    }

    @Override
    public void run() {
        JsonArray batch;
        if (payload.isJsonArray()) {
            // An array payload is used as the batch itself, not copied.
            batch = payload.getAsJsonArray();
        } else {
            batch = new JsonArray();
            // A single object becomes a one-entry batch, so a size of 1 is logged.
            batch.add(payload);
        }
        sender.upload(batch, new CsvLogFile(null, sender.context, batch.size()) {
            @Override
            public void onResult(boolean notDelivered) {
                // On failure nothing is requeued and the event is left as it was.
                if (!notDelivered) {
                    event.setActive(true);
                }
            }
        });
    }
}
