/*
 * Forwards the supplied count, unchanged, to the callback; nothing is queried here.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

internal suspend fun searchAndSortByCategoryCountResult2(
    onDbOperation: (Long) -> Unit,
    result: Long,
) {
    onDbOperation.invoke(result)
}
