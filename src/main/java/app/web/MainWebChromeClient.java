/*
 * Serves the WebView's browser-side hooks for one activity. Load progress drives the activity's
 * progress bar, which shows until progress reaches 100. A file chooser request becomes a system
 * chooser: a GET_CONTENT intent narrowed by the page's accept types, and a camera capture when
 * images are allowed. The page's callback and the camera target URI are stored on the activity,
 * and the chooser is started through the activity's launcher.
 */
package app.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import asia.paywise.app.MainActivity;
import asia.paywise.app.R;

import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MainWebChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public MainWebChromeClient(MainActivity activity) { this.activity = activity; }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
        activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // Any earlier chooser still waiting is answered with null first, so only one callback is
        // ever pending.
        if (activity.filePathCallback != null) activity.filePathCallback.onReceiveValue(null);
        activity.filePathCallback = callback;

        // Each accept type may hold several comma-separated MIME types.
        List<String> mimes = new ArrayList<>();
        // Splits on commas, so "image/png, image/jpeg" gives "image/png" and " image/jpeg", and an
        // empty string or a trailing comma gives an empty entry.
        for (String t : params.getAcceptTypes()) {
            int start = 0;
            int comma = t.indexOf(',');
            while (comma != -1) {
                mimes.add(t.substring(start, comma));
                start = comma + 1;
                comma = t.indexOf(',', start);
            }
            mimes.add(t.substring(start));
        }
        List<String> filtered = new ArrayList<>();
        for (String m : mimes) {
            String trimmed = StringsKt.trim((CharSequence) m).toString();
            // After trimming, entries without a slash are dropped, such as "", " " or ".pdf".
            if (trimmed.indexOf('/') >= 0) filtered.add(trimmed);
        }

        Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.addCategory(Intent.CATEGORY_OPENABLE);
        String mime = filtered.isEmpty() ? "*/*"
                : filtered.stream().allMatch(s -> s.startsWith("image/")) ? "image/*" : "*/*";
        content.setType(mime);
        if (!filtered.isEmpty()) content.putExtra(Intent.EXTRA_MIME_TYPES, filtered.toArray(new String[0]));
        if (params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
            content.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        List<Intent> extras = new ArrayList<>();
        // A camera option is offered when the page sets no usable type or allows at least one
        // image type, and only if some app can capture.
        if (filtered.isEmpty() || filtered.stream().anyMatch(s -> s.startsWith("image/"))) {
            Intent cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (cam.resolveActivity(activity.getPackageManager()) != null) {
                File dir = new File(activity.getCacheDir(), "camera");
                dir.mkdirs();
                File[] old = dir.listFiles();
                // Old photos are cleared each time, so the cache folder holds at most the newest
                // capture target.
                if (old != null) for (File f : old) f.delete();
                File photo = new File(dir, "photo-" + System.currentTimeMillis() + ".jpg");
                // The file is exposed through FileProvider under the authority package name plus
                // ".files", so the camera app can write to it.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", photo);
                activity.pendingUri = uri;
                cam.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The grant flags let the camera app read and write the content URI.
                cam.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                extras.add(cam);
            }
        }

        Intent chooser = Intent.createChooser(content, activity.getString(R.string.file_chooser_title))
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, extras.toArray(new Intent[0]));
        try {
            activity.fileChooserLauncher.launch(chooser);
            return true;
        } catch (ActivityNotFoundException ex) {
            activity.filePathCallback = null;
            callback.onReceiveValue(null);
            return false;
        }
    }
}
