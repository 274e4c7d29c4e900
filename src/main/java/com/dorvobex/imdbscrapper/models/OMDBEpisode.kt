package com.dorvobex.imdbscrapper.models

import com.google.gson.annotations.SerializedName

/**
 * An OMDb episode answer. The JSON names are OMDb's, the same as SearchOMDBModel's, so that
 * model's Gson form reads as this one.
 */
data class OMDBEpisode(
    @SerializedName("Title")
    var title: String? = null,
    @SerializedName("Released")
    var released: String? = null,
    @SerializedName("Season")
    var season: String? = null,
    @SerializedName("Episode")
    var episode: String? = null,
    @SerializedName("Plot")
    var plot: String? = null,
    @SerializedName("imdbRating")
    var imdbRating: String? = null,
    @SerializedName("imdbID")
    var imdbID: String? = null
)
