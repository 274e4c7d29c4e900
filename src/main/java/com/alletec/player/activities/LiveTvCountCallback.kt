/*
 * First step of the count chain after a profile switch succeeds: it copies the SDK's current
 * connection into the session, then counts live channels and hands the total to VodCountCallback.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkcore.PurpleSDK

class LiveTvCountCallback(
    val activity: PlaylistActivity
) : (Int) -> Unit {
    /**
     * The switch result itself is not read.
     */
    override fun invoke(result: Int) {
        PurpleSDK.getConnection()?.let {
            activity.appSession().setConnection(it)
        }
        val vodCountCallback = VodCountCallback(activity)
        PurpleSDK.getDb().liveTv().searchAndSortCount { vodCountCallback(it) }
    }

}
