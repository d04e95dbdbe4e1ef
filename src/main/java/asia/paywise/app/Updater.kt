/*
 * Holds the broadcast receiver that an install session reports its status to.
 */
package asia.paywise.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.util.Log
import android.widget.Toast

object Updater {

    /**
     * Receives the status of an install session: starts the confirmation the installer asks for,
     * and tells the user when the install failed.
     */
    class InstallStatus : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing status extra is read as STATUS_FAILURE, so such an intent shows the
            // failure toast.
            when (val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
                PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                    @Suppress("DEPRECATION")
                    val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
                    // NEW_TASK is needed because the receiver's context is not an activity.
                    context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                // Success needs no message.
                PackageInstaller.STATUS_SUCCESS -> Unit
                else -> {
                    Log.w("Updater", "Install failed ($status): ${intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)}")
                    Toast.makeText(context, R.string.update_install_failed, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
