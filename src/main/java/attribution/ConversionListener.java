/*
 * Turns AppsFlyer's conversion callbacks into status reports; the conversion map itself is not
 * passed on, while a failure's error text is.
 */
package attribution;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;

import app.events.AppsFlyerTracker;

/**
 * AppsFlyer's conversion data, reported through AppsFlyerTracker.trackStatus.
 */
public final class ConversionListener implements AppsFlyerConversionListener {
    public ConversionListener(Context context) {
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> data) {
        // The null second argument means a success carries no error text.
        AppsFlyerTracker.trackStatus("conversion_success", null);
    }

    @Override
    public void onConversionDataFail(String error) {
        AppsFlyerTracker.trackStatus("conversion_fail", error);
    }
}
