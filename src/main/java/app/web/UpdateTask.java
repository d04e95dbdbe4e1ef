package app.web;

import alert.DialogParams;
import compat.NotificationDelegates;
import taskcompletion.TaskSource;
import ui.DialogBuilder;
import util.Utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;

import asia.paywise.app.MainActivity;
import asia.paywise.app.R;

/**
 * Runs one of two jobs picked by mode: mode 0 shows the update prompt for a Release, and any other
 * mode sets up the notification delegate and then completes a TaskSource.
 */
public final class UpdateTask implements Runnable {
    public final int mode;
    public final Context context;
    /** Mode 0: the update is forced. Other modes: the delegate is set, else cleared. */
    public final boolean enabled;
    public final Object payload;

    public UpdateTask(MainActivity mainActivity, Release release, boolean forced) {
        this.mode = 0;
        this.context = mainActivity;
        this.payload = release;
        this.enabled = forced;
    }

    public UpdateTask(Context context, boolean enabled, TaskSource resultSource) {
        this.mode = 1;
        this.context = context;
        this.enabled = enabled;
        this.payload = resultSource;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Shows the update dialog for the release in payload
                MainActivity mainActivity = (MainActivity) this.context;
                // A destroyed activity (recreated while the check ran) has no window to show it on.
                if (mainActivity.isFinishing() || mainActivity.isDestroyed()) {
                    return;
                }
                DialogBuilder builder = new DialogBuilder(mainActivity);
                DialogParams params = (DialogParams) builder.params;
                params.title = params.context.getText(R.string.update_available_title);
                boolean forced = this.enabled;
                // A forced update cannot be dismissed and has no negative button, so the positive
                // update action is the only way out.
                params.message = mainActivity.getString(forced ? R.string.update_message_required : R.string.update_message_optional, ((Release) this.payload).name);
                params.cancelable = !forced;
                params.positiveText = params.context.getText(R.string.update);
                params.positiveListener = new UpdateClickListener(mainActivity, (Release) this.payload);
                if (!forced) {
                    params.negativeText = params.context.getText(R.string.later);
                }
                builder.create().show();
                return;
            default:
                // Configures the notification delegate and always completes the result source
                Context context = this.context;
                TaskSource resultSource = (TaskSource) this.payload;
                try {
                    // Only a caller running under this app's own uid may change the delegate; any
                    // other caller just logs an error.
                    boolean sameUid = Binder.getCallingUid() == context.getApplicationInfo().uid;
                    if (!sameUid) {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                        return;
                    }
                    // The flag is written before the delegate call, so it stays set even if that
                    // call throws.
                    SharedPreferences.Editor edit = Utils.getPreferences(context).edit();
                    edit.putBoolean("proxy_notification_initialized", true);
                    edit.apply();
                    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                    if (this.enabled) {
                        NotificationDelegates.setDelegate(notificationManager);
                    } else if ("com.google.android.gms".equals(notificationManager.getNotificationDelegate())) {
                        NotificationDelegates.clearDelegate(notificationManager);
                    }
                    return;
                } finally {
                    resultSource.setResult(null);
                }
        }
    }
}
