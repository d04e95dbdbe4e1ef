// Stand-in for the push service's API 29 helper: sets or clears the notification delegate.
package compat;

import android.app.NotificationManager;

public final class NotificationDelegates {
    public static void setDelegate(NotificationManager nm) {
        nm.setNotificationDelegate("com.google.android.gms");
    }

    public static void clearDelegate(NotificationManager nm) {
        nm.setNotificationDelegate(null);
    }
}
