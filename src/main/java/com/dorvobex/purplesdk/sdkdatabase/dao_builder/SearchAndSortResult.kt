/*
 * Passes the given VodModel list straight to the callback; the function itself neither searches
 * nor sorts.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel

internal suspend fun searchAndSortResult(
    onDbOperation: (List<VodModel>) -> Unit,
    result: List<VodModel>,
) {
    onDbOperation.invoke(result)
}
