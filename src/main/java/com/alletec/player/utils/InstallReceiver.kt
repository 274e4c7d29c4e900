/*
 * Handles the result broadcast of a PackageInstaller session. A pending-user-action status carries
 * the system's confirmation Intent in EXTRA_INTENT, and this receiver starts it. Every other
 * status, success or failure, is only logged together with its message.
 */
package com.alletec.player.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import io.nn.neun.AppLogger

/**
 * Receives the status of an APK install session. When the system asks the user to confirm, it
 * opens the confirmation screen it was handed.
 */
class InstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing status reads as STATUS_FAILURE, so it falls through to the logging branch.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            @Suppress("DEPRECATION")
            val confirmIntent = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
            // A receiver's context is not an activity, so the started Intent needs
            // FLAG_ACTIVITY_NEW_TASK; when the extra is null, both this line and the next are
            // skipped.
            confirmIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            confirmIntent?.let { context.startActivity(it) }
        } else {
            AppLogger.d("InstallReceiver", "install status $status: " + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE))
        }
    }
}
