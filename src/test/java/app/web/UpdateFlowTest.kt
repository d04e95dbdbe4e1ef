/*
 * Runs the update flow end to end under Robolectric against the update server, which serves a 40
 * 000-byte file. launch builds MainActivity and then settles: it waits for UpdateManager's
 * executor queue and idles the main looper, so each check sees the finished update check and the
 * dialog it posted. Helpers read the latest dialog, click its buttons, fetch the notification with
 * id 4201 and create cached APKs named by release code in the cache's updates folder. tearDown
 * stops the server after each test.
 */
package app.web

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import asia.paywise.app.MainActivity
import asia.paywise.app.Updater
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import updateserver.UpdateServer

@RunWith(RobolectricTestRunner::class)
class UpdateFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A 40 000-byte file of a repeating byte pattern, compared byte for byte after a download.
     */
    private val served = File(app.filesDir, "paywise.apk").apply { writeBytes(ByteArray(40_000) { it.toByte() }) }
    private val updates = File(app.cacheDir, "updates")
    private val installer get() = app.packageManager.packageInstaller

    @After
    fun tearDown() {
        UpdateServer.stop()
    }

    private fun launch(intent: Intent? = null) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { settle() }

    private fun settle() {
        // Lets queued checks finish before the looper runs what they posted, with a 10 s limit.
        UpdateManager.executor.submit {}.get(10, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A check that ends after its activity was recreated away shows and records nothing on the dead one. */
    private fun destroyedBeforeCheckEnds() {
        val gate = CountDownLatch(1)
        // The gate holds the executor, so this activity's update check stays queued until the
        // activity is destroyed.
        UpdateManager.executor.execute { gate.await() }
        val dead = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy().get()
        gate.countDown()
        settle()
        val release = Release(12, "1.1.0", 11, "", "")
        // Running the check and the runnable against the destroyed activity must show no dialog.
        UpdateTask(dead, release, true).run()
        ActivityTaskRunnable(dead, release, 1).run()
        assertNull(dialog())
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?
    private fun message() = dialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
    private fun click(which: Int) = dialog()!!.getButton(which).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
    private fun progress() = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(4201)
    /**
     * Each cached file holds its release code as text, and the folder is created first.
     */
    private fun cached(vararg codes: Int) = codes.map { File(updates.apply { mkdirs() }, "PAYWISE-$it.apk").apply { writeText("$it") } }

    @Test
    fun checkPromptsOnceADayAndForcesWhenRequired() {
        UpdateServer.start(served, 12, "1.1.0", 0)
        destroyedBeforeCheckEnds()
        launch()
        assertEquals("Version 1.1.0 is available. Update now?", message())
        // The optional prompt can be cancelled and shows a negative button.
        assertTrue(shadowOf(dialog()).isCancelable)
        assertEquals(View.VISIBLE, dialog()!!.getButton(BUTTON_NEGATIVE).visibility)
        launch()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // The launch within the day added no dialog; moving the stored time back one day and 1 ms
        // makes the next launch prompt again.
        app.getSharedPreferences("update", 0).edit().putLong("shown_12", System.currentTimeMillis() - 86_400_001).commit()
        launch()
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        // With 11 as the last value the same release becomes required: not cancellable and without
        // a negative button.
        UpdateServer.start(served, 12, "1.1.0", 11)
        launch()
        assertEquals("Version 1.1.0 is required to keep using the app.", message())
        assertFalse(shadowOf(dialog()).isCancelable)
        assertEquals(View.GONE, dialog()!!.getButton(BUTTON_NEGATIVE).visibility)
    }

    @Test
    fun checkOffersNothingWithoutServerOrNewerReleaseAndReadyApkGetsInstallDialog() {
        // Neither the launch with no server nor the one offered code 10 shows a dialog.
        launch()
        UpdateServer.start(served, 10, "1.0.9", 0)
        launch()
        assertNull(dialog())
        // A cached APK for code 12 turns the same offer into a ready-to-install dialog.
        cached(12)
        UpdateServer.start(served, 12, "1.1.0", 0)
        launch()
        assertEquals("Version 1.1.0 has been downloaded and is ready to install.", message())
    }

    @Test
    fun downloadKeepsVerifiedApkAndOffersInstall() {
        UpdateServer.start(served, 12, "1.1.0", 0)
        val controller = launch()
        val gate = CountDownLatch(1)
        // Holding the executor keeps the download pending, so the state during it can be checked.
        UpdateManager.executor.execute { gate.await() }
        dialog()!!.getButton(BUTTON_POSITIVE).performClick()
        click(BUTTON_POSITIVE) // the second tap starts no second download
        // A single toast across both taps confirms the second tap started nothing.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("Downloading the update", ShadowToast.getTextOfLatestToast())
        assertEquals("Downloading update 1.1.0", progress().extras.getString(Notification.EXTRA_TITLE))
        gate.countDown()
        settle()
        // Only the kept APK remains, with the served bytes exactly, and no side file is left.
        assertEquals(listOf("PAYWISE-12.apk"), updates.list()!!.toList())
        assertTrue(served.readBytes().contentEquals(File(updates, "PAYWISE-12.apk").readBytes()))
        assertEquals("Version 1.1.0 has been downloaded and is ready to install.", message())
        // Id 4201 now holds the notification whose intent reopens MainActivity; delivering it with
        // install permission granted creates one install session.
        val open = shadowOf(progress().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        controller.newIntent(open)
        assertEquals(1, installer.allSessions.size)
    }

    @Test
    fun badHashOrFailedDownloadKeepsNoFile() {
        UpdateServer.start(served, 12, "1.1.0", 0)
        // The served bytes change after the server started, and the test expects the
        // damaged-update message and no kept file.
        served.writeBytes(byteArrayOf(1, 2, 3))
        launch()
        click(BUTTON_POSITIVE)
        settle()
        assertEquals("The downloaded update was damaged and has been deleted.", ShadowToast.getTextOfLatestToast())
        assertEquals(0, updates.list()!!.size)
        assertNull(progress())
        UpdateServer.start(served, 13, "1.2.0", 0)
        launch()
        // Stopping the server after the prompt is shown makes the download fail.
        UpdateServer.stop()
        click(BUTTON_POSITIVE)
        settle()
        assertEquals("The update could not be downloaded.", ShadowToast.getTextOfLatestToast())
        assertEquals(0, updates.list()!!.size)
        assertNull(progress())
    }

    @Test
    fun installAsksPermissionThenCommitsNewestApkToInstallStatus() {
        cached(12)
        // Older entries are folders, so installing any but the newest fails before the commit.
        listOf(11, 13).forEach { File(updates, "PAYWISE-$it.apk").apply { mkdir(); setLastModified(1000L * it) } }
        // Without install permission, the positive button opens the unknown-sources settings page
        // for this package.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val controller = launch(Intent(app, MainActivity::class.java).putExtra("asia.paywise.app.INSTALL_UPDATE", true))
        click(BUTTON_POSITIVE)
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:asia.paywise.app", settings.dataString)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Resuming after the grant continues the install and commits one session.
        controller.pause().resume()
        val session = installer.allSessions.single()
        assertEquals("asia.paywise.app", session.appPackageName)
        // FLAG_NO_CREATE returns only an existing status PendingIntent, keyed by the session id,
        // and !! fails the test when there is none.
        val status = PendingIntent.getBroadcast(app, session.sessionId, Intent(app, Updater.InstallStatus::class.java)
            .setPackage(app.packageName), PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)!!
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // A pending-user-action status has to start the confirmation intent it carries.
        status.send(app, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
            .putExtra(Intent.EXTRA_INTENT, confirm))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(confirm.action, shadowOf(app).nextStartedActivity.action)
        status.send(app, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("The update could not be installed.", ShadowToast.getTextOfLatestToast())
        // Recreating the activity starts no second session.
        controller.recreate()
        assertEquals(1, installer.allSessions.size)
    }

    @Test
    fun launchDeletesStaleApks() {
        // Codes 9 and 10 and the name without a number are removed, while 11 and 12 stay.
        cached(9, 10, 11, 12)
        File(updates, "PAYWISE-x.apk").writeText("x")
        launch()
        assertEquals(listOf("PAYWISE-11.apk", "PAYWISE-12.apk"), updates.list()!!.sorted())
    }
}
