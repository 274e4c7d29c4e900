/*
 * Two rows over the same three player names; each stores the chosen name under its own preference
 * key.
 */
package com.alletec.player.fragments

import android.widget.LinearLayout
import com.alletec.player.utils.Constants
import com.dorvobex.purplesdk.sdknums.PSPlayerType
import com.example.purpleiptv.R
import io.nn.neun.AppPreferences
import io.nn.neun.PrefKey

/**
 * The catch-up tab: the player for catch-up and for cloudshift.
 */
class GeneralSetting_CatchUpSettingFragment : GeneralSettingFragment() {
    override fun addOptions(options: LinearLayout) {
        val players = listOf(PSPlayerType.VLC.name, PSPlayerType.EXO.name, PSPlayerType.PURPLE.name)
        // The mobile layout defaults catch-up to EXO and other layouts to PURPLE; cloudshift
        // always defaults to Constants.DEFAULT_PLAYER.
        val catchupDefault = if (appData.isMobileLayout()) PSPlayerType.EXO.name else PSPlayerType.PURPLE.name
        // The stored name is mapped back to its position. A name not in the list gives -1, which
        // addOption shows as VLC.
        addOption(options, R.string.player_for_catchup, players,
            players.indexOf(AppPreferences.getString(PrefKey.KEY_SETTINGS_PLAYER_FOR_CATCHUP, catchupDefault))) {
            AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_CATCHUP, players[it])
        }
        addOption(options, R.string.player_for_cloudshift, players,
            players.indexOf(AppPreferences.getString(PrefKey.KEY_SETTINGS_PLAYER_FOR_CLOUDSHIFT, Constants.DEFAULT_PLAYER))) {
            AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_CLOUDSHIFT, players[it])
        }
    }

    companion object {
        fun newInstance(): GeneralSetting_CatchUpSettingFragment = GeneralSetting_CatchUpSettingFragment()
    }
}
