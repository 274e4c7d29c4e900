/*
 * The file is streamed in 8 KB chunks on its own thread, while percentage updates are posted to
 * the dialog's bar on the UI thread. A volatile flag that the dialog sets stops the loop between
 * chunks. The constructor shows the dialog, so it must run on the UI thread.
 */
package io.nn.neun

import android.app.Activity
import android.app.AlertDialog
import android.widget.ProgressBar
import com.example.purpleiptv.R
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import kotlin.concurrent.thread

/**
 * Downloads an update APK while a dialog shows the progress. The download starts at once, into
 * target (or "update.apk" in the app's download folder); onDone gets the file, or null when the
 * download failed, on the download thread. A non-forced update can be cancelled, which calls
 * onCancel. progress is where the bar starts; cancelable lets back/outside dismiss the dialog.
 */
class ApkDownloader(
    private val activity: Activity,
    private val url: String?,
    private val force: Boolean,
    private val target: File?,
    progress: Int,
    cancelable: Boolean,
    private val onCancel: () -> Unit,
    private val onDone: (File?) -> Unit
) {
    private val progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
        max = 100
        this.progress = progress
    }

    /**
     * cancel writes it on the UI thread and the download loop reads it on every turn; Volatile
     * makes the write visible to the download thread.
     */
    @Volatile
    private var cancelled = false

    private val dialog: AlertDialog = AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.downloading_update))
        .setView(progressBar)
        .setCancelable(cancelable)
        .setOnCancelListener { cancel() }
        .apply {
            // A forced update gets no cancel button, but if cancelable is true, back or an outside
            // touch still reaches cancel through the cancel listener.
            if (!force) setNegativeButton(activity.getString(R.string.cancel)) { _, _ -> cancel() }
        }
        .show()

    init {
        // Fields are set up in declaration order before init runs, so progressBar and dialog exist
        // before download touches them.
        thread(name = "apk-download") { download() }
    }

    /**
     * onCancel runs at once on the UI thread; the download stops at its next chunk, and onDone is
     * then skipped.
     */
    private fun cancel() {
        cancelled = true
        onCancel()
    }

    private fun download() {
        val file = target ?: File(
            StorageUtils.getFolderPath(activity, "/" + activity.getString(R.string.download_folder)),
            "update.apk"
        )
        val result = try {
            // A null url becomes "", which Request.Builder rejects by throwing; the catch below
            // turns that into a null result.
            OkHttpClient().newCall(Request.Builder().url(url ?: "").build()).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) {
                    null
                } else {
                    file.parentFile?.mkdirs()
                    // contentLength is -1 when the server sends no length, and then the bar is
                    // never moved.
                    val total = body.contentLength()
                    var read = 0L
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (!cancelled) {
                                val count = input.read(buffer)
                                if (count < 0) break
                                output.write(buffer, 0, count)
                                read += count
                                // The product is computed as a Long so large files do not
                                // overflow: 4,096,000 of 8,192,000 bytes gives 409,600,000 /
                                // 8,192,000 = 50.
                                if (total > 0) activity.runOnUiThread { progressBar.progress = (read * 100 / total).toInt() }
                            }
                        }
                    }
                    // A download stopped by cancel gives null rather than the file.
                    if (cancelled) null else file
                }
            }
        } catch (e: Exception) {
            null
        }
        // After a cancel the dialog may already be gone, so it is only dismissed while it is still
        // showing.
        activity.runOnUiThread { if (dialog.isShowing) dialog.dismiss() }
        // An HTTP error, a missing body and any exception all reach onDone as null. After a
        // cancel, onDone is not called at all.
        if (!cancelled) onDone(result)
    }
}
