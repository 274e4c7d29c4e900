/*
 * Declares the storage of cloud favourites: suspend writes that the implementation runs in
 * transactions, and one blocking lookup from a content id to a favourite id.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.entity_models.CloudMediaFavouriteModel

/** The local copy of the cloud favourites (CloudMediaFavouriteModel), implemented by CloudMediaFavouriteDaoImpl. */
interface CloudMediaFavouriteDao {
    suspend fun insertFavourite(model: CloudMediaFavouriteModel)

    suspend fun insertList(models: List<CloudMediaFavouriteModel>)

    /** Blocking: the favorite_id stored for a content id, or null. */
    fun getFavouriteIdFromContentId(contentId: String): String?

    suspend fun deleteFavourite(favouriteId: String)

    suspend fun deleteAllFavourites()

    suspend fun deleteTable() = deleteAllFavourites()
}
