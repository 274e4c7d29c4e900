package com.dorvobex.purplesdk.sdkmodels

/**
 * A favourite in the form kept in the user data table (UserDataManageModel), as the add-favourite
 * call may return it.
 */
data class DataFavouriteModel(
    var contentId: String? = null,
    var contentType: String? = null,
    var contentUrl: String? = null,
    var episode: Int? = null,
    var favouriteId: String? = null,
    var imdbId: String? = null,
    var season: Int? = null,
    var tmdbId: String? = null,
    var profileId: String? = null,
    var playlistId: String? = null
)
