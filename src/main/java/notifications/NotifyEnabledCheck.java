/*
 * Asks the NotificationManager whether this app's notifications are allowed.
 */
package notifications;

import android.app.NotificationManager;

public final class NotifyEnabledCheck {

    public static boolean areEnabled(NotificationManager manager) {
        return manager.areNotificationsEnabled();
    }
}
