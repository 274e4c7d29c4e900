/*
 * Writes debug lines to Logcat under the caller's tag through android.util.Log.
 */
package io.nn.neun

import android.util.Log

/**
 * The app's debug log.
 */
object AppLogger {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
