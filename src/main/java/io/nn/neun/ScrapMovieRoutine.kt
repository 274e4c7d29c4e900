/*
 * start fetches the feature search page and stores its result items in PScrapper's shared
 * searchResults. It then picks the match for movieName. When an IMDb id comes out, it sends the
 * create call and then passes the id to movieImdbId.
 */
package io.nn.neun

import com.dorvobex.imdbscrapper.PScrapper
import com.dorvobex.imdbscrapper.models.MovieCreateRequest
import org.jsoup.Jsoup
import java.io.IOException
import java.net.URLEncoder

/**
 * Looks movieName up on IMDb's title search, stores the movie in the title store and hands back
 * its IMDb id. Blocking: run it off the main thread. An unreachable page ends it without a call.
 */
class ScrapMovieRoutine(
    private val movieName: String,
    private val movieImdbId: (String) -> Unit,
    private val apiCalling: ApiCalling
) {
    fun start() {
        val document = try {
            // The name is URL-encoded, so Alien Resurrection is sent as Alien+Resurrection.
            Jsoup.connect(
                SdkSettings.imdbUrl + "search/title/?title=" + URLEncoder.encode(movieName, "UTF-8") +
                    "&title_type=feature"
            ).get()
        } catch (e: IOException) {
            return
        }
        PScrapper.searchResults = document.select("li.ipc-metadata-list-summary-item")
        val (element, name, rating) =
            PScrapper.findContentElement(PScrapper.searchResults, movieName, PScrapper.startIndex)
        // If the matched element has no title id, start ends without a call.
        val imdbId = PScrapper.extractTitleId(element?.toString()) ?: return
        PScrapper.createMovieAPICall(
            apiCalling,
            MovieCreateRequest(title = name, imdbId = imdbId, rating = rating)
        )
        movieImdbId(imdbId)
    }
}
