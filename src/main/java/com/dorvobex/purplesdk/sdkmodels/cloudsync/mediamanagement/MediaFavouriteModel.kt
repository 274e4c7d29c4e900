package com.dorvobex.purplesdk.sdkmodels.cloudsync.mediamanagement

/**
 * One favourite of the cloud favourites list. The fields are those of CloudMediaFavouriteModel,
 * which stores it locally.
 */
data class MediaFavouriteModel(
    var _id: String = "",
    var content_id: String? = null,
    var content_type: String? = null,
    var content_url: String? = null,
    var episode: String? = null,
    var favorite_id: String? = null,
    var imdb: String? = null,
    var profile_id: String? = null,
    var season: String? = null,
    var tmdb: String? = null
)
