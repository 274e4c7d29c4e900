/*
 * An error callback that ignores the failure details and passes its saved series, season and
 * episode arguments, with episodeImdbId, to PScrapper's find-or-upload path.
 */
package io.nn.neun

import android.app.Activity
import com.dorvobex.imdbscrapper.PScrapper

/** A failed series search goes on as a series the store lacks: scraped and created. */
class OnError(
    private val scrapIfNotAvailable: Boolean,
    private val seriesName: String,
    private val apiCalling: ApiCalling,
    private val activity: Activity,
    private val seasonNumber: String,
    private val episodeNumber: String,
    private val episodeImdbId: (String) -> Unit
) : (Int, String) -> Unit {
    /**
     * requestCode and error are not read, so every failure makes the same call with the same
     * constructor values.
     */
    override fun invoke(requestCode: Int, error: String) {
        PScrapper.findOrUploadEpisodeInnerScrapSeries(
            scrapIfNotAvailable,
            seriesName,
            apiCalling,
            activity,
            seasonNumber,
            episodeNumber,
            episodeImdbId,
            true,
            null
        )
    }
}
