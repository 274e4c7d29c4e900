package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import io.nn.neun.mn4

internal suspend fun PMediaMCloudPlaylistRequest.removeLocalFavouriteMark(
    params: mn4
) {
    // Forwards the params unchanged; nothing else happens here.
    removeLocalFavourite(params, "")
}
