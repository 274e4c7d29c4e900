/*
 * Builds the path of a folder under the app's own storage.
 */
package io.nn.neun

import android.content.Context
import java.io.File

/**
 * Folders the app writes to: a folder under the app's external files (the internal files when
 * there is no external storage), created when missing.
 */
object StorageUtils {
    @JvmStatic
    fun getFolderPath(context: Context, folder: String): String {
        val base = context.getExternalFilesDir(null) ?: context.filesDir
        val dir = File(base, folder)
        // mkdirs returns false for a folder that already exists; the result is ignored and the
        // path is returned either way.
        dir.mkdirs()
        return dir.absolutePath
    }
}
