/*
 * Lists the app's notification channels; the method it calls exists from API level 26.
 */
package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import java.util.List;

public final class ChannelsCompat {

    public static List<NotificationChannel> getChannels(NotificationManager manager) {
        return manager.getNotificationChannels();
    }
}
