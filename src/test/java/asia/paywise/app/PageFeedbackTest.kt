/*
 * Checks the visual feedback around page loads: the intro overlay shown from launch, the delayed
 * loading spinner, the progress bar, pull-to-refresh, and the error overlay with its reload paths.
 * Tests call the WebView client and chrome client callbacks directly through the started and
 * finished helpers. Then they advance the paused main looper with idle, so the posted delays run
 * in order. The top-level request and idle helpers are shared with LinksTest and PlatformTest.
 */
package asia.paywise.app

import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.Button
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.web.ReloadClickListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * A request object for calling client callbacks directly; mainFrame picks between page handling
 * and subresource handling, and the other properties are fixed.
 */
fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/**
 * Runs the main-looper tasks that fall due within the given time and moves the clock on; with 0 it
 * runs only tasks already due.
 */
fun idle(millis: Long = 0) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

@RunWith(RobolectricTestRunner::class)
class PageFeedbackTest {
    // JUnit makes a new instance for each test, so every test starts with its own freshly launched
    // activity.
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val web = activity.webView
    private val intro = activity.introController
    private val spinner = activity.spinnerController.overlay

    private fun started(path: String) = web.webViewClient.onPageStarted(web, "https://app.example$path", null)
    private fun finished(path: String) = web.webViewClient.onPageFinished(web, "https://app.example$path")

    // The root background is a ColorDrawable; it stays dark while the intro shows and turns light
    // once the intro is gone.
    private fun rootColor() = (activity.findViewById<View>(R.id.root_layout).background as ColorDrawable).color

    /** The spinner shows 250 ms after a start; its animations then run on until it is hidden. */
    private fun spinnerShows() {
        // 249 ms leaves the 250 ms task pending; runOneTask then runs only that next task, so the
        // spinner must appear exactly at 250 ms and not before.
        idle(249)
        assertEquals(View.GONE, spinner.visibility)
        shadowOf(Looper.getMainLooper()).runOneTask()
        assertEquals(View.VISIBLE, spinner.visibility)
    }

    /** The intro from launch, dismissed on finish after its 3 s, then the spinner on later loads. */
    @Test
    fun introThenSpinnerFollowPageLoads() {
        started("/login")
        finished("/login")
        // shownAtMillis is on the elapsedRealtime clock. Idling to 100 ms before the intro's 3 s
        // mark shows that an early finish does not end it; the next 600 ms cross the mark and it
        // goes.
        idle(intro.shownAtMillis + 2900 - SystemClock.elapsedRealtime())
        assertEquals(View.VISIBLE, intro.root.visibility)
        assertEquals(activity.getColor(R.color.app_main_surface_dark), rootColor())
        idle(600)
        assertEquals(View.GONE, intro.root.visibility)
        assertEquals(activity.getColor(R.color.app_main_surface_light), rootColor())

        started("/login")
        spinnerShows()
        finished("/login")
        // The finish hides the spinner once the tasks it posts have run.
        idle()
        assertEquals(View.GONE, spinner.visibility)

        val start = SystemClock.uptimeMillis()
        started("/register")
        spinnerShows()
        // With no finish, the spinner hides by itself within 20 s; the uptime check proves the
        // looper clock really moved that far.
        idle(20_000)
        assertEquals(View.GONE, spinner.visibility)
        assertTrue(SystemClock.uptimeMillis() - start >= 20_000)
    }

    @Test
    fun introMessageOnSignInAndSignOutOnly() {
        started("/login")
        finished("/login")
        // 4000 ms is past the intro's 3 s, so the intro is gone before the next start.
        idle(4000)
        started("/forgot-password")
        assertEquals(View.GONE, intro.root.visibility)
        started("/register")
        // The forgot-password and register pages leave the intro hidden, but a wallet path, even
        // with trailing slashes, brings it back with the signed-in message.
        started("/wallet//")
        assertEquals(View.VISIBLE, intro.root.visibility)
        assertEquals(activity.getString(R.string.intro_signed_in), intro.message.text)
        finished("/wallet")
        idle(4000)
        started("/login")
        // Going back to login after the wallet shows the intro again, this time with the
        // signed-out message.
        assertEquals(activity.getString(R.string.intro_signed_out), intro.message.text)
    }

    @Test
    fun progressBarAndPullToRefresh() {
        web.webChromeClient!!.onProgressChanged(web, 40)
        assertEquals(View.VISIBLE, activity.progressBar.visibility)
        assertEquals(40, activity.progressBar.progress)
        web.webChromeClient!!.onProgressChanged(web, 100)
        assertEquals(View.GONE, activity.progressBar.visibility)

        // canChildScrollUp follows the WebView's scroll position, so pull-to-refresh only starts
        // when the page is at the top.
        web.scrollTo(0, 50)
        assertTrue(activity.refreshLayout.canChildScrollUp())
        web.scrollTo(0, 0)
        assertFalse(activity.refreshLayout.canChildScrollUp())
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection to start a refresh as a pull would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(activity.refreshLayout) as SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        assertEquals(1, shadowOf(web).reloadInvocations)
        activity.refreshLayout.isRefreshing = true
        idle(4000)
        started("/login")
        // While the refresh indicator shows, a page start must not bring the spinner up even after
        // its 250 ms delay, and the finish then clears the indicator.
        idle(300)
        assertEquals(View.GONE, spinner.visibility)
        finished("/login")
        assertFalse(activity.refreshLayout.isRefreshing)
    }

    @Test
    fun loadErrorOverlaySurvivesFinishUntilReloadOrNetwork() {
        val client = web.webViewClient
        // An error on a subresource must not show the error overlay.
        client.onReceivedError(web, request("https://app.example/logo.png", mainFrame = false), null)
        assertEquals(View.GONE, activity.overlayView.visibility)
        client.onReceivedError(web, request("https://app.example/wallet"), null)
        // The overlay from a main-frame error must stay up through the page finish that follows
        // the error.
        client.onPageFinished(web, "https://app.example/wallet")
        assertEquals(View.VISIBLE, activity.overlayView.visibility)
        activity.findViewById<Button>(R.id.btn_reload).performClick()
        assertEquals(View.GONE, activity.overlayView.visibility)
        assertEquals(1, shadowOf(web).reloadInvocations)

        val network = shadowOf(activity.getSystemService(ConnectivityManager::class.java)).networkCallbacks.single()
        network.onAvailable(null)
        // With the overlay already hidden, a returning network triggers no reload, so the count
        // stays at 1.
        idle()
        assertEquals(1, shadowOf(web).reloadInvocations)
        client.onReceivedError(web, request("https://app.example/wallet"), null)
        network.onAvailable(null)
        // After a new main-frame error, the network returning reloads the page once and hides the
        // overlay.
        idle()
        assertEquals(View.GONE, activity.overlayView.visibility)
        assertEquals(2, shadowOf(web).reloadInvocations)
    }

    @Test
    fun reloadClickRestartsSpinnerTimersAndReloads() {
        // Idles 10.5 s past the intro's start, so the intro is fully gone before the spinner is
        // tested.
        idle(intro.shownAtMillis + 10_500 - SystemClock.elapsedRealtime())
        assertEquals(View.GONE, intro.root.visibility)
        started("/wallet")
        spinnerShows()
        // The listener is called with a null view, since it only needs the activity.
        ReloadClickListener(activity).onClick(null)
        assertEquals(1, shadowOf(web).reloadInvocations)
        idle(300)
        // 300 ms after the click, which is past the 250 ms show delay, the spinner is still
        // hidden.
        assertEquals(View.GONE, spinner.visibility)
    }
}
