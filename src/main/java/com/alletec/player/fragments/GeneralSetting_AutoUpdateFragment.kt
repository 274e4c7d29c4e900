/*
 * Shows one message instead of choices, so it adds no addOption row and requestFirstFocus has
 * nothing to focus.
 */
package com.alletec.player.fragments

import android.widget.LinearLayout
import android.widget.TextView
import com.example.purpleiptv.R

/**
 * The auto-updates tab. No preference stores an automatic refresh, so it points at Refresh data.
 */
class GeneralSetting_AutoUpdateFragment : GeneralSettingFragment() {
    override fun addOptions(options: LinearLayout) {
        options.addView(TextView(requireContext()).apply { setText(R.string.auto_updates_message) })
    }

    companion object {
        fun newInstance(): GeneralSetting_AutoUpdateFragment = GeneralSetting_AutoUpdateFragment()
    }
}
