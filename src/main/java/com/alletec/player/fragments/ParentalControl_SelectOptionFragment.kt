/*
 * Shows the two parental choices and reports the chosen one by posting a screen number to the
 * activity's SettingViewModel: 2 for the change-password button and 3 for lock categories. It
 * keeps no state except the first button, which it holds for focus.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alletec.player.activities.ActivityViewModelLazy
import com.alletec.player.utils_base.BaseFragment
import com.example.purpleiptv.R
import io.nn.neun.SettingViewModel

/**
 * The parental options: change the password, or lock categories.
 */
class ParentalControl_SelectOptionFragment : BaseFragment() {
    private val viewModel: SettingViewModel by lazy { ActivityViewModelLazy(requireActivity(), null, null, null)() }
    /**
     * Kept as a field so requestFirstFocus() can move focus to it; it is null before onViewCreated
     * runs.
     */
    private var changePassword: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_parental_select_option, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        changePassword = view.findViewById(R.id.btn_parental_change_password)
        changePassword!!.setOnClickListener { viewModel.parentalControlScreen.setOrPost(2) }
        view.findViewById<View>(R.id.btn_parental_lock_categories).setOnClickListener { viewModel.parentalControlScreen.setOrPost(3) }
    }

    /**
     * Safe to call at any time, because before the view exists the safe call skips the focus
     * request.
     */
    fun requestFirstFocus() {
        changePassword?.requestFocus()
    }

    companion object {
        fun newInstance(): ParentalControl_SelectOptionFragment = ParentalControl_SelectOptionFragment()
    }
}
