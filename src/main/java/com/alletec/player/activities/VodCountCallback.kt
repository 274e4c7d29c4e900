/*
 * Second step of the switch chain: it receives the live channel count, counts VOD items and passes
 * both to SeriesCountCallback.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkcore.PurpleSDK

class VodCountCallback(
    val activity: PlaylistActivity
) : (Long) -> Unit {
    override fun invoke(liveCount: Long) {
        val seriesCountCallback = SeriesCountCallback(
            liveCount,
            activity
        )
        PurpleSDK.getDb().vod().searchAndSortCount { seriesCountCallback(it) }
    }
}
