/*
 * Wraps the cloud media favourite DAO so that inserts and deletes run as coroutines in the
 * supplied scope and report completion through a callback, while the favourite-id lookup returns
 * its result directly.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.CloudMediaFavouriteModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CloudMediaFavouriteDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel
) {

    fun insertFavourite(cloudPurpleUser : CloudMediaFavouriteModel, onDbOperation: () -> Unit) {
        // The callback is handed to launchOnMain only after the insert returns, so it does not run
        // before the write finishes.
        scope.launch {
            psDatabase.cloudMediaFavouriteDao().insertFavourite(cloudPurpleUser)
            launchOnMain { onDbOperation.invoke() }
        }
    }

    fun getFavouriteIdFromContentId(contentOrSeriesId: String): String? {
        // Unlike the other methods, this calls the DAO on the caller's own thread without
        // launching a coroutine.
        return psDatabase.cloudMediaFavouriteDao().getFavouriteIdFromContentId(contentOrSeriesId)
    }

    fun deleteCloudMediaFavourite(favouriteId: String, onDbOperation: () -> Unit) {
        scope.launch {
            psDatabase.cloudMediaFavouriteDao().deleteFavourite(favouriteId)
            launchOnMain { onDbOperation.invoke() }
        }
    }

    fun deleteAllCloudMediaFavourite(onDbOperation: () -> Unit) {
        scope.launch {
            psDatabase.cloudMediaFavouriteDao().deleteAllFavourites()
            launchOnMain { onDbOperation.invoke() }
        }
    }
}
