// Stand-in for the notification channel compat helpers: builds framework NotificationChannels.
package channel;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class ChannelCompat {
    /** The app's update channel. */
    public static final String UPDATES = "updates";

    public static NotificationChannel findChannel(NotificationManager manager) {
        return manager.getNotificationChannel(UPDATES);
    }

    /** Channels need no set-up on the API levels that have them. */
    public static void prepare() {
    }

    public static NotificationChannel createChannel(String name) {
        return new NotificationChannel(UPDATES, name, NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel createChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    /** The app's own channels vibrate and show a badge. */
    public static void configure(NotificationChannel channel) {
        channel.enableVibration(true);
        channel.setShowBadge(true);
    }
}
