/*
 * Hosts a single WebView screen. onCreate wires the views, intro and spinner controllers, WebView
 * settings and cookies, network, back and notification handling, then loads a first page unless
 * the WebView restored its own history. The fields marked internal and @JvmField can be reached by
 * other classes in the module that are given this activity. A page's file pick flows through
 * filePathCallback and fileChooserLauncher, which return the chosen URIs once and then clear both
 * fields. Update installs start from onCreate, onNewIntent or onResume through UpdateManager, and
 * cookies are flushed to storage in onStop.
 */
package asia.paywise.app

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.messaging.FirebaseMessaging
import app.tasks.SpinnerController
import app.web.AppLinks
import app.web.DownloadHandler
import app.web.HexFormatLambda
import app.web.IntroController
import app.web.ListenerRegistry
import app.web.MainActivityToggleLambda
import app.web.MainWebChromeClient
import app.web.MainWebViewClient
import app.web.NetworkAvailableCallback
import app.web.NotificationChannels
import app.web.UpdateManager

class MainActivity : AppCompatActivity() {

    /**
     * This class only ever clears this callback. fileChooserLauncher answers it once and nulls it,
     * and a result that arrives with no callback pending is ignored.
     */
    @JvmField
    internal var filePathCallback: ValueCallback<Array<Uri>>? = null
    internal lateinit var introController: IntroController
    // Spinner and success message overlay.
    internal lateinit var spinnerController: SpinnerController
    /**
     * Fallback URI for a chooser result whose Intent has neither data nor ClipData. It is cleared
     * after every result, whether or not it was used.
     */
    @JvmField
    internal var pendingUri: Uri? = null
    /**
     * Held only when registration succeeded, so onDestroy unregisters only a callback that was
     * actually registered.
     */
    private var networkCallback: NetworkAvailableCallback? = null
    @JvmField
    internal var lastPath: String? = null
    @JvmField
    internal var loadFailed = false
    /**
     * These lateinit views are assigned at the start of onCreate. Reading any of them before that
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var webView: WebView
    internal lateinit var refreshLayout: SwipeRefreshLayout
    internal lateinit var progressBar: ProgressBar
    internal lateinit var overlayView: View

    /**
     * The launcher is registered as a field initializer because registerForActivityResult must run
     * before the activity reaches STARTED.
     */
    @JvmField
    internal val fileChooserLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val callback = filePathCallback ?: return@registerForActivityResult
            // The field is cleared before the callback is delivered, so a second result cannot
            // answer the same WebView callback twice.
            filePathCallback = null
            // parseResult returns null when the returned Intent carries no data. Several picked
            // files then come as its ClipData; else the URI stored in pendingUri before launch is
            // used. Both only on RESULT_OK: a cancelled result yields null.
            val uris = WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data)
                ?: result.data?.clipData?.takeIf { result.resultCode == RESULT_OK }
                    ?.let { clip -> Array(clip.itemCount) { clip.getItemAt(it).uri } }
                ?: pendingUri?.takeIf { result.resultCode == RESULT_OK }?.let { arrayOf(it) }
            // The pending URI is dropped on every path, including a cancel, so a stale URI cannot
            // fill a later pick.
            pendingUri = null
            callback.onReceiveValue(uris)
        }

    /**
     * The result is ignored. Whether notifications may be posted is decided by the grant alone.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        // A condition that is always false lets the splash dismiss at the first frame.
        // installSplashScreen must run before super.onCreate.
        installSplashScreen().setKeepOnScreenCondition { false }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        webView = findViewById(R.id.webview)
        refreshLayout = findViewById(R.id.refresh_layout)
        progressBar = findViewById(R.id.progress_bar)
        overlayView = findViewById(R.id.overlay_view)

        // The controller receives a MainActivityToggleLambda bound to this activity and its
        // introBars method.
        introController = IntroController(
            findViewById(R.id.intro_view),
            findViewById(R.id.intro_blue),
            findViewById(R.id.intro_dim),
            findViewById(R.id.intro_bars),
            findViewById(R.id.intro_message),
            MainActivityToggleLambda(1, MainActivity::class.java, this, "introBars", "introBars(Z)V")
        )
        spinnerController = SpinnerController(
            root = findViewById(R.id.splash_spinner_view),
            ring = findViewById<SpinnerRing>(R.id.splash_spinner_ring),
            message = findViewById<View>(R.id.success_message)
        )

        // Draw edge-to-edge behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Starts with the intro bars hidden: the light surface colour, with dark bar icons in
        // light mode.
        introBars(false)

        // Pad the content clear of the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only the top and bottom insets are applied. Side insets, such as a landscape
            // navigation bar, add no padding.
            v.updatePadding(
                top = systemBars.top,
                bottom = systemBars.bottom
            )
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }

        // File and content access stay off.
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.setAllowFileAccess(false)
        settings.setAllowContentAccess(false)
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        settings.setSupportMultipleWindows(false)
        settings.setGeolocationEnabled(false)
        // The default user agent is kept and an app marker is appended to it.
        settings.userAgentString = "${settings.userAgentString} PaywiseApp/1.0.9 (Android)"

        // paywise_device is a human-readable display name, not a stable identifier.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        // Max-Age 31536000 seconds is 365 days. Secure limits the cookie to HTTPS requests.
        cookieManager.setCookie("https://app.example", "paywise_app=1.0.9; Path=/; Max-Age=31536000; Secure; SameSite=Lax")
        // For example, manufacturer acme, model X100 and device name Living room phone give Acme
        // Living room phone (X100).
        val deviceName = buildString {
            val manufacturer = Build.MANUFACTURER.replaceFirstChar { it.uppercase() }
            val model = Build.MODEL.orEmpty()
            val globalDeviceName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                // DEVICE_NAME exists only from API 25. A blank name counts as absent, so the model
                // is used instead.
                Settings.Global.getString(contentResolver, Settings.Global.DEVICE_NAME)?.trim()?.takeIf { it.isNotEmpty() }
            } else {
                null
            }
            // Without a device name, customName is the model itself. The check at the end then
            // fails, so the model is not appended twice.
            val customName = globalDeviceName ?: model
            append(
                if (customName.startsWith(manufacturer, ignoreCase = true)) {
                    customName
                } else {
                    "$manufacturer $customName"
                }
            )
            if (model.isNotEmpty() && !customName.startsWith(model, ignoreCase = true)) append(" ($model)")
        }.take(100)
        // Uri.encode escapes spaces, semicolons and similar characters, so the device name cannot
        // break the cookie's attributes.
        cookieManager.setCookie(
            "https://app.example",
            "paywise_device=${Uri.encode(deviceName)}; Path=/; Max-Age=31536000; Secure; SameSite=Lax"
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.settings.safeBrowsingEnabled = false
        }

        webView.webViewClient = MainWebViewClient(this)
        webView.webChromeClient = MainWebChromeClient(this)
        webView.setDownloadListener(DownloadHandler(this))

        refreshLayout.setColorSchemeColors(getColor(R.color.brand_primary))
        // The pull-to-refresh gesture triggers only while the page is scrolled to the top.
        // Otherwise the pull scrolls the page.
        refreshLayout.setOnChildScrollUpCallback { _, _ -> webView.scrollY > 0 }
        refreshLayout.setOnRefreshListener {
            webView.reload()
        }

        findViewById<Button>(R.id.btn_reload).setOnClickListener {
            // Hides the error overlay and shows the WebView again before reloading, so the reload
            // result is visible.
            overlayView.visibility = View.GONE
            webView.visibility = View.VISIBLE
            webView.reload()
        }

        // Register for default network changes.
        val callback = NetworkAvailableCallback(this)
        // Any exception here leaves networkCallback null, and onDestroy then skips unregistering.
        try {
            val connectivityManager = getSystemService(ConnectivityManager::class.java)
            connectivityManager?.registerDefaultNetworkCallback(callback)
            networkCallback = callback
        } catch (_: Exception) { }

        // Tied to this activity's lifecycle, so the dispatcher removes the callback when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, ListenerRegistry(this))

        NotificationChannels.createChannels(this)

        // Request the FCM token early.
        try {
            // On success the token is handed to HexFormatLambda(0). A failed task reaches no
            // listener and is not reported.
            FirebaseMessaging.getInstance().token.addOnSuccessListener { HexFormatLambda(0).invoke(it) }
        } catch (_: IllegalStateException) {
            // Firebase not configured; skip.
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33. It is requested on each
        // create while it is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // On recreation the WebView restores its own history. The intro and the first load run
        // on a fresh start, or when no page had been committed to restore, opening the intent's
        // link or else the login page.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            introController.show(null)
            webView.loadUrl(AppLinks.getUrlFromIntent(intent) ?: "https://app.example/login")
        }

        // Delete cached APKs whose version code is 10 or lower or cannot be read from the name.
        val updatesDir = UpdateManager.getUpdatesDir(this)
        // listFiles returns null when the directory is missing, and then nothing runs. After the
        // prefix is removed, a file named 11.apk gives 11 and is kept, 10.apk is deleted, and a
        // name that is not a number is deleted.
        updatesDir.listFiles()?.forEach { file ->
            val name = file.name.removePrefix("PAYWISE-").substringBefore('.')
            val versionCode = name.toIntOrNull()
            if (versionCode == null || versionCode <= 10) file.delete()
        }

        // Check for an update off the main thread.
        val updatePrefs = getSharedPreferences("update", MODE_PRIVATE)
        // The preferences are fetched on the calling thread first, and the check then runs on
        // UpdateManager's executor.
        UpdateManager.executor.execute { UpdateManager.checkForUpdate(this, updatePrefs) }

        if (intent?.getBooleanExtra("asia.paywise.app.INSTALL_UPDATE", false) == true) {
            // The extra is removed before installing, so this intent's flag is used only once.
            intent.removeExtra("asia.paywise.app.INSTALL_UPDATE")
            UpdateManager.installLatestApk(this)
        }
    }

    override fun onDestroy() {
        networkCallback?.let {
            // The callback is unregistered before super.onDestroy, while the system service is
            // still reachable.
            getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(it)
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A link in the new intent loads in the existing WebView. An intent without a link leaves
        // the current page as it is.
        AppLinks.getUrlFromIntent(intent)?.let { webView.loadUrl(it) }
        if (intent.getBooleanExtra("asia.paywise.app.INSTALL_UPDATE", false)) {
            intent.removeExtra("asia.paywise.app.INSTALL_UPDATE")
            UpdateManager.installLatestApk(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (UpdateManager.installRequested) {
            // The flag is reset before installing, so each request starts at most one install.
            UpdateManager.installRequested = false
            UpdateManager.installLatestApk(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The WebView history is stored in the same bundle that onCreate passes to restoreState.
        webView.saveState(outState)
    }

    override fun onStop() {
        super.onStop()
        // Writes cookies to persistent storage whenever the activity leaves the foreground.
        CookieManager.getInstance().flush()
    }

    // Bar icons are dark only in light mode while the intro bars are hidden.
    fun introBars(visible: Boolean) {
        // In dark mode isDark is true, so both light-appearance flags are false whether the intro
        // bars are shown or not.
        val isDark = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        // The root background follows the intro state, dark surface when visible and light surface
        // when hidden, regardless of the night mode.
        val overlayColor = getColor(if (visible) R.color.app_main_surface_dark else R.color.app_main_surface_light)
        findViewById<View>(R.id.root_layout).setBackgroundColor(overlayColor)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.isAppearanceLightStatusBars = !visible && !isDark
        controller.isAppearanceLightNavigationBars = !visible && !isDark
    }

    fun openExternalLink(uri: Uri) {
        val intent = when {
            // A parse failure on an intent: link gives null, which is handled like a link with no
            // handler.
            uri.scheme == "intent" -> {
                try {
                    Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME).apply {
                        // Only let the link resolve to BROWSABLE targets.
                        addCategory(Intent.CATEGORY_BROWSABLE)
                        // Drop component and selector so a link cannot name a specific Activity.
                        setComponent(null)
                        setSelector(null)
                    }
                } catch (_: Exception) { null }
            }
            else -> Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
        }
        try {
            // A null intent is routed into the same toast path as an unresolved one.
            if (intent == null) throw ActivityNotFoundException()
            startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(this, R.string.no_app_available, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Matching is by exact string, so /login/ matches neither set. Every entry of guestOnlyPaths
     * also appears in publicPaths.
     */
    internal companion object {
        @JvmField
        val guestOnlyPaths: Set<String> = setOf("/login", "/two-factor", "/register")
        @JvmField
        val publicPaths: Set<String> = setOf(
            "/", "/login", "/register", "/two-factor",
            "/forgot-password", "/verify-email", "/confirm-password"
        )
    }
}
