/*
 * Builds the JSON body for adding many favourites at once to one profile.
 */
package com.dorvobex.purplesdk.sdkmodels.cloudsync.mediamanagement

/**
 * The JSON body of the bulk add-favourites call: one profile and its favourites.
 */
data class BulkFavouriteRequest(
    var profile_id: String? = null,
    var favorites: ArrayList<Favourite> = arrayListOf()
) {
    /**
     * Describes one favourite in the request.
     */
    data class Favourite(
        var content_type: String? = null,
        var content_id: String? = null,
        var content_url: String? = null
    )
}
