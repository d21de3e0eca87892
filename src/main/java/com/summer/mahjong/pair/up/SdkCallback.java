/*
 * The single method the host implements to hear that reporting began.
 */
package com.summer.mahjong.pair.up;

/**
 * Implemented by the host app; called on the main thread once the app has been interacted with
 * and reporting has started.
 */
public interface SdkCallback {
    void onReportStarted();
}
