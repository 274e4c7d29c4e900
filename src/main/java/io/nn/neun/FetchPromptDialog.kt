/*
 * A fluent builder collects a title and two actions. show then builds and displays a platform
 * AlertDialog: its positive button runs the fetch action and its negative button the skip action.
 * Anything left unset defaults to an empty title or a do-nothing action, and the setters may be
 * called in any order before show.
 */
package io.nn.neun

import android.app.Activity
import android.app.AlertDialog
import com.example.purpleiptv.R

/**
 * Asks whether to fetch one category (its label is the title) or skip it. It cannot be cancelled,
 * so one of the two actions always runs.
 */
class FetchPromptDialog {
    class Builder {
        private var title: String = ""
        private var skipAction: () -> Unit = {}
        private var fetchAction: () -> Unit = {}

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setOnSkip(action: () -> Unit): Builder {
            skipAction = action
            return this
        }

        fun setOnFetch(action: () -> Unit): Builder {
            fetchAction = action
            return this
        }

        /**
         * The button lambdas read the action fields only when pressed, so a setter called after
         * show still changes what runs. The title, by contrast, is fixed at show.
         */
        fun show(activity: Activity): AlertDialog =
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(R.string.fetch) { _, _ -> fetchAction() }
                .setNegativeButton(R.string.skip) { _, _ -> skipAction() }
                .show()
    }
}
