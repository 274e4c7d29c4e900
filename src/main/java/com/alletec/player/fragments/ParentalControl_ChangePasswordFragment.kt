/*
 * Lets the user replace the parental password after proving they know the current one. When save
 * is pressed, the checks run in a fixed order: the old password against the stored
 * KEY_PARENTAL_CONTROL_PWD, then a non-empty new password, then a new password equal to the
 * confirmation. The first check that fails shows its message in the shared error TextView and
 * stops the rest. On success the new value is stored, a toast is shown, and the SettingViewModel
 * shared with the activity gets settingsChanged and screen number 4.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.alletec.player.activities.ActivityViewModelLazy
import com.alletec.player.utils_base.BaseFragment
import com.example.purpleiptv.R
import io.nn.neun.AppPreferences
import io.nn.neun.PrefKey
import io.nn.neun.SettingViewModel

/**
 * Changes the parental password: the current one, then the new one twice; then the options.
 */
class ParentalControl_ChangePasswordFragment : BaseFragment() {
    /**
     * Fetched from the activity, so every parental fragment writes the same parentalControlScreen
     * and settingsChanged. It is lazy because requireActivity() throws before the fragment is
     * attached.
     */
    private val viewModel: SettingViewModel by lazy { ActivityViewModelLazy(requireActivity(), null, null, null)() }
    /**
     * Kept as a field, not a local, so requestFirstFocus() can reach it; it is null until
     * onViewCreated runs, and until then requestFirstFocus() does nothing.
     */
    private var oldPassword: EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_parental_change_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        oldPassword = view.findViewById(R.id.et_parental_old_pwd)
        val newPassword = view.findViewById<EditText>(R.id.et_parental_new_pwd)
        val confirmPassword = view.findViewById<EditText>(R.id.et_parental_confirm_pwd)
        val error = view.findViewById<TextView>(R.id.txt_parental_error)
        view.findViewById<View>(R.id.btn_parental_save).setOnClickListener {
            val password = newPassword.text.toString()
            when {
                // A plain text comparison with the stored value; when the old password is wrong
                // nothing else is checked, not even an empty new password.
                oldPassword!!.text.toString() != AppPreferences.getString(PrefKey.KEY_PARENTAL_CONTROL_PWD) ->
                    showParentalError(error, R.string.parental_password_wrong)
                password.isEmpty() -> showParentalError(error, R.string.parental_password_empty)
                password != confirmPassword.text.toString() -> showParentalError(error, R.string.parental_password_mismatch)
                else -> {
                    // The store write comes before both posts, so anything reacting to
                    // settingsChanged or the screen number already reads the new password.
                    AppPreferences.put(PrefKey.KEY_PARENTAL_CONTROL_PWD, password)
                    Toast.makeText(requireContext(), R.string.parental_password_saved, Toast.LENGTH_SHORT).show()
                    viewModel.settingsChanged.setOrPost(true)
                    viewModel.parentalControlScreen.setOrPost(4)
                }
            }
        }
    }

    fun requestFirstFocus() {
        oldPassword?.requestFocus()
    }

    companion object {
        fun newInstance(): ParentalControl_ChangePasswordFragment = ParentalControl_ChangePasswordFragment()
    }
}
