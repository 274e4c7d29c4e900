/*
 * Two helpers that turn failures into values: a bad date pattern gives null and an unknown package
 * gives false.
 */
package io.nn.neun

import android.content.Context
import android.content.pm.PackageManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SystemUtils {
    /** The time in the pattern, or null for a pattern SimpleDateFormat refuses. */
    fun formatDate(time: Long, pattern: String): String? =
        try {
            // Uses the device's default locale for month and day names and the default time zone.
            SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
        } catch (e: IllegalArgumentException) {
            null
        }

    fun isPackageInstalled(context: Context, packageName: String): Boolean =
        try {
            // Throws NameNotFoundException for a package it cannot find.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
}
