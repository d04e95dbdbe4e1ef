/*
 * Drives MainActivity through a Robolectric launch and checks what the first screen sets up: the
 * WebView's first page, the app and device cookies, the intro overlay, the WebView settings and
 * the user agent suffix. The second test sets the maker, the model and the global device name
 * before launch, then reads the device cookie back to see how the three parts are joined and
 * URL-encoded. Each test builds its own activity. Cookie reads go through the process-wide
 * CookieManager, so they see whatever the launch just wrote.
 */
package asia.paywise.app

import android.provider.Settings
import android.view.View
import android.webkit.CookieManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launchLoadsLoginPageWithCookiesAndIntro() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        assertEquals("https://app.example/login", shadowOf(activity.webView).lastLoadedUrl)
        val cookies = CookieManager.getInstance().getCookie("https://app.example")
        // The whole cookie string is the assertion message, so a failure prints every cookie that
        // was set.
        assertTrue(cookies, cookies.contains("paywise_app=1.0.9"))
        assertTrue(cookies, cookies.contains("paywise_device="))
        assertEquals(View.VISIBLE, activity.introController.root.visibility)
        val settings = activity.webView.settings
        assertTrue(settings.javaScriptEnabled && settings.domStorageEnabled)
        assertFalse(settings.allowFileAccess || settings.allowContentAccess)
        assertTrue(settings.userAgentString.endsWith(" PaywiseApp/1.0.9 (Android)"))
        // Recreated before the first page was committed: nothing to restore, so it loads again.
        controller.recreate()
        assertEquals("https://app.example/login", shadowOf(controller.get().webView).lastLoadedUrl)
    }

    @Test
    fun deviceNameJoinsMakerGlobalNameAndModel() {
        ShadowBuild.setManufacturer("samsung")
        ShadowBuild.setModel("SM-G991B")
        // The spaces around the global name must be trimmed and the lowercase maker capitalised,
        // as the expected cookie below shows.
        Settings.Global.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.DEVICE_NAME, " Galaxy S21 ")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val cookies = CookieManager.getInstance().getCookie("https://app.example")
        // Spaces are encoded as %20 and the model goes in brackets after the trimmed global name.
        assertTrue(cookies, cookies.contains("paywise_device=Samsung%20Galaxy%20S21%20(SM-G991B)"))
    }
}
