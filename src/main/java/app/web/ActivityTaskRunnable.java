package app.web;

import asia.paywise.app.MainActivity;

public final class ActivityTaskRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final Release task;

    public ActivityTaskRunnable(MainActivity activity, Release task, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.task = task;
    }

    @Override
    public final void run() {
        MainActivity a = activity;
        Release r = task;
        switch (mode) {
            case 0:
                // Mode 0 checks the activity first, since showing a dialog on a finishing or
                // destroyed activity can throw. Other modes leave that to showInstallErrorDialog.
                if (!a.isFinishing() && !a.isDestroyed()) {
                    UpdateManager.showInstallErrorDialog(a, r.name);
                }
                break;
            default:
                UpdateManager.showInstallErrorDialog(a, r.name);
        }
    }
}
