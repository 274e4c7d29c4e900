package com.dorvobex.imdbscrapper.models

import com.google.gson.annotations.SerializedName

/**
 * A series found in the title store, with the episodes stored under it. It is also the body that
 * creates a series, where id and episodes are left out.
 */
data class SearchSeriesModel(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("imdb_id")
    var imdbId: String? = null,
    @SerializedName("rating")
    var rating: String? = null,
    @SerializedName("episodes")
    var episodes: List<EpisodeCreateRequest>? = null
)
