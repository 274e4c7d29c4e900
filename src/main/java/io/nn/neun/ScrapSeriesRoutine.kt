/*
 * start fetches the TV-series search page, stores its result items in PScrapper's shared
 * searchResults, and picks the match for seriesName. It builds that title's page URL from the IMDb
 * id. With createSeries, the create reply's id goes to loadWebView, and a failed create passes
 * null. Without createSeries, loadWebView gets null directly.
 */
package io.nn.neun

import com.dorvobex.imdbscrapper.PScrapper
import com.dorvobex.imdbscrapper.models.SearchSeriesModel
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.jsoup.Jsoup
import java.io.IOException
import java.net.URLEncoder

/**
 * Looks seriesName up on IMDb's title search and hands the series' IMDb page to loadWebView. With
 * createSeries the series is first stored in the title store and its new store id comes along
 * (null when that fails). Blocking: run it off the main thread. An unreachable page ends it.
 */
class ScrapSeriesRoutine(
    private val seriesName: String,
    private val createSeries: Boolean,
    private val apiCalling: ApiCalling,
    private val loadWebView: (String, Int?) -> Unit
) {
    fun start() {
        val document = try {
            Jsoup.connect(
                SdkSettings.imdbUrl + "search/title/?title=" + URLEncoder.encode(seriesName, "UTF-8") +
                    "&title_type=tv_series"
            ).get()
        } catch (e: IOException) {
            return
        }
        PScrapper.searchResults = document.select("li.ipc-metadata-list-summary-item")
        val (element, name, rating) =
            PScrapper.findContentElement(PScrapper.searchResults, seriesName, PScrapper.startIndex)
        // If the match has no title id, start returns and loadWebView is not called.
        val imdbId = PScrapper.extractTitleId(element?.toString()) ?: return
        // For example, an id X gives imdbUrl followed by title/X/.
        val url = SdkSettings.imdbUrl + "title/$imdbId/"
        if (createSeries) {
            apiCalling.callApi(
                requestCode = 11111,
                "https://api.nocodebackend.com/create/series?Instance=YOUR_INSTANCE_ID",
                requestBody = Gson().toJson(SearchSeriesModel(title = name, imdbId = imdbId, rating = rating)),
                { _, response -> loadWebView(url, JsonParser.parseString(response).asJsonObject.get("id").asInt) },
                { _, _ -> loadWebView(url, null) }
            )
        } else {
            loadWebView(url, null)
        }
    }
}
