/*
 * Suspends until removeLocalFavourite on the same playlist request returns for these params.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import io.nn.neun.MNRequestParams

internal suspend fun PMediaMCloudPlaylistRequest.removeLocalFavouriteMark(
    params: MNRequestParams
) {
    // Forwards the params unchanged; nothing else happens here.
    removeLocalFavourite(params, "")
}
