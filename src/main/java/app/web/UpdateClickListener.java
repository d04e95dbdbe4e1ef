/*
 * Reacts to the update button of a release dialog: it shows a toast and a 0% progress
 * notification, then queues a BackgroundTask on the shared executor.
 */
package app.web;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import asia.paywise.app.MainActivity;
import asia.paywise.app.R;

public final class UpdateClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Release release;

    public UpdateClickListener(MainActivity activity, Release release) {
        this.activity = activity;
        this.release = release;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Setting the shared flag before queuing means repeated taps queue only one task until the
        // flag is cleared.
        if (!UpdateManager.installing) {
            UpdateManager.installing = true;
            Context context = activity.getApplicationContext();
            Toast.makeText(context, R.string.update_download_started, Toast.LENGTH_LONG).show();
            UpdateManager.showProgressNotification(0, context, release.name);
            UpdateManager.executor.execute(new BackgroundTask(context, release, activity, 0));
        }
    }
}
