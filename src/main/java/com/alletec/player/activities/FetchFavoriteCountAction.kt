/*
 * Takes the total channel count and asks the Purple SDK database for the favourite live-TV count;
 * PopulateCategoriesCallback then receives both counts.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkcore.PurpleSDK

internal class FetchFavoriteCountAction(private val activity: ChannelDetailActivity) : (Long) -> Unit {
    override fun invoke(count: Long) {
        PurpleSDK.db.liveTv().getTotalFavouriteLiveTvCount(PopulateCategoriesCallback(activity, count))
    }
}
