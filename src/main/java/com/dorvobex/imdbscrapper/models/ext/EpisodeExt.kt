/*
 * Turns an OMDb episode into a store record, and turns that record into JSON with Gson.
 */
package com.dorvobex.imdbscrapper.models.ext

import com.dorvobex.imdbscrapper.models.EpisodeCreateRequest
import com.dorvobex.imdbscrapper.models.OMDBEpisode
import com.google.gson.Gson

/** The title store record for an OMDb episode, kept under the series with this store id. */
fun OMDBEpisode.toEpisodeCreateRequest(seriesId: Int?): EpisodeCreateRequest {
    // id is left null. OMDb's imdbRating becomes rating and imdbID becomes imdbId; the other
    // fields keep their names.
    return EpisodeCreateRequest(
        seriesId = seriesId,
        title = title,
        season = season,
        episode = episode,
        imdbId = imdbID,
        rating = imdbRating,
        released = released,
        plot = plot
    )
}

/** The JSON body of a create or update call. */
fun EpisodeCreateRequest.toCreateEpisodeRequestBody(): String {
    // A new Gson instance on each call. By default Gson leaves out null fields, so an unset id is
    // not sent.
    return Gson().toJson(this)
}
