/*
 * Buffer and decoder rows. The buffer is stored in milliseconds and mapped to a row index by tens
 * of seconds.
 */
package com.alletec.player.fragments

import android.widget.LinearLayout
import com.example.purpleiptv.R
import io.nn.neun.AppPreferences
import io.nn.neun.DecoderType
import io.nn.neun.PrefKey

/**
 * The playback tab: the buffer (10 to 50 seconds) and the decoder.
 */
class GeneralSetting_PlaybackSettingFragment : GeneralSettingFragment() {
    override fun addOptions(options: LinearLayout) {
        val buffers = listOf(R.string.buffer_10_sec, R.string.buffer_20_sec, R.string.buffer_30_sec, R.string.buffer_40_sec, R.string.buffer_50_sec)
            .map { getString(it) }
        // The index is stored/10000 - 1: 30000 gives 2, 55000 gives 4 by integer division, and
        // 5000 gives -1, which addOption shows as 10 seconds.
        addOption(options, R.string.player_buffer, buffers,
            AppPreferences.getInt(PrefKey.KEY_EXO_MAX_BUFFER_DURATION, 10000) / 10000 - 1) {
            // The inverse: index 2 stores 30000.
            AppPreferences.put(PrefKey.KEY_EXO_MAX_BUFFER_DURATION, (it + 1) * 10000)
        }
        val decoders = listOf(DecoderType.HARDWARE_DECODER, DecoderType.SOFTWARE_DECODER)
        // Matches the stored string against each decoder's nm; no match gives -1, shown as
        // hardware.
        addOption(options, R.string.player_decoder, listOf(getString(R.string.hardware_decoder), getString(R.string.software_decoder)),
            decoders.indexOfFirst { it.nm == AppPreferences.getString(PrefKey.KEY_APP_PLAYER_DECODER, DecoderType.HARDWARE_DECODER.nm) }) {
            AppPreferences.put(PrefKey.KEY_APP_PLAYER_DECODER, decoders[it].nm)
        }
    }

    companion object {
        fun newInstance(): GeneralSetting_PlaybackSettingFragment = GeneralSetting_PlaybackSettingFragment()
    }
}
