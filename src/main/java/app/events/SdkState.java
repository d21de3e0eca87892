/*
 * Process-wide holder, created lazily by getInstance, for the SDK settings, the callback listener,
 * the validity flag and a cache of activity class names. putValue persists a setting; on empty
 * input it instead shows a toast and marks the state invalid.
 */
package app.events;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.summer.mahjong.pair.up.SdkCallback;

import java.util.TimeZone;

import android.util.ArraySet;
import config.ActuatorSettings;
import core.SdkInitializer;

public final class SdkState {

    public final ArraySet cache;
    public TimeZone timeZone;
    public SdkCallback listener;
    public boolean valid;
    public static SdkState instance;

    /**
     * Final and true, so checks of enabled always pass.
     */
    public final boolean enabled = true;
    public final ActuatorSettings config;
    public long startTime = 0;

    public SdkState() {
        this.valid = false;
        this.config = new ActuatorSettings();
        this.cache = new ArraySet(0);
        // The default time zone is fixed at GMT-5.
        this.timeZone = TimeZone.getTimeZone("GMT-5");
    }

    public static SdkState getInstance() {
        SdkState sdkState = instance;
        if (sdkState == null) {
            sdkState = new SdkState();
            instance = sdkState;
        }
        return sdkState;
    }

    /**
     * Shows the message through ReportManager's app context and prints a stack trace for it; does
     * nothing until init sets that context, and swallows every error.
     */
    public static void showToast(String message) {
        try {
            Context appContext = ReportManager.instance.appContext;
            if (appContext != null) {

                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                new IllegalArgumentException(message).printStackTrace();
            }
        } catch (Throwable t) {
        }
    }

    public final void putValue(String key, String value) {
        // Empty or null values are not stored, and they mark the whole state invalid.
        if (TextUtils.isEmpty(value)) {
            SdkState.showToast(key + "value is empty");
            this.valid = false;
            return;
        }
        SdkInitializer.putString(key, value);
    }

}
