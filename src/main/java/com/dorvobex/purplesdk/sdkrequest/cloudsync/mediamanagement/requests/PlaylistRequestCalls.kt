/*
 * Top-level wrappers that pass the request first when running PMediaMCloudPlaylistRequest's
 * database steps. The bulk add and the delete both change the cloudMediaFavouriteDao rows first
 * and then update the stream favourite marks, always in that order. parentalControlListNotifier
 * only builds a ContentSuccessNotifier and does not run it.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkmodels.entity_models.CloudMediaFavouriteModel
import io.nn.neun.MNRequestParams
import kotlin.coroutines.Continuation

/*
 * The forms in which the listeners of this package call PMediaMCloudPlaylistRequest's database
 * steps: with the request as first argument.
 */

internal suspend fun saveLocalFavourite(request: PMediaMCloudPlaylistRequest, favourite: Any, params: MNRequestParams) =
    request.saveLocalFavourite(favourite, params)

internal suspend fun saveParentalHiddenControl(request: PMediaMCloudPlaylistRequest, control: Any) =
    request.saveParentalHiddenControl(control)

/** Keeps the added cloud favourites and marks their streams as favourites, then reports 13. */
internal suspend fun addBulkFavourites(request: PMediaMCloudPlaylistRequest, favourites: List<CloudMediaFavouriteModel>) {
    request.psDatabase.cloudMediaFavouriteDao().insertList(favourites)
    request.setBulkLocalFavourite(favourites)
}

/**
 * Drops the deleted cloud favourite and the favourite mark of its stream, then reports 14 with
 * returnedId, the delete call's reply (also passed as reply).
 */
@Suppress("UNUSED_PARAMETER")
internal suspend fun deleteFavourite(request: PMediaMCloudPlaylistRequest, favoriteId: String, returnedId: String, params: MNRequestParams, reply: Any?) {
    // The row is removed by favoriteId, but the stream mark is cleared by returnedId, so the two
    // ids can differ. reply is not read here.
    request.psDatabase.cloudMediaFavouriteDao().deleteFavourite(favoriteId)
    request.removeLocalFavourite(params, returnedId)
}

/** The notice that the parental-control list was replaced: 23 with the list. */
internal fun parentalControlListNotifier(request: PMediaMCloudPlaylistRequest, data: Any?, completion: Continuation<Any?>?): ContentSuccessNotifier =
    ContentSuccessNotifier(request, data, completion)
