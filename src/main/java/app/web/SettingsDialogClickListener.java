/*
 * Handles a dialog button for app updates. Mode 0 raises UpdateManager.installRequested and opens
 * the system screen for allowing this package to install unknown apps. Every other mode calls
 * installLatestApk directly.
 */
package app.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import asia.paywise.app.MainActivity;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public SettingsDialogClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // The flag is set before the settings screen opens, so it is already true when the
                // user comes back.
                UpdateManager.installRequested = true;
                activity.startActivity(new Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + activity.getPackageName())));
                break;
            default:
                UpdateManager.installLatestApk(activity);
        }
    }
}
