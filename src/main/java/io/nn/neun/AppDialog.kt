/*
 * AppDialog.Builder collects texts and lambdas; show then builds and displays a platform
 * AlertDialog. It returns an AppDialog holding that dialog, so the caller can dismiss or cancel it
 * later. Several setters are other names that write the same field, so the last call wins.
 */
package io.nn.neun

import android.app.Activity
import android.app.AlertDialog

/**
 * The app's alert dialog: a title, a message, a positive and a negative button (a button with an
 * empty label is left out), an action when it is cancelled, and whether it may be cancelled.
 */
class AppDialog {
    /**
     * Null until Builder.show sets it, so on an AppDialog made by hand every call here does
     * nothing.
     */
    private var alertDialog: AlertDialog? = null

    val isShowing: Boolean
        get() = alertDialog?.isShowing == true

    fun dismissDialog() {
        alertDialog?.dismiss()
    }

    /**
     * Unlike dismissDialog, this runs the cancel action and then the dismiss action.
     */
    fun cancel() {
        alertDialog?.cancel()
    }

    class Builder {
        private var title: String = ""
        private var message: String = ""
        private var positiveText: String = ""
        /**
         * Every action starts as an empty lambda, so a callback that was never set does nothing.
         */
        private var positiveAction: () -> Unit = {}
        private var negativeText: String = ""
        private var negativeAction: () -> Unit = {}
        private var cancelAction: () -> Unit = {}
        /**
         * When true, back and an outside touch close the dialog and run cancelAction.
         */
        private var cancelable = true
        private var neutralText: String = ""
        private var neutralAction: () -> Unit = {}
        private var neutralVisible = false
        private var dismissAction: () -> Unit = {}

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setPositiveButton(text: String, action: () -> Unit): Builder {
            positiveText = text
            positiveAction = action
            return this
        }

        fun setNegativeButton(text: String, action: () -> Unit): Builder {
            negativeText = text
            negativeAction = action
            return this
        }

        fun setOnCancel(action: () -> Unit): Builder {
            cancelAction = action
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        /** A third button; it shows only while setNeutralVisible is true (its other names follow). */
        fun setNeutralButton(text: String, action: () -> Unit): Builder {
            neutralText = text
            neutralAction = action
            return this
        }

        fun setNeutralVisible(visible: Boolean): Builder {
            neutralVisible = visible
            return this
        }

        /**
         * setPopupEnabled, setPopupOptionEnabled and setCloseVisible all write the same visibility
         * flag.
         */
        fun setPopupEnabled(enabled: Boolean): Builder = setNeutralVisible(enabled)

        fun setPopupOptionEnabled(enabled: Boolean): Builder = setNeutralVisible(enabled)

        fun setCloseVisible(visible: Boolean): Builder = setNeutralVisible(visible)

        /** Runs when the dialog is cancelled (back key, outside touch). */
        fun setNegativeAction(action: () -> Unit): Builder = setOnCancel(action)

        /**
         * setOnCloseListener, setNegativeAction and setOnCancel share one slot, and none of them
         * changes the negative button's own action.
         */
        fun setOnCloseListener(action: () -> Unit): Builder = setOnCancel(action)

        /** Runs whenever the dialog goes away, after a button or a cancel. */
        fun setOnDismiss(action: () -> Unit): Builder {
            dismissAction = action
            return this
        }

        fun show(activity: Activity): AppDialog {
            // A button press runs its action and then dismissAction; back or an outside touch runs
            // cancelAction and then dismissAction.
            val builder = AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setOnCancelListener { cancelAction() }
                .setOnDismissListener { dismissAction() }
            if (positiveText.isNotEmpty()) {
                builder.setPositiveButton(positiveText) { _, _ -> positiveAction() }
            }
            if (negativeText.isNotEmpty()) {
                builder.setNegativeButton(negativeText) { _, _ -> negativeAction() }
            }
            if (neutralVisible) {
                // A visible neutral button with no label shows the platform's cancel text.
                builder.setNeutralButton(neutralText.ifEmpty { activity.getString(android.R.string.cancel) }) { _, _ -> neutralAction() }
            }
            // builder.show() needs a live activity on the UI thread, and the AppDialog returned is
            // the only handle for closing this dialog later.
            return AppDialog().also { it.alertDialog = builder.show() }
        }
    }
}

/*
 * The same dialog under the other names the screens use: X.Builder() is AppDialog.Builder().
 */

object CustomDialog {
    /**
     * The suppression allows a capitalised function, so the call reads like a constructor:
     * CustomDialog.Builder().
     */
    @Suppress("FunctionName")
    fun Builder() = AppDialog.Builder()
}

object ConfirmDialog {
    @Suppress("FunctionName")
    fun Builder() = AppDialog.Builder()
}

object AlertDialogBuilder {
    @Suppress("FunctionName")
    fun Builder() = AppDialog.Builder()
}
