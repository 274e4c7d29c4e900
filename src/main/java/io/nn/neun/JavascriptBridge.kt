/*
 * A WebView JavaScript interface. Page script passes the rendered HTML to processHTML, which
 * parses it with Jsoup and finds the first episode heading starting with the season and episode
 * tag. It then extracts the title id from the heading's enclosing link, posts an episode creation
 * request, and finally reports the id on the UI thread. Nothing is kept between calls.
 */
package io.nn.neun

import android.app.Activity
import android.webkit.JavascriptInterface
import com.dorvobex.imdbscrapper.PScrapper
import com.dorvobex.imdbscrapper.models.EpisodeCreateRequest
import com.dorvobex.imdbscrapper.models.ext.toCreateEpisodeRequestBody
import org.jsoup.Jsoup

/**
 * Reads an IMDb season page, whose episode links read "S1.E2 ∙ Title". The episode asked for is
 * stored in the title store under seriesId and its IMDb id is handed back on the main thread. A
 * page without it ends here.
 */
class JavascriptBridge(
    private val activity: Activity,
    private val apiCalling: ApiCalling,
    private val seriesId: Int?,
    private val seasonNumber: String,
    private val episodeNumber: String,
    private val episodeImdbId: (String) -> Unit
) {
    /**
     * The annotation is what exposes this method to page script. The WebView calls it on a
     * background thread, which is why the callback at the end is posted to the UI thread.
     */
    @JavascriptInterface
    fun processHTML(html: String) {
        // The trailing space stops a prefix match. For season 1, episode 2, the tag "S1.E2 " does
        // not match a heading "S1.E21 ∙ …".
        val tag = "S$seasonNumber.E$episodeNumber "
        val heading = Jsoup.parse(html).select("a.ipc-title-link-wrapper .ipc-title__text")
            .firstOrNull { it.text().startsWith(tag) } ?: return
        // A heading with no enclosing link, or a link whose id cannot be extracted, ends the call
        // with no request and no callback.
        val imdbId = PScrapper.extractTitleId(heading.closest("a")?.attr("href")) ?: return
        // The title keeps the trimmed text after the bullet, so "S1.E2 ∙ Pilot" gives "Pilot". A
        // heading without a bullet keeps its whole text.
        val episode = EpisodeCreateRequest(
            seriesId = seriesId,
            title = heading.text().substringAfter("∙").trim(),
            season = seasonNumber,
            episode = episodeNumber,
            imdbId = imdbId
        )
        // Both result callbacks are empty, so the request's outcome has no effect on the callback
        // below.
        apiCalling.callApi(
            requestCode = 11111,
            "https://api.nocodebackend.com/create/episodes?Instance=YOUR_INSTANCE_ID",
            requestBody = episode.toCreateEpisodeRequestBody(),
            { _, _ -> },
            { _, _ -> }
        )
        activity.runOnUiThread { episodeImdbId(imdbId) }
    }
}
