/*
 * Wraps an AlertDialog built around dialog_parental_control. The OK click is replaced after
 * show(), so the PIN check decides whether the dialog closes. Callers set the actions on the
 * Builder and then call show(), which returns a handle for cancelling later.
 */
package io.nn.neun

import android.app.Activity
import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.purpleiptv.R

/**
 * Asks for the parental PIN (KEY_PARENTAL_CONTROL_PWD) before a locked category or channel opens.
 * The right PIN closes the dialog and runs the success action; a wrong one says so and stays open;
 * cancelling runs the cancel action.
 */
class ParentalControlDialog private constructor(private val dialog: AlertDialog) {

    /**
     * AlertDialog.cancel fires the OnCancelListener, so the cancel action runs just as if the user
     * had cancelled.
     */
    fun cancel() = dialog.cancel()

    class Builder {
        // Both actions default to doing nothing, so either setter may be skipped; calling a setter
        // twice keeps the last action.
        private var cancelAction: () -> Unit = {}
        private var successAction: () -> Unit = {}

        fun setOnCancel(action: () -> Unit): Builder {
            cancelAction = action
            return this
        }

        fun setOnSuccess(action: () -> Unit): Builder {
            successAction = action
            return this
        }

        fun show(activity: Activity): ParentalControlDialog {
            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_parental_control, null)
            val pinView = view.findViewById<EditText>(R.id.et_parental_pin)
            val errorView = view.findViewById<TextView>(R.id.txt_parental_pin_error)
            val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.parental_pin_title)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel) { shown, _ -> shown.cancel() }
                .setOnCancelListener { cancelAction() }
                .show()
            // This is set after show() because getButton has no button before then. It replaces
            // the default handler, which would close the dialog even on a wrong PIN.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                if (pinView.text.toString() == AppPreferences.getString(PrefKey.KEY_PARENTAL_CONTROL_PWD)) {
                    // Uses dismiss, not cancel, so the cancel action does not run after a correct
                    // PIN.
                    dialog.dismiss()
                    successAction()
                } else {
                    // The error stays visible on later tries; only the field is cleared.
                    errorView.visibility = View.VISIBLE
                    pinView.setText("")
                }
            }
            return ParentalControlDialog(dialog)
        }
    }
}
