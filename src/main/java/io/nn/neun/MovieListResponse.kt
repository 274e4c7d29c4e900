/*
 * Runs as the callback that MovieSuccess feeds with parsed search records. The constructor values
 * are held only to be passed on to movieImdbId or PScrapper.
 */
package io.nn.neun

import com.dorvobex.imdbscrapper.PScrapper
import com.dorvobex.imdbscrapper.models.MovieCreateRequest
import com.dorvobex.imdbscrapper.models.OMDBMovie
import com.google.gson.Gson

/**
 * The movies the title store found for movieName. The one of that title gives its IMDb id, and is
 * updated from the OMDb answer when there is one; with none, the movie is created or scraped.
 */
class MovieListResponse(
    private val movieResponseOMDB: String?,
    private val apiCalling: ApiCalling,
    private val scrapIfNotAvailable: Boolean,
    private val movieName: String,
    private val movieImdbId: (String) -> Unit
) : (List<MovieCreateRequest>) -> Unit {
    override fun invoke(movies: List<MovieCreateRequest>) {
        // Matching is case-insensitive and covers the whole title: "the matrix" matches "The
        // Matrix" but "Matrix" does not. The first match in list order wins.
        val movie = movies.firstOrNull { it.title.equals(movieName, ignoreCase = true) }
        val imdbId = movie?.imdbId
        // A matched record without an imdbId is handled like no match.
        if (imdbId != null) {
            movieImdbId(imdbId)
            // When present, movieResponseOMDB is parsed into OMDBMovie and sent as an update of
            // the matched record by its id; when null, the record is left as found.
            if (movieResponseOMDB != null) {
                PScrapper.updateMovieResponse(
                    apiCalling,
                    movie.id.toString(),
                    Gson().fromJson(movieResponseOMDB, OMDBMovie::class.java)
                )
            }
        } else {
            PScrapper.findOrUploadMovieInnerScrapMovie(
                movieResponseOMDB,
                apiCalling,
                scrapIfNotAvailable,
                movieName,
                movieImdbId
            )
        }
    }
}
