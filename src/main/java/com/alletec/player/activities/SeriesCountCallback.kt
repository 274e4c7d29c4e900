/*
 * Third step of the switch chain: it keeps the live count, receives the VOD count, then counts
 * series and passes all three to PlaylistSwitchCallback.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkcore.PurpleSDK

class SeriesCountCallback(
    val liveCount: Long,
    val activity: PlaylistActivity
) : (Long) -> Unit {
    override fun invoke(vodCount: Long) {
        val playlistSwitchCallback = PlaylistSwitchCallback(
            liveCount,
            vodCount,
            activity
        )
        PurpleSDK.getDb().series().searchAndSortCount { playlistSwitchCallback(it) }
    }

}
