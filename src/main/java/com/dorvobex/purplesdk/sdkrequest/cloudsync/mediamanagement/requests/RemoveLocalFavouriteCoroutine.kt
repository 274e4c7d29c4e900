package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import io.nn.neun.mn4

internal suspend fun PMediaMCloudPlaylistRequest.RemoveLocalFavouriteCoroutine(
    callback: mn4
) {
    // Forwards the callback unchanged; nothing else happens here.
    removeLocalFavourite(callback, "")
}
