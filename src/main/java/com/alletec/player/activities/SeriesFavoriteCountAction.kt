/*
 * Takes the series total, fetches the favourite count, then prepends summary entries and refreshes
 * the activity's categories.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.alletec.player.models.CustomModel
import kotlin.jvm.internal.Ref

class SeriesFavoriteCountAction(
    private val count: Ref.LongRef,
    private val favCount: Ref.LongRef,
    private val activity: MovieSeriesCategoryActivity
) : (Long) -> Unit {
    override fun invoke(value: Long) {
        count.element = value
        PurpleSDK.db.series().getFavoriteCount {
            favCount.element = it
            // Each add goes to index 0, so the final order is All, Favorites, Recently Added.
            // Recently Added is capped at 50, so a total of 120 shows "50".
            activity.categoryItems?.add(0, CustomModel("Recently Added", if (count.element > 50) "50" else count.element.toString()))
            activity.categoryItems?.add(0, CustomModel("Favorites", "${favCount.element}"))
            activity.categoryItems?.add(0, CustomModel("All", "${count.element}"))
            activity.updateCategories(activity.categoryItems!!)
        }
    }
}
