package app.web;

import asia.paywise.app.MainActivity;

public final class ActivityTaskRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final Release release;

    public ActivityTaskRunnable(MainActivity activity, Release release, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.release = release;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Mode 0 checks the activity first, since showing a dialog on a finishing or
                // destroyed activity can throw. Other modes leave that to showInstallErrorDialog.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    UpdateManager.showInstallErrorDialog(activity, release.name);
                }
                break;
            default:
                UpdateManager.showInstallErrorDialog(activity, release.name);
        }
    }
}
