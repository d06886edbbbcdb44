/*
 * Implements PermissionCallbacks by putting runtime permission requests and the write-settings
 * grant behind an optional rationale dialog. Runtime requests go straight to the host's permission
 * launcher unless the system says a rationale is due for any permission, in which case the dialog
 * must be accepted first. Results come back through callbacks stored on the host's launcher
 * holders, and each callback is set before its launch.
 */
package permissions

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment

class PermissionRequester : PermissionCallbacks {
    override fun requestPermissions(
        host: PermissionHost,
        permissions: List<String>,
        rationale: String,
        callback: (Boolean) -> Unit,
    ) {
        // The host must itself be an Activity here, unlike requestWriteSettings, which also
        // accepts a Fragment; any other host throws ClassCastException.
        val activity = host as Activity
        val shouldShowRationale = permissions.any { activity.shouldShowRequestPermissionRationale(it) }
        if (!shouldShowRationale) {
            // if shouldShowRequestPermissionRationale returns false, do this
            with(host.permissionLauncher) {
                // Reports success only if every requested permission was granted, and an empty
                // result map counts as granted.
                this.callback = { granted -> callback(granted.all { it.value }) }
                launcher.launch(permissions.toTypedArray())
            }
        } else {
            // if shouldShowRequestPermissionRationale returns true, do this
            showRationaleDialog(
                activity,
                title = "Permission Required",
                message = rationale,
            ) { accepted ->
                if (accepted) {
                    with(host.permissionLauncher) {
                        this.callback = { granted -> callback(granted.all { it.value }) }
                        launcher.launch(permissions.toTypedArray())
                    }
                } else {
                    callback(false)
                }
            }
        }
    }

    override fun requestWriteSettings(
        host: PermissionHost,
        rationale: String,
        callback: (Boolean) -> Unit,
    ) {
        val activity = if (host is Activity) host else (host as Fragment).requireActivity()
        // If the permission is already granted, the dialog is skipped and success is reported at
        // once.
        if (Settings.System.canWrite(activity)) {
            callback(true)
            return
        }
        showRationaleDialog(
            activity,
            title = "Permission Required",
            message = rationale,
        ) { accepted ->
            if (accepted) {
                val intent = Intent().apply {
                    action = Settings.ACTION_MANAGE_WRITE_SETTINGS
                    // creates a URI that points to the app's package in the device settings app
                    data = Uri.parse("package:${activity.baseContext.packageName}")
                }
                with(host.intentLauncher) {
                    // The settings screen returns no grant flag, so the permission is checked
                    // again when the user comes back.
                    this.callback = {
                        callback(Settings.System.canWrite(activity))
                    }
                    launcher.launch(intent)
                }
            } else {
                callback(false)
            }
        }
    }

    /**
     * Either button reports the choice once, but dismissing the dialog any other way calls back
     * nothing.
     */
    fun showRationaleDialog(
        activity: Activity,
        title: String,
        message: String,
        callback: (Boolean) -> Unit,
    ) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK") { _, _ -> callback(true) }
            .setNegativeButton("Cancel") { _, _ -> callback(false) }
            .create()
            .show()
    }

}
