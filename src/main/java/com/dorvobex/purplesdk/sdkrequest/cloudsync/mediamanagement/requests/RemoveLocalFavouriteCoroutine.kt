package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import io.nn.neun.MNRequestParams

internal suspend fun PMediaMCloudPlaylistRequest.RemoveLocalFavouriteCoroutine(
    callback: MNRequestParams
) {
    // Forwards the callback unchanged; nothing else happens here.
    removeLocalFavourite(callback, "")
}
