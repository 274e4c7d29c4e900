/*
 * Turns a found series page into a season load: the season is appended to the page URL as a query,
 * and the store id goes along with the pickers so the WebView's bridge can report the episode id.
 */
package io.nn.neun

import android.app.Activity
import com.dorvobex.imdbscrapper.PScrapper
import com.dorvobex.imdbscrapper.models.SearchSeriesModel

/**
 * Gets a scraped series' IMDb page and its store id (null when it was not created), and loads the
 * page's season in a WebView, whose bridge picks out the episode. A series the store already had
 * (model) keeps its own id.
 */
class SeriesScrapListener(
    private val activity: Activity,
    private val seasonNumber: String,
    private val episodeNumber: String,
    private val apiCalling: ApiCalling,
    private val episodeImdbId: (String) -> Unit,
    private val model: SearchSeriesModel?
) : (String, Int?) -> Unit {
    override fun invoke(url: String, seriesId: Int?) {
        // With season 3 the loaded URL is url followed by episodes/?season=3, so url must end with
        // a slash. The id is seriesId when set, else model's id, else null.
        PScrapper.loadWebSeriesInWebView(
            activity,
            seasonNumber,
            episodeNumber,
            apiCalling,
            url + "episodes/?season=" + seasonNumber,
            episodeImdbId,
            seriesId ?: model?.id
        )
    }
}
