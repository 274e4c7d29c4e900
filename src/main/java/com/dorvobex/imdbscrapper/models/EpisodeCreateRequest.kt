package com.dorvobex.imdbscrapper.models

import com.google.gson.annotations.SerializedName

/**
 * A record of the title store's "episodes" table, kept under its series by seriesId. It is sent
 * to create or update an episode; a series search answer lists them with their ids.
 */
data class EpisodeCreateRequest(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("series_id")
    var seriesId: Int? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("season")
    var season: String? = null,
    @SerializedName("episode")
    var episode: String? = null,
    @SerializedName("imdb_id")
    var imdbId: String? = null,
    @SerializedName("rating")
    var rating: String? = null,
    @SerializedName("released")
    var released: String? = null,
    @SerializedName("plot")
    var plot: String? = null
)
