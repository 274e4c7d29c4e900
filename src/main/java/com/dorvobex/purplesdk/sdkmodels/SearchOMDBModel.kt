package com.dorvobex.purplesdk.sdkmodels

import com.google.gson.annotations.SerializedName

/**
 * An OMDb title lookup. The JSON names are OMDb's, so the Gson form of this model can be read
 * again as an OMDb response.
 */
data class SearchOMDBModel(
    @SerializedName("Title")
    var title: String? = null,
    @SerializedName("Year")
    var year: String? = null,
    @SerializedName("Released")
    var released: String? = null,
    @SerializedName("Runtime")
    var runtime: String? = null,
    @SerializedName("Genre")
    var genre: String? = null,
    @SerializedName("Director")
    var director: String? = null,
    @SerializedName("Actors")
    var actors: String? = null,
    @SerializedName("Plot")
    var plot: String? = null,
    @SerializedName("Poster")
    var poster: String? = null,
    @SerializedName("imdbRating")
    var imdbRating: String? = null,
    @SerializedName("imdbID")
    var imdbID: String? = null,
    @SerializedName("Type")
    var type: String? = null,
    @SerializedName("Season")
    var season: String? = null,
    @SerializedName("Episode")
    var episode: String? = null,
    @SerializedName("seriesID")
    var seriesID: String? = null,
    @SerializedName("Response")
    var response: String? = null
)
