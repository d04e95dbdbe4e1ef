package app.runners;

import android.view.View;
import android.webkit.CookieManager;

import asia.paywise.app.MainActivity;

/**
 * Runs on the main thread: kind 2 reloads a page whose load failed once the network is back,
 * kind 3 hands the push token to the web app.
 */
public final class TokenRunnable implements Runnable {
    public final int kind;
    public final Object arg;

    public TokenRunnable(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                MainActivity a = (MainActivity) arg;
                // Only a showing error overlay is replaced by a reload.
                if (a.overlayView.getVisibility() == View.VISIBLE) {
                    a.overlayView.setVisibility(View.GONE);
                    a.webView.reload();
                }
                break;
            default:
                // Set like the app and device cookies, on the app host.
                CookieManager.getInstance().setCookie("https://app.example",
                        "paywise_push=" + arg + "; Path=/; Max-Age=31536000; Secure; SameSite=Lax");
        }
    }
}
