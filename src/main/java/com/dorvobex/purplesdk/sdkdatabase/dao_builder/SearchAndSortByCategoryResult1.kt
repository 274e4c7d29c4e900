/*
 * Forwards a caller-supplied VodModel list to the callback as is; the function runs no query
 * itself.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel

internal suspend fun searchAndSortByCategoryResult1(
    onDbOperation: (List<VodModel>) -> Unit,
    result: List<VodModel>,
) {
    onDbOperation.invoke(result)
}
