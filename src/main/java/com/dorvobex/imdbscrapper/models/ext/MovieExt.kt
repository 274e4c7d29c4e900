/*
 * Turns an OMDb movie into a store record, and turns that record into JSON with Gson.
 */
package com.dorvobex.imdbscrapper.models.ext

import com.dorvobex.imdbscrapper.models.MovieCreateRequest
import com.dorvobex.imdbscrapper.models.OMDBMovie
import com.google.gson.Gson

/** The title store record for an OMDb movie. */
fun OMDBMovie.toMovieCreateRequest(): MovieCreateRequest {
    // id stays null; OMDb's imdbRating and imdbID fill rating and imdbId.
    return MovieCreateRequest(
        title = title,
        year = year,
        imdbId = imdbID,
        rating = imdbRating,
        genre = genre,
        plot = plot,
        poster = poster
    )
}

/** The JSON body of a create or update call. */
fun MovieCreateRequest.toCreateMovieRequestBody(): String {
    // Null fields, such as the unset id, are left out of the JSON by Gson's default.
    return Gson().toJson(this)
}
