/*
 * Suspends only to invoke the callback; no database work happens here.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

internal suspend fun resetFavouriteVodResult(
    onDbOperation: () -> Unit,
) {
    onDbOperation.invoke()
}
