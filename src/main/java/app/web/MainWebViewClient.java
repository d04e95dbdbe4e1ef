package app.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.tasks.BackgroundTask;

import asia.paywise.app.MainActivity;
import asia.paywise.app.R;

import crashes.ControllerTask;
import crashes.CrashReporting;

public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) { this.activity = activity; }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Subframe navigations always stay inside the WebView.
        if (!request.isForMainFrame()) return false;
        Uri uri = request.getUrl();
        // App URIs load in place. Any other main-frame URL is handed to openExternalLink and
        // cancelled here.
        if (AppLinks.isAppUri(uri)) return false;
        activity.openExternalLink(uri);
        return true;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        MainActivity a = activity;
        Uri parsed = Uri.parse(url);
        String appUrl = null;
        // Example: "/wallet//" becomes "/wallet", and "///" becomes "/".
        String path = AppLinks.isAppUri(parsed) ? parsed.getPath() : null;
        if (path != null) {
            // Drop trailing slashes; an empty result stands for the root path.
            int end = path.length();
            while (end > 0 && path.charAt(end - 1) == '/') end--;
            appUrl = end == 0 ? "/" : path.substring(0, end);
        }
        // The previous path is read before being overwritten. Non-app URLs leave it unchanged.
        String startedPath = a.pendingUrl;
        if (appUrl != null) a.pendingUrl = appUrl;
        // On the first app page there is no previous path, so no intro message is shown.
        if (appUrl != null && startedPath != null) {
            boolean introVisible = a.introController.root.getVisibility() == View.VISIBLE
                    && !a.introController.dismissed;
            // No new intro is shown while one is visible and not being dismissed.
            if (!introVisible) {
                if (MainActivity.guestOnlyPaths.contains(startedPath) && !MainActivity.publicPaths.contains(appUrl)) {
                    a.introController.show(a.getString(R.string.intro_signed_in));
                } else if (!MainActivity.publicPaths.contains(startedPath) && appUrl.equals("/login")) {
                    a.introController.show(a.getString(R.string.intro_signed_out));
                }
            }
        }

        if (!(a.introController.root.getVisibility() == View.VISIBLE && !a.introController.dismissed)
                && !a.refreshLayout.isRefreshing()) {
            // Show the spinner after a short delay and give up on it after 20 seconds.
            Handler handler = (Handler) a.spinnerController.handler;
            // Pending spinner callbacks are cleared first so repeated page starts do not stack
            // timers.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed((AnimationRunnable) a.spinnerController.showRunnable, 250L);
            handler.postDelayed(new AnimationRunnable(a.spinnerController, 1), 20000L);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        MainActivity a = activity;
        a.refreshLayout.setRefreshing(false);
        // onReceivedError sets introFinished, so its error overlay survives the finish that
        // follows; the flag is then reset for the next load.
        if (!a.introFinished) a.overlayView.setVisibility(View.GONE);
        a.introFinished = false;
        a.spinnerController.hide();
        a.introController.dismiss();
        // Writes cookies to persistent storage after every finished page.
        CookieManager.getInstance().flush();
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        MainActivity a = activity;
        // Subresource errors are ignored; only a main-frame failure shows the overlay.
        if (!request.isForMainFrame()) return;
        a.introFinished = true;
        a.refreshLayout.setRefreshing(false);
        a.overlayView.setVisibility(View.VISIBLE);
        a.spinnerController.hide();
        a.introController.dismiss();
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        try {
            CrashReporting crashlytics = CrashReporting.getInstance();
            if (crashlytics == null) {
                throw new NullPointerException("FirebaseCrashlytics component is not present.");
            }
            RuntimeException e = new RuntimeException(
                    "WebView renderer gone (crashed: " + detail.didCrash() + ")");
            ControllerTask core = crashlytics.core;
            core.worker.execute(new BackgroundTask(core, 6, e));
        } catch (IllegalStateException ignored) {
        }
        // Returning true tells WebView the loss is handled; the recreated activity builds a fresh
        // WebView.
        activity.recreate();
        return true;
    }
}
