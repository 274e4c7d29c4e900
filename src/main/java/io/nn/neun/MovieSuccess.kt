package io.nn.neun

import com.dorvobex.imdbscrapper.models.MovieCreateRequest
import com.google.gson.Gson
import com.google.gson.JsonParser

/** Reads a title store movie search answer, {"data":[records]}, and hands the records on. */
class MovieSuccess(private val movieListResponse: MovieListResponse) : (Int, String) -> Unit {
    override fun invoke(requestCode: Int, response: String) {
        val data = JsonParser.parseString(response).asJsonObject.getAsJsonArray("data")
        movieListResponse(Gson().fromJson(data, Array<MovieCreateRequest>::class.java).toList())
    }
}
