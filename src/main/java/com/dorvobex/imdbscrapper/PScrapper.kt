/*
 * Looks up movies and series episodes on a remote search endpoint, then uploads parsed JSON
 * metadata, updates stored records, or starts a scraping routine. findOrUploadMovie and
 * findOrUploadEpisode are the entry points. Each builds one ApiCalling, sends a search keyed on a
 * JSON-escaped title, and passes the outcome to callback objects built from the same arguments.
 * Helpers such as findOrUploadMovieInnerScrapMovie take those arguments and choose between
 * uploading and scraping. Scraping runs on the IO dispatcher, while loadWebSeriesInWebView moves
 * to the main thread to build a WebView whose page talks back through a JavaScript bridge.
 */
package com.dorvobex.imdbscrapper

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView

import androidx.annotation.Keep

import com.google.gson.Gson
import com.dorvobex.imdbscrapper.ext.removeLeadingNumber
import com.dorvobex.imdbscrapper.models.MovieCreateRequest
import com.dorvobex.imdbscrapper.models.OMDBEpisode
import com.dorvobex.imdbscrapper.models.OMDBMovie
import com.dorvobex.imdbscrapper.models.SearchSeriesModel
import com.dorvobex.imdbscrapper.models.ext.toCreateEpisodeRequestBody
import com.dorvobex.imdbscrapper.models.ext.toCreateMovieRequestBody
import com.dorvobex.imdbscrapper.models.ext.toEpisodeCreateRequest
import com.dorvobex.imdbscrapper.models.ext.toMovieCreateRequest
import com.dorvobex.imdbscrapper.web.AdvancedWebView

import io.nn.neun.ApiCalling
import io.nn.neun.EpisodeUpdateError
import io.nn.neun.EpisodeUpdateSuccess
import io.nn.neun.JavascriptBridge
import io.nn.neun.MovieCreateError
import io.nn.neun.MovieCreateSuccess
import io.nn.neun.MovieListResponse
import io.nn.neun.MovieOnError
import io.nn.neun.MovieSuccess
import io.nn.neun.MovieUpdateError
import io.nn.neun.MovieUpdateSuccess
import io.nn.neun.OnError
import io.nn.neun.ScrapMovieRoutine
import io.nn.neun.ScrapSeriesRoutine
import io.nn.neun.SeriesListResponse
import io.nn.neun.SeriesScrapListener
import io.nn.neun.SeriesSuccess
import io.nn.neun.WebViewListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jsoup.nodes.Element
import org.jsoup.select.Elements

@Keep
object PScrapper {

    /**
     * Shared mutable state, so every caller sees the same values. Reading searchResults before
     * anything assigns it throws UninitializedPropertyAccessException. findContentElement takes
     * its own list and index parameters, which shadow these fields.
     */
    lateinit var searchResults: Elements
    var startIndex = 0
    var endIndex = -1

    /**
     * Strips a prefix of digits, a dot and one whitespace character, so "12. Foo" becomes "Foo"
     * and text without that prefix comes back unchanged. A null input becomes the string "null"
     * through toString(), not an empty string.
     */
    fun extractTitles(input: String?): String {
        val regex = Regex("^\\d+\\.\\s")
        return regex.replace(input.toString(), "")
    }

    /**
     * Walks searchResults recursively from startIndex, one element per call. It returns the first
     * element whose h3 title text, after removeLeadingNumber, equals contentName ignoring case.
     * The Triple holds the title link wrapper, the page's own spelling of the name and the rating
     * text. An element lacking the link wrapper or title gives a null name and is skipped. Each
     * skipped element adds a stack frame, so recursion depth grows with the list length.
     */
    fun findContentElement(
        searchResults: Elements,
        contentName: String,
        startIndex: Int
    ): Triple<Element?, String?, String?> {
        // Past the end with no match, it falls back to the whole element at index 0, not its link
        // wrapper as in the matched case, with an empty rating. For results [Foo, Bar] and
        // contentName "baz", indices 0 and 1 fail and index 2 lands here.
        if (startIndex >= searchResults.size) {
            try {
                return Triple(searchResults[0], contentName, "")
            } catch (e: Exception) {
                e.localizedMessage
                return Triple(null, contentName, "")
            }
        }

        val first = searchResults[startIndex].select("a.ipc-title-link-wrapper").first()
        val nameElement = first?.selectFirst("h3.ipc-title__text")
        val name = nameElement?.text()?.removeLeadingNumber()

        val ratingElement = first?.selectFirst("span.ipc-rating-star--rating")
        val rating = ratingElement?.text()?.removeLeadingNumber()

        // Example: contentName "bar" matches a title "Bar", and the returned name is "Bar", the
        // page's spelling.
        return if (name != null && name.equals(contentName, ignoreCase = true)) {
            Triple(first, name, rating)
        } else {
            findContentElement(searchResults, contentName, startIndex + 1)
        }
    }

    /**
     * Starts ScrapSeriesRoutine on an IO coroutine and returns at once. loadWebView is the
     * routine's callback for opening a URL with an optional series id.
     */
    private fun scrapSeries(
        seriesName: String,
        createSeries: Boolean,
        apiCalling: ApiCalling,
        loadWebView: (String, Int?) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            ScrapSeriesRoutine(seriesName, createSeries, apiCalling, loadWebView).start()
        }.start()
    }

    /**
     * Posts to the main looper because a WebView must be created and used on the UI thread, so
     * this method returns before the view exists.
     */
    fun loadWebSeriesInWebView(
        context: Activity,
        seasonNumber: String,
        episodeNumber: String,
        apiCalling: ApiCalling,
        finalWebUrl: String,
        episodeImdbId: (String) -> Unit,
        seriesId: Int?
    ) {
        Handler(Looper.getMainLooper()).post {
            val webView = AdvancedWebView(context)
            webView.setListener(context, WebViewListener(webView))
            // The bridge is registered as "AndroidInterface" before loadUrl so scripts in that
            // page can call it; it carries the season, episode, series id and the episodeImdbId
            // callback.
            webView.addJavascriptInterface(
                JavascriptBridge(
                    context,
                    apiCalling,
                    seriesId,
                    seasonNumber,
                    episodeNumber,
                    episodeImdbId
                ), "AndroidInterface"
            )
            webView.setMixedContentAllowed(false)
            webView.setDesktopMode(true)
            webView.settings.allowFileAccess = false
           webView.loadUrl(finalWebUrl)
            webView.setPadding(0, 0, 0, 0)
            webView.setInitialScale(1)
            webView.settings.loadWithOverviewMode = false
            webView.settings.javaScriptEnabled = true
            webView.settings.builtInZoomControls = false
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, true);
        }
    }
    /**
     * Returns the id group from a path like "/title/tt123/", giving "tt123", and uses only the
     * first match. Without the trailing slash, or with a null input (turned into "null"), nothing
     * matches and the result is null.
     */
    fun extractTitleId(input: String?): String? {
        val regex = Regex("/title/(tt\\d+)/")
        val matchResult = regex.find(input.toString())
        return matchResult?.groupValues?.get(1)
    }

    /**
     * Continues a movie search. When JSON metadata is present, it is parsed with Gson into
     * OMDBMovie and posted as a new movie. Otherwise a scrape starts only when scrapIfNotAvailable
     * is true. With no JSON and the flag false nothing happens, and movieImdbId is never invoked
     * here.
     */
    fun findOrUploadMovieInnerScrapMovie(
        movieResponseOMDB: String?,
        apiCalling: ApiCalling,
        scrapIfNotAvailable: Boolean,
        movieName: String,
        movieImdbId: (String) -> Unit
    ) {
        if (movieResponseOMDB != null) {
            val movieResponseAsModel =
                Gson().fromJson(movieResponseOMDB, OMDBMovie::class.java)
            createMovieAPICall(
                apiCalling,
                movieResponseAsModel.toMovieCreateRequest()
            )
        } else {
            if (scrapIfNotAvailable) {
                scrapMovie(movieName, apiCalling, movieImdbId)
            }

        }
    }

    /**
     * Posts a movie creation request; request code 11111 is the same one the search calls use.
     */
    fun createMovieAPICall(apiCalling: ApiCalling, movieCreateRequest: MovieCreateRequest) {
        apiCalling.callApi(
            requestCode = 11111,
            "https://api.nocodebackend.com/create/movies?Instance=YOUR_INSTANCE_ID",
            requestBody = movieCreateRequest.toCreateMovieRequestBody(),
            MovieCreateSuccess,
            MovieCreateError
        )
    }

    /**
     * Converts the episode metadata into a create-style body carrying seriesId. It sends that body
     * to the update URL for episodeId, which goes into the path as given.
     */
    fun updateEpisodeResponse(
        apiCalling: ApiCalling,
        episodeId: String,
        seriesId: Int?,
        episodeResponse: OMDBEpisode
    ) {
        val episodeCreateBody =
            episodeResponse.toEpisodeCreateRequest(seriesId)
        apiCalling.callApi(
            requestCode = 22222,
            "https://api.nocodebackend.com/update/episodes/$episodeId?Instance=YOUR_INSTANCE_ID",
            requestBody = episodeCreateBody.toCreateEpisodeRequestBody(),
            EpisodeUpdateSuccess,
            EpisodeUpdateError
        )
    }

    /**
     * Updates an existing movie with the same body shape used for creation; request code 22222 is
     * shared with updateEpisodeResponse.
     */
    fun updateMovieResponse(
        apiCalling: ApiCalling,
        movieId: String,
        movieResponse: OMDBMovie
    ) {
        val movieCreateBody =
            movieResponse.toMovieCreateRequest()
        apiCalling.callApi(
            requestCode = 22222,
            "https://api.nocodebackend.com/update/movies/$movieId?Instance=YOUR_INSTANCE_ID",
            requestBody = movieCreateBody.toCreateMovieRequestBody(),
            MovieUpdateSuccess,
            MovieUpdateError
        )
    }

    /**
     * Does nothing unless scrapIfNotAvailable is true. SeriesScrapListener is passed as
     * scrapSeries' loadWebView function, carrying activity, season, episode, the found model and
     * the id callback.
     */
    fun findOrUploadEpisodeInnerScrapSeries(
        scrapIfNotAvailable: Boolean,
        seriesName: String,
        apiCalling: ApiCalling,
        activity: Activity,
        seasonNumber: String,
        episodeNumber: String,
        episodeImdbId: (String) -> Unit,
        createSeries: Boolean,
        model: SearchSeriesModel?
    ) {
        if (scrapIfNotAvailable) {
            scrapSeries(
                seriesName,
                createSeries,
                apiCalling,
                SeriesScrapListener(
                    activity,
                    seasonNumber,
                    episodeNumber,
                    apiCalling,
                    episodeImdbId,
                    model
                )
            )
        }
    }

    /**
     * Entry point for episodes: it searches stored series by title with a fresh ApiCalling. Only
     * the success path gets episodeName and episodeResponseOMDB, while the error path gets just
     * the scrape-related arguments.
     */
    fun findOrUploadEpisode(
        context: Activity,
        seriesName: String,
        episodeName: String?,
        seasonNumber: String,
        episodeNumber: String,
        scrapIfNotAvailable: Boolean,
        episodeResponseOMDB: String?,
        episodeImdbId: (String) -> Unit
    ) {
        val apiCalling = ApiCalling()
        val seriesCallBack =
            SeriesListResponse(
                apiCalling,
                episodeName,
                seasonNumber,
                episodeNumber,
                scrapIfNotAvailable,
                seriesName,
                context,
                episodeImdbId,
                episodeResponseOMDB
            )
        val seriesOnErrorCallback =
            OnError(
                scrapIfNotAvailable,
                seriesName,
                apiCalling,
                context,
                seasonNumber,
                episodeNumber,
                episodeImdbId
            )
        // Gson.toJson quotes and escapes the name, so a title such as Say "Hi" still yields a
        // valid JSON body.
        apiCalling.callApi(
            requestCode = 11111,
            "https://api.nocodebackend.com/search/series?Instance=YOUR_INSTANCE_ID",
            requestBody = "{ \"title\" : ${Gson().toJson(seriesName)} }",
            SeriesSuccess(seriesCallBack),
            seriesOnErrorCallback
        )
    }

    /**
     * Same pattern for movies. Both the success and error handlers are built from the identical
     * argument set, so both branches hold the metadata JSON and the scrape flag.
     */
    fun findOrUploadMovie(
        movieName: String,
        scrapIfNotAvailable: Boolean,
        movieResponseOMDB: String?,
        movieImdbId: (String) -> Unit
    ) {
        val apiCalling = ApiCalling()
        val movieCallBack =
            MovieListResponse(
                movieResponseOMDB,
                apiCalling,
                scrapIfNotAvailable,
                movieName,
                movieImdbId
            )
        val movieOnErrorCallback =
            MovieOnError(
                movieResponseOMDB,
                apiCalling,
                scrapIfNotAvailable,
                movieName,
                movieImdbId
            )
        apiCalling.callApi(
            requestCode = 11111,
            "https://api.nocodebackend.com/search/movies?Instance=YOUR_INSTANCE_ID",
            requestBody = "{ \"title\" : ${Gson().toJson(movieName)} }",
            MovieSuccess(movieCallBack),
            movieOnErrorCallback
        )
    }

    /**
     * Reached here only from findOrUploadMovieInnerScrapMovie. It runs ScrapMovieRoutine on an IO
     * coroutine and returns without waiting.
     */
    private fun scrapMovie(
        movieName: String,
        apiCalling: ApiCalling,
        movieImdbId: (String) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            ScrapMovieRoutine(movieName, movieImdbId, apiCalling).start()
        }.start()
    }
}
