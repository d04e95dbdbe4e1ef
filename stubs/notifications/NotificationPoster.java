// Stand-in for the notification compat manager: hands on to the framework's NotificationManager.
package notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationPoster {
    public final NotificationManager manager;

    public NotificationPoster(Context context) {
        this.manager = context.getSystemService(NotificationManager.class);
    }

    public void post(String tag, int id, Notification notification) {
        manager.notify(tag, id, notification);
    }
}
