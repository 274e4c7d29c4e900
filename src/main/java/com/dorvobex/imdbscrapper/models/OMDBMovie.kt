package com.dorvobex.imdbscrapper.models

import com.google.gson.annotations.SerializedName

/**
 * An OMDb movie answer. The JSON names are OMDb's, the same as SearchOMDBModel's, so that model's
 * Gson form reads as this one.
 */
data class OMDBMovie(
    @SerializedName("Title")
    var title: String? = null,
    @SerializedName("Year")
    var year: String? = null,
    @SerializedName("Genre")
    var genre: String? = null,
    @SerializedName("Plot")
    var plot: String? = null,
    @SerializedName("Poster")
    var poster: String? = null,
    @SerializedName("imdbRating")
    var imdbRating: String? = null,
    @SerializedName("imdbID")
    var imdbID: String? = null
)
