/*
 * Popup handler that saves the chosen sort option, clears the category selection, resets to the
 * first page and reloads the view model. Cancel only closes the popup.
 */
package com.alletec.player.activities

import com.example.purpleiptv.R.string as Strings
import io.nn.neun.AppPreferences
import io.nn.neun.PrefKey

class SortMenuSelectListener(
    private val menuList: ArrayList<String>,
    private val activity: MovieSeriesCategoryActivity
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        val selectedValue = menuList[position]
        if (selectedValue != activity.resources.getString(Strings.cancel)) {
            AppPreferences.put(PrefKey.KEY_APP_SORTING_FILTER, selectedValue)
            activity.clearCategorySelection()
            activity.reloadFirstPage()
            // The reload runs last, after the preference write and the page reset.
            activity.viewModel.load(
                activity.sortFilter,
                activity.categoryId,
                activity.searchQuery
            )
        }
        activity.popupWindow?.dismiss()
    }
}
