/*
 * Stores one favourite row through favouriteDao, then runs setLocalFavourite with the params. The
 * order ensures setLocalFavourite starts only after the insert has returned.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkmodels.entity_models.CloudMediaFavouriteModel
import io.nn.neun.MNRequestParams

internal suspend fun PMediaMCloudPlaylistRequest.saveLocalFavourite(
    favourite: Any,
    params: MNRequestParams
) {
    // Anything but a CloudMediaFavouriteModel throws ClassCastException before anything is
    // inserted.
    psDatabase.favouriteDao().insertFavourite(favourite as CloudMediaFavouriteModel)
    setLocalFavourite(params)
}
