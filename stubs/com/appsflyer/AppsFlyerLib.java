// Stand-in for the AppsFlyer SDK (an ad-attribution service that is not rebuilt here). It records and
// prints what it is told. start answers with success and an organic install's conversion data,
// once a customer user id is set where waitForCustomerUserId(true) held it.
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public final List<String> calls = new CopyOnWriteArrayList<>();
    private String appsFlyerUid;
    public String customerUserId;
    public boolean waitForCustomerUserId;
    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerRequestListener heldListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    private void record(String call) {
        calls.add(call);
        System.out.println("AppsFlyer stand-in: " + call);
    }

    public synchronized String getAppsFlyerUID(Context context) {
        if (appsFlyerUid == null) {
            appsFlyerUid = UUID.randomUUID().toString();
        }
        return appsFlyerUid;
    }

    public void setDebugLog(boolean enabled) {
        record("setDebugLog " + enabled);
    }

    public synchronized void init(String key, AppsFlyerConversionListener listener, Context context) {
        record("init " + key);
        conversionListener = listener;
    }

    public synchronized void waitForCustomerUserId(boolean wait) {
        record("waitForCustomerUserId " + wait);
        waitForCustomerUserId = wait;
    }

    public void setCustomerUserId(String id) {
        AppsFlyerRequestListener listener;
        synchronized (this) {
            record("setCustomerUserId " + id);
            customerUserId = id;
            listener = heldListener;
            heldListener = null;
        }
        if (listener != null) {
            answer(listener);
        }
    }

    /**
     * Answers at once on the caller's thread with success and fixed organic conversion data, where
     * the real SDK answers only after contacting AppsFlyer.
     */
    public void start(Context context, String key, AppsFlyerRequestListener listener) {
        synchronized (this) {
            record("start " + key);
            if (waitForCustomerUserId && customerUserId == null) {
                heldListener = listener;
                return;
            }
        }
        answer(listener);
    }

    /**
     * Only records the name and values, where the real logEvent sends the in-app event to
     * AppsFlyer.
     */
    public void logEvent(Context context, String name, Map<String, Object> values) {
        record("logEvent " + name + " " + values);
    }

    private void answer(AppsFlyerRequestListener listener) {
        listener.onSuccess();
        if (conversionListener != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("af_status", "Organic");
            data.put("is_first_launch", true);
            conversionListener.onConversionDataSuccess(data);
        }
    }
}
