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

import java.util.Set;

/**
 * Routes WebView downloads: https links to the app host go to DownloadManager, all others open
 * externally.
 */
public final class DownloadHandler implements DownloadListener {
    public final MainActivity activity;

    public DownloadHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.webkit.DownloadListener
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Set set = MainActivity.guestOnlyPaths;
        Intrinsics.checkNotNull(url);
        Intrinsics.checkNotNull(userAgent);
        MainActivity mainActivity = activity;
        SpinnerController spinnerController = mainActivity.spinnerController;
        // Downloads need the spinner initialized; otherwise this throws.
        if (spinnerController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loading");
            throw null;
        }
        spinnerController.hide();
        Uri uri = Uri.parse(url);
        // Downloads outside the app host are handed to an external app
        if (!Intrinsics.areEqual(uri.getScheme(), "https") || !AppLinks.isAppUri(uri)) {
            mainActivity.openExternalLink(uri);
            return;
        }
        try {
            String strGuessFileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The WebView cookie and user agent go with the request so the download runs in the
            // same session; a missing cookie sends an empty header.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie == null) {
                cookie = "";
            }
            // Notification visibility 1 keeps the notification shown after completion.
            DownloadManager.Request requestSetNotificationVisibility = request.addRequestHeader("Cookie", cookie).addRequestHeader("User-Agent", userAgent).setMimeType(mimeType).setTitle(strGuessFileName).setNotificationVisibility(1);
            int i = Build.VERSION.SDK_INT;
            // From API 29 the file goes to public Downloads; earlier, to the app's own external
            // Downloads folder.
            if (i >= 29) {
                requestSetNotificationVisibility.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, strGuessFileName);
            } else {
                requestSetNotificationVisibility.setDestinationInExternalFilesDir(mainActivity, Environment.DIRECTORY_DOWNLOADS, strGuessFileName);
            }
            mainActivity.getSystemService(DownloadManager.class).enqueue(requestSetNotificationVisibility);
            Toast.makeText(mainActivity, mainActivity.getString(R.string.download_started, strGuessFileName), 0).show();
        } catch (Exception e) {
            Toast.makeText(mainActivity, R.string.download_failed, 1).show();
        }
    }
}
