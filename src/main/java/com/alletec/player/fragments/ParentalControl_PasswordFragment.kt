/*
 * Guards the parental options with the stored password. Pressing submit compares the typed text
 * with KEY_PARENTAL_CONTROL_PWD. On a match the parental lock in appData is cleared and screen
 * number 4 is posted to the activity's SettingViewModel. Otherwise the wrong-password message is
 * shown and the lock stays as it was.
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
 * Asks for the parental password before the parental options; a wrong one is refused.
 */
class ParentalControl_PasswordFragment : BaseFragment() {
    /**
     * Shared with the activity, so the host sees the screen change; it is lazy because
     * requireActivity() fails before attach.
     */
    private val viewModel: SettingViewModel by lazy { ActivityViewModelLazy(requireActivity(), null, null, null)() }
    /**
     * Null until onViewCreated runs, so requestFirstFocus() does nothing before then.
     */
    private var password: EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_parental_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        password = view.findViewById(R.id.et_parental_pwd)
        val error = view.findViewById<TextView>(R.id.txt_parental_error)
        view.findViewById<View>(R.id.btn_parental_submit).setOnClickListener {
            // Exact, case-sensitive string equality, with the field read again on every press.
            if (password!!.text.toString() == AppPreferences.getString(PrefKey.KEY_PARENTAL_CONTROL_PWD)) {
                // The lock is cleared before the screen number is posted, so whatever reacts to
                // the post already sees it unlocked.
                appData.setParentalLocked(false)
                viewModel.parentalControlScreen.setOrPost(4)
            } else {
                showParentalError(error, R.string.parental_password_wrong)
            }
        }
    }

    fun requestFirstFocus() {
        password?.requestFocus()
    }

    companion object {
        fun newInstance(): ParentalControl_PasswordFragment = ParentalControl_PasswordFragment()
    }
}
