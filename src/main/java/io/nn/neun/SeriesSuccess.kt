/*
 * Parses the search reply with Gson and hands the resulting list of series to the callback.
 */
package io.nn.neun

import com.dorvobex.imdbscrapper.models.SearchSeriesModel
import com.google.gson.Gson
import com.google.gson.JsonParser

/** Reads a title store series search answer, {"data":[series]}, and hands the series on. */
class SeriesSuccess(private val seriesListResponse: SeriesListResponse) : (Int, String) -> Unit {
    override fun invoke(requestCode: Int, response: String) {
        // The reply must be a JSON object; any other shape makes asJsonObject throw before the
        // callback runs.
        val data = JsonParser.parseString(response).asJsonObject.getAsJsonArray("data")
        seriesListResponse(Gson().fromJson(data, Array<SearchSeriesModel>::class.java).toList())
    }
}
