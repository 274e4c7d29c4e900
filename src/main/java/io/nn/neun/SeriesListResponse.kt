/*
 * Acts as a function over the store's search results, so it can be passed directly as the search
 * callback. episodeImdbId is how the found or scraped id gets back to the caller.
 */
package io.nn.neun

import android.app.Activity
import com.dorvobex.imdbscrapper.PScrapper
import com.dorvobex.imdbscrapper.models.OMDBEpisode
import com.dorvobex.imdbscrapper.models.SearchSeriesModel
import com.google.gson.Gson

/**
 * The series the title store found for seriesName. The episode stored under that series (by season
 * and episode number, else by episodeName) gives its IMDb id, and is updated from the OMDb answer
 * when there is one. Otherwise the series is scraped; it is created first when the store lacks it.
 */
class SeriesListResponse(
    private val apiCalling: ApiCalling,
    private val episodeName: String?,
    private val seasonNumber: String,
    private val episodeNumber: String,
    private val scrapIfNotAvailable: Boolean,
    private val seriesName: String,
    private val activity: Activity,
    private val episodeImdbId: (String) -> Unit,
    private val episodeResponseOMDB: String?
) : (List<SearchSeriesModel>) -> Unit {
    override fun invoke(seriesList: List<SearchSeriesModel>) {
        // Only the first series whose title equals seriesName, ignoring case, is used.
        val series = seriesList.firstOrNull { it.title.equals(seriesName, ignoreCase = true) }
        val episodes = series?.episodes.orEmpty()
        // Season and episode are compared as strings, so "1" does not match "01"; the title
        // fallback runs only when episodeName is given.
        val episode = episodes.firstOrNull { it.season == seasonNumber && it.episode == episodeNumber }
            ?: episodes.firstOrNull { episodeName != null && it.title.equals(episodeName, ignoreCase = true) }
        val imdbId = episode?.imdbId
        if (imdbId != null) {
            episodeImdbId(imdbId)
            if (episodeResponseOMDB != null) {
                // The OMDb answer is parsed with Gson and written against this episode's id and
                // its series' id.
                PScrapper.updateEpisodeResponse(
                    apiCalling,
                    episode.id.toString(),
                    series?.id,
                    Gson().fromJson(episodeResponseOMDB, OMDBEpisode::class.java)
                )
            }
        } else {
            // series == null tells the scraper to create the series first; the arguments must keep
            // the order of findOrUploadEpisodeInnerScrapSeries's parameters.
            PScrapper.findOrUploadEpisodeInnerScrapSeries(
                scrapIfNotAvailable,
                seriesName,
                apiCalling,
                activity,
                seasonNumber,
                episodeNumber,
                episodeImdbId,
                series == null,
                series
            )
        }
    }
}
