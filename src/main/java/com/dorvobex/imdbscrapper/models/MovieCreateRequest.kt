package com.dorvobex.imdbscrapper.models

import com.google.gson.annotations.SerializedName

/**
 * A record of the title store's "movies" table. It is sent to create or update a movie; search
 * answers carry the same fields plus the record's id.
 */
data class MovieCreateRequest(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("year")
    var year: String? = null,
    @SerializedName("imdb_id")
    var imdbId: String? = null,
    @SerializedName("rating")
    var rating: String? = null,
    @SerializedName("genre")
    var genre: String? = null,
    @SerializedName("plot")
    var plot: String? = null,
    @SerializedName("poster")
    var poster: String? = null
)
