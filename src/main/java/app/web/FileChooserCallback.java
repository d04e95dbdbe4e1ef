/*
 * Delivers the file chooser's result to the WebView callback stored on the activity. The callback
 * is taken and cleared first, so each request is answered once. URIs come from the standard
 * parser, then from multi-select ClipData, then from the pending camera file. A null array is
 * passed when nothing was chosen or the chooser was cancelled.
 */
package app.web;

import android.app.Activity;
import android.content.ClipData;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import asia.paywise.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class FileChooserCallback implements ActivityResultCallback {
    public final MainActivity activity;

    public FileChooserCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object output) {
        ActivityResult result = (ActivityResult) output;
        Intrinsics.checkNotNullParameter(result, "result");
        ValueCallback<Uri[]> valueCallback = activity.filePathCallback;
        // No stored callback means no request is waiting; pendingUri is then left untouched.
        if (valueCallback == null) {
            return;
        }
        activity.filePathCallback = null;
        int resultCode = result.getResultCode();
        Uri[] uris = WebChromeClient.FileChooserParams.parseResult(resultCode, result.getData());
        ClipData clip = result.getData() == null ? null : result.getData().getClipData();
        // Several picked files come as ClipData, with no data URI
        if (uris == null && resultCode == Activity.RESULT_OK && clip != null) {
            uris = new Uri[clip.getItemCount()];
            for (int i = 0; i < uris.length; i++) uris[i] = clip.getItemAt(i).getUri();
        }
        Uri uri = activity.pendingUri;
        // A camera capture returns no data; use the pending file if something was written
        if (uris == null && resultCode == Activity.RESULT_OK && uri != null) {
            // Any non-empty file in the camera cache folder counts as a capture; the URI delivered
            // is pendingUri itself.
            File[] files = new File(activity.getCacheDir(), "camera").listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.length() > 0) {
                        uris = new Uri[]{uri};
                        break;
                    }
                }
            }
        }
        // Cleared on every path that reaches here, so a later chooser never reuses an old capture
        // target.
        activity.pendingUri = null;
        valueCallback.onReceiveValue(uris);
    }
}
