/*
 * Stores a new parental password without asking for an old one. On save the new value must be
 * non-empty and must equal the confirmation, checked in that order, and the first failure is shown
 * in the error TextView. On success the value is stored under KEY_PARENTAL_CONTROL_PWD, the
 * parental lock in appData is cleared, and settingsChanged and screen number 4 are posted to the
 * activity's SettingViewModel. The file also holds showParentalError, which every parental
 * fragment uses for its messages.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.alletec.player.activities.ActivityViewModelLazy
import com.alletec.player.utils_base.BaseFragment
import com.example.purpleiptv.R
import io.nn.neun.AppPreferences
import io.nn.neun.PrefKey
import io.nn.neun.SettingViewModel

/**
 * Sets the parental password (KEY_PARENTAL_CONTROL_PWD): typed twice; then the parental options.
 */
class ParentalControl_SetPasswordFragment : BaseFragment() {
    private val viewModel: SettingViewModel by lazy { ActivityViewModelLazy(requireActivity(), null, null, null)() }
    private var newPassword: EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_parental_set_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        newPassword = view.findViewById(R.id.et_parental_new_pwd)
        val confirmPassword = view.findViewById<EditText>(R.id.et_parental_confirm_pwd)
        val error = view.findViewById<TextView>(R.id.txt_parental_error)
        view.findViewById<View>(R.id.btn_parental_save).setOnClickListener {
            // Read on each press. The empty check comes first, so an empty pair of fields reports
            // "empty" and never "mismatch".
            val password = newPassword!!.text.toString()
            when {
                password.isEmpty() -> showParentalError(error, R.string.parental_password_empty)
                password != confirmPassword.text.toString() -> showParentalError(error, R.string.parental_password_mismatch)
                else -> {
                    AppPreferences.put(PrefKey.KEY_PARENTAL_CONTROL_PWD, password)
                    // Saving also turns the parental lock in appData off, the same as a correct
                    // password does in the password fragment.
                    appData.setParentalLocked(false)
                    viewModel.settingsChanged.setOrPost(true)
                    viewModel.parentalControlScreen.setOrPost(4)
                }
            }
        }
    }

    fun requestFirstFocus() {
        newPassword?.requestFocus()
    }

    companion object {
        fun newInstance(): ParentalControl_SetPasswordFragment = ParentalControl_SetPasswordFragment()
    }
}

/**
 * Sets the text from a string resource ID and makes the view visible. Nothing in these fragments
 * hides it again, so a message stays on screen until another one replaces it or the view is
 * rebuilt.
 */
internal fun showParentalError(error: TextView, message: Int) {
    error.setText(message)
    error.visibility = View.VISIBLE
}
