/*
 * Keeps one device id per install in SdkInitializer's store and creates it lazily on the
 * TaskRunner pool.
 */
package core;

import android.content.Context;

import java.util.UUID;

import app.events.IdCallback;

/**
 * The device id is made once per install and kept in the store; it reads empty until then.
 */
public final class DeviceIdProvider {
    public static final DeviceIdProvider instance = new DeviceIdProvider();

    public String getDeviceId() {
        return SdkInitializer.getString("device_id", "");
    }

    /**
     * Off the main thread, makes sure an id exists, then runs the callback when one is given.
     */
    public void requestDeviceId(Context context, IdCallback callback) {
        TaskRunner.submit(() -> {
            // The lock makes the check and the write one step, so two requests at once store only
            // one id.
            synchronized (this) {
                if (getDeviceId().isEmpty()) {
                    SdkInitializer.putString("device_id", UUID.randomUUID().toString());
                }
            }
            // The callback runs on the pool thread, after the id is stored.
            if (callback != null) {
                callback.run();
            }
        });
    }
}
