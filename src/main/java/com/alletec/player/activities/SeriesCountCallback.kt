package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkcore.PurpleSDK

/**
 * Holds the live count, receives the VOD count, and queries the series count. All three go to the
 * final step.
 */
class SeriesCountCallback(
    val totalLCount: Long,
    val activity: PlaylistActivity
) : (Long) -> Unit {
    override fun invoke(totalMCount: Long) {
        val playlistSwitchCallback = PlaylistSwitchCallback(
            totalLCount,
            totalMCount,
            activity
        )
        PurpleSDK.getDb().series().searchAndSortCount { playlistSwitchCallback(it) }
    }

}
