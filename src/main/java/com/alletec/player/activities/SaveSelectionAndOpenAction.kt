/*
 * Stores the chosen item's position in preferences, then opens that item's details with the
 * activity's category id.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkmodels.BaseModel
import io.nn.neun.AppPreferences
import io.nn.neun.Navigator
import io.nn.neun.PrefKey

class SaveSelectionAndOpenAction(
    private val index: Int,
    private val activity: MovieSeriesCategoryActivity,
    private val baseModel: BaseModel
) : () -> Unit {
    override fun invoke() {
        // The position is saved before navigation, so it is already stored when the details open.
        AppPreferences.put(PrefKey.KEY_LAST_SEL_MOVIE_OR_SERIES_POS, index)
        Navigator.openDetails(activity, baseModel, activity.categoryId)
    }
}
