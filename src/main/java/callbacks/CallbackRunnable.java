/*
 * Wraps the host's SdkCallback so that its notice can run as a Runnable wherever the caller
 * schedules it.
 */
package callbacks;

import com.summer.mahjong.pair.up.SdkCallback;

/**
 * Tells the host app that reporting has started.
 */
public final class CallbackRunnable implements Runnable {
    public final SdkCallback listener;

    public CallbackRunnable(SdkCallback listener, int type) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onReportStarted();
    }
}
