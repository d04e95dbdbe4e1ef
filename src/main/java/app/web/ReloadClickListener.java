/*
 * Reload button handler: it restarts the spinner's scheduled steps, then reloads the WebView.
 */
package app.web;

import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import app.tasks.SpinnerController;

import asia.paywise.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ReloadClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ReloadClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        SpinnerController spinnerController = activity.spinnerController;
        if (spinnerController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("spinnerController");
            throw null;
        }
        // Clearing the handler first cancels steps left from an earlier load; then the hide
        // animation runs after 250 ms and another step after 20 seconds.
        Handler handler = spinnerController.handler;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(spinnerController.hideAnimation, 250L);
        handler.postDelayed(new AnimationRunnable(spinnerController, 1), 20000L);
        // webView is late-initialised like spinnerController, so a click before setup throws.
        WebView webView = activity.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        webView.reload();
    }
}
