/*
 * Covers MainActivity's work with platform services: notification channels, the push token cookie,
 * recovery after the WebView renderer dies, and what survives recreation and teardown.
 * Notification, cookie and connectivity checks go through Robolectric shadows. Push and crash
 * reporting are reached through their singletons: each test waits on their executors with an empty
 * task, then idles the main looper. The controller field is built but not started, so a test can
 * prepare state before calling setup.
 */
package asia.paywise.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.RoboCookieManager
import com.google.firebase.messaging.FirebaseMessaging
import crashes.CrashReporting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCookieManager
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PlatformTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java)

    @Test
    fun channelsReplaceOldDefaultAndSkipExistingIds() {
        val app = RuntimeEnvironment.getApplication()
        val nm = app.getSystemService(NotificationManager::class.java)
        // An old channel under the default id and one that already has a versioned id: setup must
        // delete the first and keep the second's name.
        nm.createNotificationChannel(NotificationChannel("default", "Old", 3))
        nm.createNotificationChannel(NotificationChannel("payments_v1", "Mine", 3))
        controller.setup()
        assertNull(nm.getNotificationChannel("default"))
        assertEquals("Mine", nm.getNotificationChannel("payments_v1").name)
        // For each key, the name and description come from strings named after it. The sound comes
        // from a raw resource with the same name, or is the default notification sound when
        // getIdentifier finds none and returns 0.
        for (key in listOf("withdrawals", "admin_alert", "activity", "support", "security", "general")) {
            val ch = nm.getNotificationChannel("${key}_v1")
            fun text(kind: String) = app.getString(app.resources.getIdentifier("channel_${key}_$kind", "string", app.packageName))
            assertEquals(text("name"), ch.name)
            assertEquals(text("description"), ch.description)
            val raw = app.resources.getIdentifier(key, "raw", app.packageName)
            assertEquals(if (raw == 0) Settings.System.DEFAULT_NOTIFICATION_URI
                else Uri.parse("android.resource://${app.packageName}/$raw"), ch.sound)
        }
    }

    @Test
    fun pushTokenBecomesSecureAppCookie() {
        controller.setup()
        val push = FirebaseMessaging.getInstance()
        // Waiting on an empty task lets earlier token work on the executor finish; idle then runs
        // what it posted to the main thread.
        push.executor.submit {}.get()
        idle()
        assertTrue(CookieManager.getInstance().getCookie("https://app.example").contains("paywise_push=" + push.blockingGetResult()))
        // The token cookie must be secure, so it is not sent over http; orEmpty covers getCookie
        // returning null when no cookie matches.
        assertTrue(!CookieManager.getInstance().getCookie("http://app.example").orEmpty().contains("paywise_push"))
    }

    /**
     * Launches its own activity and waits on the crash worker before and after the renderer is
     * gone. assertNotSame proves the activity was recreated, and the shared list of recorded
     * events is returned.
     */
    private fun rendererGone(): List<String> {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val activity = controller.setup().get()
        val core = CrashReporting.getInstance().core
        core.worker.submit {}.get()
        activity.webView.webViewClient.onRenderProcessGone(activity.webView, object : RenderProcessGoneDetail() {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = 0
        })
        core.worker.submit {}.get()
        idle()
        assertNotSame(activity, controller.get())
        return core.controller.reportingCoordinator.events
    }

    @Test
    fun rendererCrashRecordsNonFatalAndRecreates() {
        val events = rendererGone()
        assertTrue(events.last().contains("WebView renderer gone (crashed: true)"))
        val crash = CrashReporting.getInstance().core.controller
        val session = crash.sessionId
        // With the session id cleared, a second renderer loss must record no event and log a
        // warning. The id is put back afterwards.
        crash.sessionId = null
        val count = events.size
        rendererGone()
        crash.sessionId = session
        assertEquals(count, events.size)
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").any { it.type == Log.WARN })
    }

    @Test
    fun stateSurvivesRecreationCookiesFlushedCallbackUnregistered() {
        var flushes = 0
        // Swaps Robolectric's static cookie manager, a private field reached by reflection, for
        // one that counts flush calls.
        ShadowCookieManager::class.java.getDeclaredField("cookieManager").apply { isAccessible = true }
            .set(null, object : RoboCookieManager() { override fun flush() { flushes++ } })
        val old = controller.setup().get()
        val network = shadowOf(old.getSystemService(ConnectivityManager::class.java))
        assertEquals(1, network.networkCallbacks.size)
        shadowOf(old.webView).pushEntryToHistory("https://app.example/wallet")
        controller.pause().stop()
        // Stopping the activity flushes the cookies exactly once.
        assertEquals(1, flushes)
        controller.start().resume().recreate()
        val web = controller.get().webView
        assertEquals("https://app.example/wallet", web.url)
        // After recreation the WebView is back on the wallet page from history, and the intro is
        // not shown again.
        assertEquals(View.GONE, controller.get().introController.root.visibility)
        controller.destroy()
        // Destroying the activity unregisters the network callback it registered at launch.
        assertTrue(network.networkCallbacks.isEmpty())
    }
}
