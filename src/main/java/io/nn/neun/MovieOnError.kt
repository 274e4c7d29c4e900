/*
 * Serves as the error callback of the movie search: whatever the error, it takes the same path as
 * a search with no matching title.
 */
package io.nn.neun

import com.dorvobex.imdbscrapper.PScrapper

/** A failed movie search goes on as a movie the store lacks: created from OMDb data or scraped. */
class MovieOnError(
    private val movieResponseOMDB: String?,
    private val apiCalling: ApiCalling,
    private val scrapIfNotAvailable: Boolean,
    private val movieName: String,
    private val movieImdbId: (String) -> Unit
) : (Int, String) -> Unit {
    override fun invoke(requestCode: Int, error: String) {
        // Same arguments as the no-match branch of MovieListResponse.
        PScrapper.findOrUploadMovieInnerScrapMovie(
            movieResponseOMDB,
            apiCalling,
            scrapIfNotAvailable,
            movieName,
            movieImdbId
        )
    }
}
