/*
 * Starts the update server serving target/app.ap_ as code 12, builds MainActivity with an optional
 * deep link, and waits for UpdateManager's executor and the main looper before reading anything.
 * It then invokes the WebView client's page-start handling with the loaded URL, idles again, and
 * prints the visibility of the intro, spinner and error overlay, any showing dialog, the latest
 * toast and each notification title. The decor view is drawn into a bitmap and written out, and
 * the finally block stops the server even when a step throws.
 */
package start;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import app.web.UpdateManager;

import asia.paywise.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches MainActivity under Robolectric, with the update server stand-in offering
 * version 12 and the link in -Dlink, prints what a user would see and saves the window as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // With 0 as the last value UpdateFlowTest gets an optional prompt for this release, while
        // 11 makes the same release required.
        UpdateServer.start(new File("target/app.ap_"), 12, "1.1.0", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // An unset or empty property leaves the intent without an action or data.
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent)) {
            MainActivity activity = controller.setup().get();
            // Waiting on an empty task returns once the tasks queued ahead of it have run, given
            // the executor runs one task at a time; after 10 s it throws TimeoutException instead
            // of hanging.
            UpdateManager.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
            // Idling runs what the finished background work posted to the main looper, such as a
            // dialog.
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(activity.webView).getLastLoadedUrl();
            System.out.println("Loaded: " + url);
            // The client's page-start handling is invoked directly with the last loaded URL and a
            // null favicon.
            activity.webView.getWebViewClient().onPageStarted(activity.webView, url, null);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Intro showing: " + shows(activity.findViewById(asia.paywise.app.R.id.intro_view)));
            System.out.println("Spinner showing: " + shows(activity.spinnerController.overlay));
            System.out.println("Error overlay showing: " + shows(activity.overlayView));
            // The latest dialog may already be dismissed, so isShowing is checked as well.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + text(dialog, androidx.appcompat.R.id.alertTitle) + " - "
                        + text(dialog, android.R.id.message));
            }
            if (ShadowToast.getLatestToast() != null) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            for (Notification n : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
                System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
            }
            View window = activity.getWindow().getDecorView();
            // Math.max keeps both sides at least 1, because createBitmap throws for a zero width
            // or height, which a window not yet laid out can have.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window saved to target/start.png");
        } finally {
            UpdateServer.stop();
        }
    }

    private static boolean shows(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private static CharSequence text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // A dialog without that view yields empty text rather than a null.
        return view == null ? "" : view.getText();
    }
}
