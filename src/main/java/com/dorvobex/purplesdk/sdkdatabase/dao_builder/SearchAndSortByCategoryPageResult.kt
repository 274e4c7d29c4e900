/*
 * Hands an already fetched page of VodModel rows to the callback, unchanged and without any query.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel

internal suspend fun searchAndSortByCategoryPageResult(
    onDbOperation: (List<VodModel>) -> Unit,
    result: List<VodModel>,
) {
    onDbOperation.invoke(result)
}
