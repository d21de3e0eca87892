/*
 * At app start, reads sdk.properties from the classpath, copies six values into the shared
 * SdkState's config, registers itself as the callback and then starts ReportManager.
 */
package com.summer.mahjong.pair.up;

import android.app.Application;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import app.events.ReportManager;
import app.events.SdkState;
import config.ActuatorSettings;

/**
 * The host app: gives the SDK its settings from sdk.properties and starts it.
 */
public class MyApplication extends Application implements SdkCallback {

    @Override
    public void onCreate() {
        super.onCreate();
        Properties settings = new Properties();
        try (InputStream in = MyApplication.class.getResourceAsStream("/sdk.properties")) {
            settings.load(in);
        } catch (IOException e) {
            // A failed read stops the app's start rather than running the SDK without settings.
            throw new IllegalStateException(e);
        }
        SdkState sdkState = SdkState.getInstance();
        ActuatorSettings config = sdkState.config;
        config.endpoint = settings.getProperty("endpoint");
        // A missing appCode becomes 0, while a non-numeric one throws NumberFormatException; other
        // missing keys are left null.
        config.appCode = Integer.parseInt(settings.getProperty("appCode", "0"));
        config.appToken = settings.getProperty("appToken");
        config.appsFlyerKey = settings.getProperty("appsFlyerKey");
        config.projectKey = settings.getProperty("projectKey");
        config.channelKey = settings.getProperty("channelKey");
        // Both the settings and the listener are in place before init, which receives this same
        // SdkState.
        sdkState.listener = this;
        ReportManager.instance.init(this, sdkState);
    }

    @Override
    public void onReportStarted() {
        Log.d("MyApplication", "reporting started");
    }
}
