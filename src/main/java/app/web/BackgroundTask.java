/*
 * Runs on a worker thread and downloads a release's APK over HTTP into a side file. Each chunk is
 * written, hashed and counted toward whole-percent progress through UpdateManager's notification.
 * After the stream closes, a matching hex digest moves the side file onto the APK path, queues an
 * ActivityTaskRunnable on the main handler, and posts a notification whose tap reopens
 * MainActivity with the install extra. A mismatch or any exception deletes the side file and
 * reports through fail. The finally block clears UpdateManager.installing whatever the outcome.
 */
package app.web;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import asia.paywise.app.MainActivity;
import asia.paywise.app.R;

import kotlin.collections.ArraysKt;

import notifications.NotificationPoster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Mode 0 downloads a release's APK with progress, keeps it only when its SHA-256 matches, then
 * offers the install.
 */
public final class BackgroundTask implements Runnable {
    public final Context context;
    public final Release release;
    public final Context activity;
    public final int mode;

    public BackgroundTask(Context context, Release release, Context activity, int mode) {
        this.context = context;
        this.release = release;
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        File apk = UpdateManager.getApkFile(context, release);
        // The download goes to a side file, so a broken one never stands under the APK's name.
        File part = new File(apk.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(release.url).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            // getContentLengthLong gives -1 when the response has no length; the total > 0 check
            // below then keeps progress at 0 instead of dividing by it.
            long total = connection.getContentLengthLong();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int shown = 0;
                for (int read = input.read(buffer); read >= 0; read = input.read(buffer)) {
                    output.write(buffer, 0, read);
                    digest.update(buffer, 0, read);
                    done += read;
                    // Only a new whole percent updates the notification.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Example: with total 40 000, the first 8192-byte chunk gives 8192 * 100 /
                    // 40000 = 20, so the notification is posted at 20 and not again until a later
                    // chunk passes 20.
                    if (progress > shown) {
                        shown = progress;
                        UpdateManager.showProgressNotification(progress, context, release.name);
                    }
                }
            }
            // digest() finishes the hash; each byte is formatted by HexFormatLambda and joined
            // with no separator, prefix or postfix, and -1 means no limit.
            String hash = ArraysKt.joinToString(digest.digest(), "", "", "", -1, "", new HexFormatLambda(1));
            // Only the expected hash is lowercased, so the formatted digest must be lowercase to
            // match.
            if (!hash.equals(release.sha256.toLowerCase(Locale.ROOT))) {
                part.delete();
                fail(R.string.update_hash_mismatch);
                return;
            }
            // renameTo reports failure only by returning false; throwing sends it to the catch,
            // which deletes the side file and shows the download-failed message.
            if (!part.renameTo(apk)) {
                throw new IOException("Cannot keep " + apk);
            }
            UpdateManager.mainHandler.post(new ActivityTaskRunnable((MainActivity) activity, release, 0));
            Intent open = new Intent(context, MainActivity.class)
                    .putExtra("asia.paywise.app.INSTALL_UPDATE", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The release code is the PendingIntent request code, so each release has its own
            // pending intent, and FLAG_UPDATE_CURRENT refreshes the extras when the same code is
            // posted again.
            UpdateManager.showUpdateNotification(context, release.name, PendingIntent.getActivity(context, release.code,
                    open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } catch (Exception e) {
            part.delete();
            fail(R.string.update_download_failed);
        } finally {
            // Also runs after the early return on a hash mismatch, so the flag is cleared on every
            // path.
            UpdateManager.installing = false;
        }
    }

    /** Removes the progress notification and tells the user why no update was kept. */
    private void fail(int message) {
        // 4201 is the id UpdateFlowTest reads the progress notification under, and it expects none
        // left after a failure.
        new NotificationPoster(context).manager.cancel(null, 4201);
        // The toast goes through the main handler because run executes on UpdateManager's
        // executor.
        UpdateManager.mainHandler.post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }
}
