/*
 * One row whose labels are display strings, while the stored values are the parallel codes in
 * formats; a stored code not in formats shows as the first label.
 */
package com.alletec.player.fragments

import android.widget.LinearLayout
import com.example.purpleiptv.R
import io.nn.neun.AppPreferences
import io.nn.neun.PrefKey

/**
 * The other-settings tab (TV layout): the live TV stream format.
 */
class GeneralSetting_OtherSettingFragment : GeneralSettingFragment() {
    override fun addOptions(options: LinearLayout) {
        val formats = listOf("ts", "m3u8")
        addOption(options, R.string.player_stream_format_live_tv,
            listOf(getString(R.string.stream_format_ts), getString(R.string.stream_format_m3u8)),
            formats.indexOf(AppPreferences.getString(PrefKey.KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV, "ts"))) {
            // Stores the code, not the label text, at the chosen position.
            AppPreferences.put(PrefKey.KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV, formats[it])
        }
    }

    companion object {
        fun newInstance(): GeneralSetting_OtherSettingFragment = GeneralSetting_OtherSettingFragment()
    }
}
