/*
 * Passes a DataFavouriteModel on to setDataUserFavourite; AddFavToCloudListener calls this from
 * dbScope.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkmodels.DataFavouriteModel

/**
 * Update SDK Data favourite content
 * */
internal suspend fun PMediaMCloudPlaylistRequest.setDataFavourite(
    favourite: DataFavouriteModel
) {
    setDataUserFavourite(favourite)
}
