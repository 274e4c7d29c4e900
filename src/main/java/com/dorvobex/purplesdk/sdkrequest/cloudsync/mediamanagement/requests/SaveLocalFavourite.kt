package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkmodels.entity_models.CloudMediaFavouriteModel
import io.nn.neun.mn4

internal suspend fun PMediaMCloudPlaylistRequest.saveLocalFavourite(
    favourite: Any,
    params: mn4
) {
    // Anything but a CloudMediaFavouriteModel throws ClassCastException before anything is
    // inserted.
    psDatabase.favouriteDao().insertFavourite(favourite as CloudMediaFavouriteModel)
    setLocalFavourite(params)
}
