/*
 * Exercises how MainActivity routes URLs that the WebView does not just load itself: launch and
 * new intents, links the page follows, downloads, the file chooser and the back button. Each test
 * launches a fresh activity and reaches the WebView's client, download listener or chrome client
 * through it. It calls them as the WebView would, then reads the outcome from Robolectric shadows:
 * the last loaded URL, the next started activity, DownloadManager requests and the latest toast.
 * The class-level Config installs ShadowFileChooserParams, so result parsing works without a
 * WebView provider.
 */
package asia.paywise.app

import android.app.Activity
import android.app.DownloadManager
import android.content.ClipData
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import androidx.activity.result.ActivityResult
import app.web.FileChooserCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFileChooserParams::class])
class LinksTest {
    /**
     * A null intent launches as from the launcher. setup runs create, start and resume.
     */
    private fun launch(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    private fun view(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    @Test
    fun deepLinksLoadOnlyAppLinks() {
        val controller = launch(view("https://app.example/wallet"))
        val web = shadowOf(controller.get().webView)
        assertEquals("https://app.example/wallet", web.lastLoadedUrl)
        // The URL extra wins over the intent's data: the data names another app page, yet the
        // extra's subdomain URL is what loads, so subdomains of the app host count as app links.
        controller.newIntent(Intent().putExtra("asia.paywise.app.URL", "https://pay.app.example/send").setData(Uri.parse("https://app.example/x")))
        assertEquals("https://pay.app.example/send", web.lastLoadedUrl)
        controller.newIntent(view("http://app.example/insecure"))
        // Plain http and a host that only begins with the app host are both refused, so the last
        // loaded URL stays at the earlier one.
        controller.newIntent(view("https://app.example.evil/"))
        assertEquals("https://pay.app.example/send", web.lastLoadedUrl)
        // A foreign deep link on a cold launch falls back to the login page instead of leaving the
        // WebView empty.
        assertEquals("https://app.example/login", shadowOf(launch(view("https://elsewhere.example/")).get().webView).lastLoadedUrl)
    }

    @Test
    fun foreignMainFrameLinksOpenExternally() {
        val activity = launch().get()
        val web = activity.webView
        val client = web.webViewClient
        // false means the WebView keeps the navigation. A subframe request to another host also
        // stays inside, so only a foreign main-frame link is handed out.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://app.example/wallet")))
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://ads.example/", mainFrame = false)))
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://elsewhere.example/")))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertEquals("https://elsewhere.example/", started.dataString)

        // An intent: URL that names an explicit component; the checks below expect the component
        // to be dropped and the browsable category added before it is started.
        client.shouldOverrideUrlLoading(web, request("intent://scan/#Intent;scheme=zxing;component=com.evil/.Steal;end"))
        val parsed = shadowOf(activity).nextStartedActivity
        assertNull(parsed.component)
        assertTrue(parsed.hasCategory(Intent.CATEGORY_BROWSABLE))

        // With checkActivities on, startActivity throws when nothing resolves the intent, and that
        // path must end in the no-app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        client.shouldOverrideUrlLoading(web, request("market://details?id=x"))
        assertEquals(activity.getString(R.string.no_app_available), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun appHostDownloadsGoToDownloadManagerOthersOpenExternally() {
        val activity = launch().get()
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        val listener = shadowOf(activity.webView).downloadListener
        listener.onDownloadStart("https://app.example/files/1", "UA/1", "attachment; filename=\"statement.pdf\"", "application/pdf", 10)
        // The shadow may number its requests from 0 or from 1, so both ids are tried.
        val request = shadowOf(downloads.getRequest(1L) ?: downloads.getRequest(0L))
        // The shadow gives headers as pairs; the map lets them be looked up by name.
        val headers = request.requestHeaders.associate { it.first to it.second }
        assertEquals("UA/1", headers["User-Agent"])
        assertTrue(headers["Cookie"]!!.contains("paywise_app=1.0.9"))
        // The title comes from the filename in the Content-Disposition argument.
        assertEquals("statement.pdf", request.title)
        assertEquals(activity.getString(R.string.download_started, "statement.pdf"), ShadowToast.getTextOfLatestToast())

        // An http URL on the app host is opened externally instead of being queued; requestCount
        // still at 1 confirms that nothing was enqueued.
        listener.onDownloadStart("http://app.example/files/2", "UA/1", null, "application/pdf", 10)
        assertEquals("http://app.example/files/2", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(1, downloads.requestCount)

        val publicDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // A plain file in place of the public downloads folder makes the enqueue fail, and that
        // must end in the failure toast instead of a crash.
        publicDownloads.delete()
        publicDownloads.parentFile!!.mkdirs()
        publicDownloads.writeText("not a folder")
        listener.onDownloadStart("https://app.example/files/3", "UA/1", null, "application/pdf", 10)
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast())
    }

    /**
     * Minimal FileChooserParams with an empty createIntent, so the test checks only the chooser
     * intent the activity builds itself.
     */
    private fun params(vararg types: String, multiple: Boolean = false) = object : FileChooserParams() {
        override fun getMode() = if (multiple) MODE_OPEN_MULTIPLE else MODE_OPEN
        override fun getAcceptTypes() = arrayOf(*types)
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent()
    }

    @Test
    fun fileChooserFiltersTypesOffersCameraAndAnswersOnce() {
        val activity = launch().get()
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        val answers = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { answers += it }
        val chrome = activity.webView.webChromeClient!!
        // A leftover photo in the camera cache folder; the check after the chooser opens expects
        // it to be deleted.
        File(activity.cacheDir, "camera").mkdirs()
        File(activity.cacheDir, "camera/old.jpg").writeText("old")

        assertTrue(chrome.onShowFileChooser(activity.webView, callback, params(" image/png,image/jpeg ", ".pdf", multiple = true)))
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        val content = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", content.type)
        assertEquals(listOf("image/png", "image/jpeg"), content.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
        assertTrue(content.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        // single() also asserts that the camera registered above is the one and only extra intent
        // offered.
        val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
        val photo = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertTrue(photo.toString().startsWith("content://asia.paywise.app.files/camera/photo-"))
        assertFalse(File(activity.cacheDir, "camera/old.jpg").exists())

        // An OK result with no data means the camera was used, so the answer is the photo URI. The
        // second identical result must not call back again, hence answers.single().
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null)
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null)
        assertEquals(listOf(photo), answers.single()!!.toList())

        chrome.onShowFileChooser(activity.webView, callback, params(".pdf"))
        val other = shadowOf(activity).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("*/*", other.type)
        // Opening a chooser while one is still pending answers the earlier callback with null,
        // which is answers[1].
        chrome.onShowFileChooser(activity.webView, callback, params())
        assertNull(answers[1])
        // A fresh FileChooserCallback on the same activity that receives CANCELED answers the
        // pending callback with null.
        FileChooserCallback(activity).onActivityResult(ActivityResult(Activity.RESULT_CANCELED, null))
        assertEquals(3, answers.size)
        assertNull(answers[2])

        // Several picked files come back as ClipData only.
        val picked = listOf(Uri.parse("content://docs/1"), Uri.parse("content://docs/2"))
        // ShadowFileChooserParams yields null when the intent has no data, so both answers holding
        // both URIs shows the app reads the ClipData itself.
        val clip = Intent().apply { clipData = ClipData.newRawUri(null, picked[0]).apply { addItem(ClipData.Item(picked[1])) } }
        chrome.onShowFileChooser(activity.webView, callback, params(multiple = true))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, clip)
        // The second answer goes through a new FileChooserCallback after filePathCallback is set
        // by hand, so both result paths must give the same list.
        activity.filePathCallback = callback
        FileChooserCallback(activity).onActivityResult(ActivityResult(Activity.RESULT_OK, clip))
        assertEquals(listOf(picked, picked), answers.drop(3).map { it?.toList() })
    }

    @Test
    fun backWalksHistoryThenFinishes() {
        val activity = launch().get()
        // With history, back steps the WebView back once and the activity stays. Without history,
        // the same press finishes it.
        shadowOf(activity.webView).setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(activity.webView).setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
