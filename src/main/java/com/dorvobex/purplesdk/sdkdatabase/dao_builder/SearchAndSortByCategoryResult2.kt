/*
 * Delivers the given VodModel list directly to the callback; no filtering or database access takes
 * place.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel

internal suspend fun searchAndSortByCategoryResult2(
    onDbOperation: (List<VodModel>) -> Unit,
    result: List<VodModel>,
) {
    onDbOperation.invoke(result)
}
