/*
 * Mirrors a cloud favourites reply into the cloud media favourite table and, when resetLocal is
 * set, rebuilds the local favourites from the same list. MediaFavouriteMapper.toEntity converts
 * each item before the insert. DataSuccessNotifier gets the original body on the main thread.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkmodels.cloudsync.mediamanagement.MediaFavouriteModel
import io.nn.neun.MediaFavouriteMapper

internal suspend fun PMediaMCloudPlaylistRequest.syncFavouritesToDb(
    body: Any?,
    resetLocal: Boolean
) {
    if (body is List<*>) {
        // The table is cleared before the contents are checked. So an empty list also empties it.
        psDatabase.cloudMediaFavouriteDao().deleteTable()
        // Only the first element's type is checked before the whole list is cast.
        if (body.isNullOrEmpty().not() && body.firstOrNull() is MediaFavouriteModel) {
            val filteredList =
                body as List<MediaFavouriteModel>
            psDatabase.cloudMediaFavouriteDao().insertList(filteredList.map {
                MediaFavouriteMapper.toEntity(
                    it
                )
            })
            // resetAndSetLocalDBFavourite gets the reply models, not the mapped entities, and runs
            // only after the cloud table insert.
            if (resetLocal) {
                resetAndSetLocalDBFavourite(filteredList)
            }
        } else {
            // With resetLocal, an empty or unrecognised list also resets the local favourites.
            if (resetLocal) {
                resetAndSetLocalDBFavourite(emptyList())
            }
        }
    }
    // Runs for every body, including non-list ones that left the database untouched.
    launchOnMain(DataSuccessNotifier(this, body, null))
}
