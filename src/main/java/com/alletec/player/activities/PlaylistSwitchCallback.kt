package com.alletec.player.activities

import com.alletec.player.models.FetchDataModel
import io.nn.neun.AppPreferences
import io.nn.neun.PreferenceKey
import io.nn.neun.startDashboardActivity
import io.nn.neun.startFetchDataActivity

/**
 * Last step of the count chain. It chooses the fetch screen or the dashboard.
 */
class PlaylistSwitchCallback(
    val totalLCount: Long,
    val totalMCount: Long,
    val activity: PlaylistActivity
) : (Long) -> Unit {
    override fun invoke(totalSCount: Long) {
        // Cleared on both paths, before any navigation.
        AppPreferences.put(PreferenceKey.KEY_SWITCH_PLAYLIST, false)
        // Nothing stored yet for this playlist: fetch the data first
        if (totalLCount <= 0 && totalMCount <= 0 && totalSCount <= 0) {
            val fetchDataModel = FetchDataModel()
            fetchDataModel.fromMain = true
            fetchDataModel.fromSetting = false
            fetchDataModel.jumpToDashboard = true
            activity.startFetchDataActivity(
                fetchDataModel,
                true
            )
        } else {
            // Any positive count skips fetching.
            activity.startDashboardActivity(true)
        }
    }

}
