/*
 * Rebuilds the stored live channel list for the active connection from a JSON payload. run first
 * reads favourites, parental and hidden category names, then parses the payload into dummy models
 * and deletes the connection's old channels. Each model is mapped, merged with that local state
 * and saved in batches. Afterwards it records how many models were parsed and sets each default
 * live category's archive flag. The listener gets onSuccess on the main thread, or onError if any
 * exception was thrown along the way.
 */
package io.nn.neun

import com.fasterxml.jackson.databind.ObjectMapper
import com.dorvobex.purplesdk.dummy_models.LiveChannelModelDummy
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.RefreshDataModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import org.json.JSONObject

/**
 * Holds one payload; favouriteNames supplies the category ids, names and indexes looked up for
 * each channel.
 */
class LiveChannelSyncTask(
    private val repository: AppSession,
    private val loginType: PSLoginType,
    private val json: String,
    private val favouriteNames: ArrayList<CategoryModel>,
    private val listener: ErrorCallback
) {

    suspend fun run() {
        try {

            // Every read, delete and write below is keyed to this uid, captured once so the whole
            // run uses one connection.
            val connectionId = repository.connectionManager.activeConnection.uid

            // Copied into a mutable list so matched names can be removed during the channel loop.
            val localFavourites = repository.database.favouriteDao().streamFavouritesNames(
                connectionId
            ).toMutableList()

            val parentalCategories = repository.database.parentalControlDao().getCategories(
                connectionId = connectionId,
                parental = true
            )

            val hiddenCategories = repository.database.categoryDao().getStreamCategories(
                connectionId = connectionId,
                streamType = PSStreamType.LIVE
            )

            val channelList = mutableListOf<LiveChannelModel>()

            // ONESTREAM payloads are an object whose "content" array holds the channels; other
            // login types are a bare array. An absent "content" array gives an empty string to
            // parse.
            val modelList: Array<LiveChannelModelDummy> =
                if (loginType == PSLoginType.ONESTREAM) {
                    val jsonArray = JSONObject(json).optJSONArray("content")
                    ObjectMapper().readValue(
                        jsonArray?.toString() ?: "",
                        Array<LiveChannelModelDummy>::class.java
                    )
                } else {
                    ObjectMapper().readValue(
                        json.toByteArray(),
                        Array<LiveChannelModelDummy>::class.java
                    )
                }

            // Drop this connection's stored channels once the new ones are read
            repository.database.liveChannelDao().deleteAllChannelsByConnectionId(connectionId)

            modelList.forEach { live ->

                val channelModel = ModelMapper.toLiveChannelModel(live)

                // For ONESTREAM, a non-empty categories list wins over category_id.
                val categoryId = when {
                    loginType == PSLoginType.ONESTREAM &&
                            JsonHelper.toJsonArray(live.categories).length() > 0 &&
                            live.categories is ArrayList<*> ->
                        ModelMapper.categoryIdOf(
                            live.categories as ArrayList<*>
                        )

                    else -> JsonHelper.asString(live.category_id)
                }

                // Looked up with the raw id, before an empty id is turned into "0".
                val category =
                    favouriteNames.firstOrNull { it.categoryId == categoryId }

                channelModel.apply {

                    category_id = categoryId.ifEmpty { "0" }
                    this.connectionId = connectionId

                    // Unknown categories get an index equal to the number of known ones, e.g. 3
                    // when favouriteNames holds three categories.
                    default_category_index =
                        category?.categoryIndex ?: favouriteNames.size

                    category_name =
                        category?.categoryName ?: "Uncategorized"

                    val favourite =
                        localFavourites.firstOrNull { it == name }

                    // Removing the match means a stored favourite name marks only the first
                    // channel carrying that name; a later channel with the same name is not a
                    // favourite.
                    if (favourite != null) {
                        localFavourites.remove(favourite)
                    }

                    this.favourite = favourite != null

                    // Parental and hidden flags compare category names, not ids, so an
                    // "Uncategorized" channel matches only a stored category of that name.
                    parental_control =
                        parentalCategories.isNotEmpty() &&
                                parentalCategories.contains(category_name)

                    hidden =
                        hiddenCategories.isNotEmpty() &&
                                hiddenCategories.contains(category_name)
                }

                channelList.add(channelModel)

                // Saves every 5000 channels and clears the list, so at most one batch is held; the
                // remainder is saved after the loop.
                if (channelList.size >= 5000) {
                    repository.database.liveChannelDao().saveAllChannels(channelList)
                    channelList.clear()
                }
            }

            repository.database.liveChannelDao().saveAllChannels(channelList)
            channelList.clear()

            val refreshDataModel = RefreshDataModel()
            refreshDataModel.connectionId = connectionId
            refreshDataModel.streamType = PSStreamType.LIVE
            // Counts every parsed model; e.g. 12000 channels are saved as batches of 5000, 5000
            // and 2000.
            refreshDataModel.count = modelList.size

            repository.database.refreshDataDao().insertRefreshData(refreshDataModel)

            repository.database.categoryDao().getChannelsByType(
                connectionId,
                PSStreamType.LIVE,
                false,
                "DEFAULT",
                false
            )?.forEach { category ->

                val id = category.categoryId

                val count = repository.database.liveChannelDao().getArchiveCategory(
                    connectionId,
                    id
                )

                // A category is flagged as having archive streams when the DAO count for it is
                // above zero.
                if (count > 0) {
                    repository.database.categoryDao().updateTvArchiveStreams(
                        true,
                        connectionId,
                        id,
                        PSStreamType.LIVE
                    )
                } else {
                    repository.database.categoryDao().updateTvArchiveStreams(
                        false,
                        connectionId,
                        id,
                        PSStreamType.LIVE
                    )
                }
            }

            launchOnMain {
                listener.onSuccess()
            }

        } catch (e: Exception) {
            // An exception after the delete leaves only the batches saved so far for this
            // connection.
            e.printStackTrace()
            launchOnMain { listener.onError() }
        }
    }
}
