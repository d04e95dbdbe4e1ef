/*
 * Handles the system's network-available event by running a TokenRunnable in mode 2 on the
 * activity's UI thread, since the callback itself arrives off that thread.
 */
package app.web;

import android.net.ConnectivityManager;
import android.net.Network;

import app.runners.TokenRunnable;

import asia.paywise.app.MainActivity;

public final class NetworkAvailableCallback extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    public NetworkAvailableCallback(MainActivity activity) { this.activity = activity; }

    @Override
    public final void onAvailable(Network network) {
        activity.runOnUiThread(new TokenRunnable(2, activity));
    }
}
