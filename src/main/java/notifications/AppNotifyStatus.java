/*
 * Holds the system NotificationManager, looked up once from the given context when built.
 */
package notifications;

import android.app.NotificationManager;
import android.content.Context;

public final class AppNotifyStatus {
    public final NotificationManager manager;

    public AppNotifyStatus(Context context) {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
