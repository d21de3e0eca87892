/*
 * Maps AppsFlyer's start result to two statuses: success with no text, and error with the error
 * message, which goes out without the numeric code.
 */
package listeners;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import app.events.AppsFlyerTracker;

/**
 * AppsFlyer's answer to start, reported through AppsFlyerTracker.trackStatus.
 */
public final class StartRequestListener implements AppsFlyerRequestListener {
    public StartRequestListener(Context context, int type) {
    }

    @Override
    public void onSuccess() {
        AppsFlyerTracker.trackStatus("success", null);
    }

    @Override
    public void onError(int code, String error) {
        AppsFlyerTracker.trackStatus("error", error);
    }
}
