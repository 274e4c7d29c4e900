/*
 * Delivers the supplied VodModel list to the callback unchanged; no grouping by genre is done
 * here.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel

internal suspend fun vodGenreGroupResult(
    onDbOperation: (List<VodModel>) -> Unit,
    result: List<VodModel>,
) {
    onDbOperation.invoke(result)
}
