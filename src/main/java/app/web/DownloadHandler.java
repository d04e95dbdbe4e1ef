/*
 * Handles downloads started in the WebView: it hides the spinner, sends links outside the app host
 * to an external app, and queues the rest with the system DownloadManager. The request carries the
 * cookies and user agent for the URL, so the download runs with the page's session. A toast
 * reports the start, or a failure if building or queuing the request throws.
 */
package app.web;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import app.tasks.SpinnerController;

import asia.paywise.app.MainActivity;
import asia.paywise.app.R;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadHandler implements DownloadListener {
    public final MainActivity activity;

    public DownloadHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.webkit.DownloadListener
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Intrinsics.checkNotNull(url);
        Intrinsics.checkNotNull(userAgent);
        // spinnerController is late-initialised; reading it before setup throws instead of giving
        // null.
        SpinnerController spinnerController = activity.spinnerController;
        if (spinnerController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("spinnerController");
            throw null;
        }
        spinnerController.hide();
        Uri uri = Uri.parse(url);
        // Downloads outside the app host are handed to an external app
        if (!"https".equals(uri.getScheme()) || !AppLinks.isAppUri(uri)) {
            activity.openExternalLink(uri);
            return;
        }
        try {
            // One guessed name, taken from Content-Disposition, the URL and the MIME type, serves
            // as the title, the destination file and the toast text.
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // CookieManager gives null when no cookie is stored for the URL; an empty header is
            // sent then.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie == null) {
                cookie = "";
            }
            // The notification stays shown after completion.
            request.addRequestHeader("Cookie", cookie).addRequestHeader("User-Agent", userAgent).setMimeType(mimeType).setTitle(fileName).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // From API 29 the file goes to the public Downloads folder; older versions use the
            // app's own Downloads directory on external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            } else {
                request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, fileName);
            }
            activity.getSystemService(DownloadManager.class).enqueue(request);
            Toast.makeText(activity, activity.getString(R.string.download_started, fileName), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_LONG).show();
        }
    }
}
