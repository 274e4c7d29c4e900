/*
 * Adapts a movie-list callback to the fetch request's listener field, which is read at each call.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import java.util.ArrayList

/**
 * Hands a 1-Stream actor search's movie list to the request's actors-movies listener, the movie
 * twin of FetchSeriesListHandler.
 */
class VodLoginListener(private val fetchRequest: PSFetchDataRequest) : (ArrayList<VodModel>) -> Unit {
    override fun invoke(list: ArrayList<VodModel>) {
        // If no actors-movies listener is set, the list is dropped.
        fetchRequest.hActorsMoviesListener?.invoke(list)
    }
}
