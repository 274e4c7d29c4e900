/*
 * Writes a new favourites count into the activity's category list and into its adapter's items,
 * then refreshes that one grid cell.
 */
package com.alletec.player.activities

import com.alletec.player.models.CustomModel

internal class FavoriteCountUpdater(
    private val activity: ChannelDetailActivity
) : (Long) -> Unit {
    override fun invoke(count: Long) {
        val categories = activity.categoryList ?: return
        // The Favorites row is found by its title; with no category list or no such row, nothing
        // is changed.
        val index = categories.indexOfFirst { (it as? CustomModel)?.title == "Favorites" }
        if (index == -1) return
        (activity.categoryList?.get(index) as? CustomModel)?.count = count.toString()
        with(activity.binding.categoryGrid) {
            (activity.adapter?.getItems()?.get(index) as? CustomModel)?.count = count.toString()
            // The same index is used for the adapter items as for categoryList, and the payload
            // lets the adapter rebind only part of the row.
            activity.adapter?.notifyItemChanged(index, 500)
        }
    }
}
