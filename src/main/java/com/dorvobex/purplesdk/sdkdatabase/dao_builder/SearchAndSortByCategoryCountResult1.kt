/*
 * Passes an already computed count straight to the callback, unchanged.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

internal suspend fun searchAndSortByCategoryCountResult1(
    onDbOperation: (Long) -> Unit,
    result: Long,
) {
    onDbOperation.invoke(result)
}
