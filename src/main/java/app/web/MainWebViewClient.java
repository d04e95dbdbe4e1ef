/*
 * Steers the WebView's page loads for the main activity. Main-frame links inside the app stay in
 * the WebView, and the rest go to openExternalLink. Each page start records the normalized app
 * path in activity.lastPath and compares it with the previous one to show a signed-in or
 * signed-out intro. It also schedules the loading spinner with a delay and a timeout. A finished
 * or failed load clears the refresh, spinner and intro state, and a crashed renderer is reported
 * before the activity is recreated.
 */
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
        // Sub-frame navigations always stay inside the WebView.
        if (!request.isForMainFrame()) return false;
        Uri uri = request.getUrl();
        if (AppLinks.isAppUri(uri)) return false;
        activity.openExternalLink(uri);
        // Returning true cancels the WebView load once the link has been handed to the external
        // opener.
        return true;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        Uri parsed = Uri.parse(url);
        String appPath = null;
        String path = AppLinks.isAppUri(parsed) ? parsed.getPath() : null;
        if (path != null) {
            // Drop trailing slashes; an empty result stands for the root path.
            int end = path.length();
            while (end > 0 && path.charAt(end - 1) == '/') end--;
            // For example, "/home//" becomes "/home", and "/" or "" becomes "/".
            appPath = end == 0 ? "/" : path.substring(0, end);
        }
        String previousPath = activity.lastPath;
        // Only app URIs update lastPath, so external pages never replace the last app path.
        if (appPath != null) activity.lastPath = appPath;
        if (appPath != null && previousPath != null) {
            boolean introVisible = activity.introController.root.getVisibility() == View.VISIBLE
                    && !activity.introController.dismissed;
            if (!introVisible) {
                // Leaving a guest-only path for a non-public one shows the signed-in intro.
                // Leaving a non-public path for "/login" shows the signed-out intro.
                if (MainActivity.guestOnlyPaths.contains(previousPath) && !MainActivity.publicPaths.contains(appPath)) {
                    activity.introController.show(activity.getString(R.string.intro_signed_in));
                } else if (!MainActivity.publicPaths.contains(previousPath) && appPath.equals("/login")) {
                    activity.introController.show(activity.getString(R.string.intro_signed_out));
                }
            }
        }

        if (!(activity.introController.root.getVisibility() == View.VISIBLE && !activity.introController.dismissed)
                && !activity.refreshLayout.isRefreshing()) {
            // Show the spinner after a short delay and give up on it after 20 seconds.
            Handler handler = activity.spinnerController.handler;
            // A null token clears every pending callback on this handler, so earlier show and
            // timeout posts from rapid page starts don't pile up.
            handler.removeCallbacksAndMessages(null);
            // The 250 ms delay keeps the spinner hidden for quick loads.
            handler.postDelayed(activity.spinnerController.showRunnable, 250L);
            // After 20 s, mode 1 hides the spinner even if the page is still loading.
            handler.postDelayed(new AnimationRunnable(activity.spinnerController, 1), 20000L);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        activity.refreshLayout.setRefreshing(false);
        // onReceivedError sets loadFailed, so its error overlay survives the finish that
        // follows; the flag is then reset for the next load.
        if (!activity.loadFailed) activity.overlayView.setVisibility(View.GONE);
        activity.loadFailed = false;
        activity.spinnerController.hide();
        activity.introController.dismiss();
        // Flushing writes the session cookies to storage after each completed load.
        CookieManager.getInstance().flush();
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors in subresources and sub-frames leave the page state alone.
        if (!request.isForMainFrame()) return;
        activity.loadFailed = true;
        activity.refreshLayout.setRefreshing(false);
        activity.overlayView.setVisibility(View.VISIBLE);
        activity.spinnerController.hide();
        activity.introController.dismiss();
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
            // The renderer exception is passed to the crash reporter's worker executor.
            core.worker.execute(new BackgroundTask(core, 6, e));
        } catch (IllegalStateException ignored) {
        }
        activity.recreate();
        // Returning true tells the WebView system that the app has handled the lost renderer, so
        // the process is not killed. The recreated activity builds a fresh WebView.
        return true;
    }
}
