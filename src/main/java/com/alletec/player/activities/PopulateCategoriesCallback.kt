/*
 * Puts three summary rows at the top of the activity's category list, replaces the list with a
 * fresh ArrayList copy and shows it.
 */
package com.alletec.player.activities

import com.alletec.player.models.CustomModel

internal class PopulateCategoriesCallback(
    private val activity: ChannelDetailActivity,
    private val count: Long
) : (Long) -> Unit {
    override fun invoke(favoriteCount: Long) {
        activity.categoryList?.apply {
            // Each insert at index 0 pushes the earlier rows down, so the final order is All,
            // Favorites, Recently Added; a count of 120 shows Recently Added as 50.
            add(0, CustomModel("Recently Added", if (count > 50) "50" else count.toString()))
            add(0, CustomModel("Favorites", favoriteCount.toString()))
            add(0, CustomModel("All", count.toString()))
        }
        // If categoryList is null, the apply above is skipped and this line throws
        // NullPointerException.
        activity.categoryList = ArrayList(activity.categoryList!!)
        activity.showCategoryList(activity.categoryList!!)
    }
}
