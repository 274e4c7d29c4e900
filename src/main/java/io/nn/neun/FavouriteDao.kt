package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.entity_models.CloudMediaFavouriteModel

/** Favourite names kept across a re-sync, and the local copy of a cloud favourite. Implemented by FavouriteDaoImpl. */
interface FavouriteDao {
    /** Names of the favourite live channels of the connection. */
    suspend fun streamFavouritesNames(connectionId: Long): List<String>

    /** Names of the favourite series of the connection. */
    suspend fun getFavouriteSeriesNames(connectionId: Long): List<String>

    /** Inserts or replaces a row of CloudMediaFavouriteModel. */
    suspend fun insertFavourite(model: CloudMediaFavouriteModel)
}
