package asia.paywise.app

import android.view.View
import android.webkit.CookieManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launchLoadsLoginPageWithCookiesAndIntro() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("https://app.example/login", shadowOf(activity.webView).lastLoadedUrl)
        val cookies = CookieManager.getInstance().getCookie("https://app.example")
        assertTrue(cookies, cookies.contains("paywise_app=1.0.9"))
        assertTrue(cookies, cookies.contains("paywise_device="))
        assertEquals(View.VISIBLE, activity.introController.root.visibility)
        assertTrue(activity.webView.settings.userAgentString.endsWith(" PaywiseApp/1.0.9 (Android)"))
    }
}
