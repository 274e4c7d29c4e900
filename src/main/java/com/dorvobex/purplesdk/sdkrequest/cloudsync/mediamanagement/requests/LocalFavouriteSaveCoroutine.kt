package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkmodels.entity_models.CloudMediaFavouriteModel
import io.nn.neun.MNRequestParams

internal suspend fun PMediaMCloudPlaylistRequest.LocalFavouriteSaveCoroutine(
    playlistModel: Any,
    callback: MNRequestParams
) {
    // Anything but a CloudMediaFavouriteModel throws ClassCastException before anything is
    // inserted.
    psDatabase.favouriteDao().insertFavourite(playlistModel as CloudMediaFavouriteModel)
    setLocalFavourite(callback)
}
