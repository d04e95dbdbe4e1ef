/*
 * Shared helpers for fetching and installing app updates. The APKs live in the cache's updates
 * directory as PAYWISE-<code>.apk. installLatestApk streams the newest one into a PackageInstaller
 * session. The notification helpers post on the "updates" channel under id 4201. The progress
 * notification, the ready notification and the cancel after install therefore all act on one slot.
 * The single-thread executor and the installing flag are the state shared with
 * UpdateClickListener.
 */
package app.web;

import alert.DialogParams;
import channel.ChannelCompat;
import compat.SessionParamsCompat;
import files.FileUtils;
import notifications.NotificationBuilder;
import notifications.NotificationPoster;
import ui.DialogBuilder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import asia.paywise.app.MainActivity;
import asia.paywise.app.R;
import asia.paywise.app.Updater;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.io.CloseableKt;

public abstract class UpdateManager {
    /**
     * One worker thread, so queued update tasks run one at a time in submission order.
     */
    public static final ExecutorService executor;
    public static boolean installRequested;
    /**
     * Volatile so that a write from another thread is seen by the main thread's check in
     * UpdateClickListener.
     */
    public static volatile boolean installing;
    /**
     * Bound to the main looper, so work posted here runs on the UI thread.
     */
    public static final Handler mainHandler;

    /**
     * Creates the directory if needed and names the file by version code: code 42 gives
     * PAYWISE-42.apk, so one release always maps to one path.
     */
    public static File getApkFile(Context context, Release release) {
        File updates = getUpdatesDir(context);
        updates.mkdirs();
        return new File(updates, "PAYWISE-" + release.code + ".apk");
    }

    public static File getUpdatesDir(Context context) {
        return FileUtils.getUpdatesDir(context.getCacheDir());
    }

    /** Reads version.json and offers a newer release; called off the main thread. */
    public static void checkForUpdate(MainActivity activity, SharedPreferences preferences) {
        // Calls run() directly rather than submitting to the executor, so the work happens on the
        // caller's thread.
        new app.tasks.BackgroundTask(activity, 7, preferences).run();
    }

    public static void showInstallErrorDialog(MainActivity activity, String message) {
        // Without a live activity there is no window to attach the dialog to, so the message is
        // dropped.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        DialogBuilder builder = new DialogBuilder(activity);
        DialogParams params = (DialogParams) builder.params;
        params.title = params.context.getText(R.string.update_ready_dialog_title);
        // The error text is passed as the format argument of the message resource.
        params.message = activity.getString(R.string.update_ready_message, message);
        params.positiveText = params.context.getText(R.string.install);
        params.positiveListener = new SettingsDialogClickListener(activity, 1);
        params.negativeText = params.context.getText(R.string.later);
        builder.create().show();
    }

    public static void ensureNotificationChannel(Context context) {
        // Notification channels exist only from Android O (API 26); older versions post without
        // one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // The channel is created only when findChannel returns null, so calling this before every
        // post is harmless.
        if (ChannelCompat.findChannel(notificationManager) == null) {
            ChannelCompat.prepare();
            notificationManager.createNotificationChannel(ChannelCompat.createChannel(context.getString(R.string.update_channel_name)));
        }
    }

    public static void installLatestApk(MainActivity activity) {
        File cacheDir = activity.getCacheDir();
        // listFiles returns null when the directory is missing or unreadable, which ends the
        // install with no message.
        File[] files = FileUtils.getUpdatesDir(cacheDir).listFiles();
        if (files == null) {
            return;
        }
        ArrayList<File> apks = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".apk")) {
                apks.add(file);
            }
        }
        // Pick the most recently modified APK
        Iterator<File> iterator = apks.iterator();
        File latest;
        // An empty list leaves latest null. With several files, only a strictly newer lastModified
        // replaces the pick, so a tie keeps the earlier file in listing order.
        if (!iterator.hasNext()) {
            latest = null;
        } else {
            latest = iterator.next();
            if (iterator.hasNext()) {
                long lastModified = latest.lastModified();
                do {
                    File candidate = iterator.next();
                    long candidateModified = candidate.lastModified();
                    if (lastModified < candidateModified) {
                        latest = candidate;
                        lastModified = candidateModified;
                    }
                } while (iterator.hasNext());
            }
        }
        if (latest == null) {
            return;
        }
        int sdk = Build.VERSION.SDK_INT;
        // From API 26 the user must allow this app to install packages. Without that, a dialog
        // offers the settings screen and nothing is installed.
        if (sdk >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            DialogBuilder builder = new DialogBuilder(activity);
            DialogParams params = (DialogParams) builder.params;
            params.title = params.context.getText(R.string.install_permission_title);
            params.message = params.context.getText(R.string.install_permission_message);
            params.positiveText = params.context.getText(R.string.open_settings);
            params.positiveListener = new SettingsDialogClickListener(activity, 0);
            params.negativeText = params.context.getText(R.string.later);
            builder.create().show();
            return;
        }
        try {
            PackageInstaller packageInstaller = activity.getPackageManager().getPackageInstaller();
            // A full install replaces the whole package, and setAppPackageName limits the session
            // to this app's own package.
            PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            sessionParams.setAppPackageName(activity.getPackageName());
            // The extra session options are applied only on Android S (API 31) and later.
            if (sdk >= Build.VERSION_CODES.S) {
                SessionParamsCompat.configure(sessionParams);
            }
            int sessionId = packageInstaller.createSession(sessionParams);
            PackageInstaller.Session session = packageInstaller.openSession(sessionId);
            // Each resource is closed with the pending failure as cause, like Kotlin's use
            try {
                InputStream input = new FileInputStream(latest);
                try {
                    // The declared length tells the installer the expected size; the entry name
                    // inside the session is fixed.
                    OutputStream output = session.openWrite("paywise.apk", 0L, latest.length());
                    try {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1. fsync then forces the bytes
                        // to storage before the session is committed.
                        for (int read = input.read(buffer); read >= 0; read = input.read(buffer)) {
                            output.write(buffer, 0, read);
                        }
                        session.fsync(output);
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(output, e);
                        throw e;
                    }
                    CloseableKt.closeFinally(output, null);
                } catch (Throwable e) {
                    CloseableKt.closeFinally(input, e);
                    throw e;
                }
                CloseableKt.closeFinally(input, null);
                // From Android S a PendingIntent must state its mutability, and FLAG_MUTABLE lets
                // the installer add status extras to the broadcast. The session id is the request
                // code, so each session gets its own PendingIntent.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                session.commit(PendingIntent.getBroadcast(activity, sessionId,
                        new Intent(activity, Updater.InstallStatus.class)
                        .setPackage(activity.getPackageName()), flags).getIntentSender());
            } catch (Throwable e) {
                CloseableKt.closeFinally(session, e);
                throw e;
            }
            CloseableKt.closeFinally(session, null);
            // After a successful commit, the download notification that shares id 4201 is removed.
            new NotificationPoster(activity).manager.cancel(null, 4201);
        } catch (Exception e) {
            // A failure in creating, writing or committing the session reaches this handler and
            // only shows a toast.
            Toast.makeText(activity, R.string.update_install_failed, Toast.LENGTH_LONG).show();
        }
    }

    public static void showProgressNotification(int progress, Context context, String release) {
        ensureNotificationChannel(context);
        NotificationBuilder builder = new NotificationBuilder(context, "updates");
        builder.notification.icon = R.drawable.ic_stat_update;
        builder.contentTitle = NotificationBuilder.limitLength(context.getString(R.string.update_downloading_title, release));
        // Progress 0 shows an indeterminate bar; any other value is drawn against a maximum of
        // 100, so 40 fills 40%.
        boolean indeterminate = progress == 0;
        builder.progressMax = 100;
        builder.progress = progress;
        builder.progressIndeterminate = indeterminate;
        // Ongoing keeps the notification from being swiped away, and alert-once lets repeated
        // posts under id 4201 update it silently.
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
        Notification notification = builder.build();
        // A SecurityException from posting is swallowed, so the caller continues without a
        // notification.
        try {
            NotificationPoster poster = new NotificationPoster(context);
            poster.post(null, 4201, notification);
        } catch (SecurityException securityException) {
        }
    }

    /**
     * Posts under id 4201 and so replaces the progress notification. Auto-cancel removes it when
     * tapped, and a null intent leaves it with no tap action.
     */
    public static void showUpdateNotification(Context context, String version, PendingIntent intent) {
        ensureNotificationChannel(context);
        NotificationBuilder builder = new NotificationBuilder(context, "updates");
        builder.notification.icon = R.drawable.ic_stat_update;
        builder.contentTitle = NotificationBuilder.limitLength(context.getString(R.string.update_ready_title));
        builder.contentText = NotificationBuilder.limitLength(version);
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        if (intent != null) {
            builder.contentIntent = intent;
        }
        Notification notification = builder.build();
        try {
            NotificationPoster poster = new NotificationPoster(context);
            poster.post(null, 4201, notification);
        } catch (SecurityException securityException) {
        }
    }

    static {
        // Built once when the class loads and shared by every caller.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
