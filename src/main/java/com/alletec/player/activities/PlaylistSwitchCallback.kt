/*
 * Last step of the switch chain. Given the live, VOD and series counts of the new profile, it
 * clears the switch-playlist flag and routes the user. If all three counts are zero or below, the
 * fetch-data screen opens with its jump-to-dashboard flag set. Otherwise the dashboard opens
 * directly; for example, counts 0, 0 and 5 go straight there.
 */
package com.alletec.player.activities

import com.alletec.player.models.FetchDataModel
import io.nn.neun.AppPreferences
import io.nn.neun.PrefKey
import io.nn.neun.startDashboardActivity
import io.nn.neun.startFetchDataActivity

class PlaylistSwitchCallback(
    val liveCount: Long,
    val vodCount: Long,
    val activity: PlaylistActivity
) : (Long) -> Unit {
    override fun invoke(seriesCount: Long) {
        AppPreferences.put(PrefKey.KEY_SWITCH_PLAYLIST, false)
        // Nothing stored yet for this playlist: fetch the data first
        if (liveCount <= 0 && vodCount <= 0 && seriesCount <= 0) {
            val fetchDataModel = FetchDataModel()
            fetchDataModel.fromMain = true
            fetchDataModel.fromSetting = false
            fetchDataModel.jumpToDashboard = true
            activity.startFetchDataActivity(
                fetchDataModel,
                true
            )
        } else {
            activity.startDashboardActivity(true)
        }
    }

}
