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
        MainActivity a = activity;
        a.runOnUiThread(new TokenRunnable(2, a));
    }
}
