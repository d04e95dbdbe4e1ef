package app.web;

import android.content.ClipData;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import asia.paywise.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Set;

/**
 * Delivers a chooser result to the pending WebView file callback at most once.
 */
public final class FileChooserCallback implements ActivityResultCallback {
    public final MainActivity activity;

    public FileChooserCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object obj) {
        ActivityResult aResult = (ActivityResult) obj;
        Set set = MainActivity.guestOnlyPaths;
        Intrinsics.checkNotNullParameter(aResult, "result");
        MainActivity mainActivity = this.activity;
        ValueCallback<Uri[]> valueCallback = mainActivity.filePathCallback;
        // No pending callback means there is nothing to answer.
        if (valueCallback == null) {
            return;
        }
        // Cleared before delivering so a repeated result cannot reach the same callback twice.
        mainActivity.filePathCallback = null;
        int resultCode = aResult.getResultCode();
        Uri[] uriArrParseResult = WebChromeClient.FileChooserParams.parseResult(resultCode, aResult.getData());
        ClipData clip = aResult.getData() == null ? null : aResult.getData().getClipData();
        // Several picked files come as ClipData, with no data URI
        if (uriArrParseResult == null && resultCode == -1 && clip != null) {
            uriArrParseResult = new Uri[clip.getItemCount()];
            for (int i = 0; i < uriArrParseResult.length; i++) uriArrParseResult[i] = clip.getItemAt(i).getUri();
        }
        Uri uri = mainActivity.pendingUri;
        // A camera capture returns no data; use the pending file if something was written
        if (uriArrParseResult == null && resultCode == -1 && uri != null) {
            // The pending URI is used if any file in the cache camera folder is non-empty; an
            // unreadable folder leaves the result null.
            File[] fileArrListFiles = new File(mainActivity.getCacheDir(), "camera").listFiles();
            if (fileArrListFiles != null) {
                int length = fileArrListFiles.length;
                int i = 0;
                while (true) {
                    if (i < length) {
                        File file = fileArrListFiles[i];
                        if (file.length() > 0) {
                            uriArrParseResult = new Uri[]{uri};
                            break;
                        }
                        i++;
                    } else {
                        break;
                    }
                }
            }
        }
        // pendingUri is reset on every delivery, and the callback always gets a value; null tells
        // WebView the choice was cancelled.
        mainActivity.pendingUri = null;
        valueCallback.onReceiveValue(uriArrParseResult);
    }
}
