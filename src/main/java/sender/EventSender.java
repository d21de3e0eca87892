/*
 * A singleton holding a lock-free queue of JSON events: send stamps and enqueues, sendQueued
 * drains everything into one batch for upload, and the upload's callback puts an undelivered batch
 * back. A one-thread executor runs the immediate flushes one at a time, and repeatTasks maps an
 * event name to its running repeat task.
 */
package sender;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import app.callback.CsvLogFile;
import app.events.ReportEvent;
import app.tracking.payload.EventPayload;
import core.Clock;

/**
 * The event queue. Events wait here for the report task and leave in one batch through
 * app.tracking.EventSender; a batch that was not delivered comes back to the queue.
 */
public final class EventSender {
    public static final EventSender instance = new EventSender();

    public volatile boolean started;
    public volatile Context context;
    public final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    public final AtomicBoolean scheduling = new AtomicBoolean(false);
    public final ConcurrentHashMap<String, Future<?>> repeatTasks = new ConcurrentHashMap<>();
    private final ConcurrentLinkedQueue<JsonElement> queue = new ConcurrentLinkedQueue<>();

    /**
     * A null event is dropped. A non-null name becomes the event's name, and a time of 0 means now.
     */
    public void send(String name, JsonObject event, long time, boolean immediate) {
        if (event == null) {
            return;
        }
        if (name != null) {
            event.addProperty("djoh", name);
        }
        // Common fields are added before queueing, so a batch that is sent again later keeps its
        // original time.
        ReportEvent.addCommonFields(event, time != 0L ? time : Clock.now());
        queue.add(event);
        if (immediate) {
            executor.submit(this::sendQueued);
        }
    }

    public void sendQueued() {
        JsonArray batch = new JsonArray();
        // Polls until the queue is empty; events added meanwhile either join this batch or wait
        // for the next flush.
        for (JsonElement event = queue.poll(); event != null; event = queue.poll()) {
            batch.add(event);
        }
        if (batch.isEmpty()) {
            return;
        }
        upload(batch, new CsvLogFile(null, context, batch.size()) {
            @Override
            public void onResult(boolean notDelivered) {
                if (notDelivered) {
                    // Undelivered events go back at the tail, behind anything queued since; for
                    // example, three undelivered events plus two new ones make five for the next
                    // batch.
                    batch.forEach(queue::add);
                }
            }
        });
    }

    void upload(JsonArray batch, CsvLogFile listener) {
        app.tracking.EventSender.INSTANCE.send(context, new EventPayload(batch, batch.size()), listener);
    }
}
