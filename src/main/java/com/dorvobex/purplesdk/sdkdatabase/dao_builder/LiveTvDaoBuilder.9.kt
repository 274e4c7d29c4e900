package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelWithEpgModel
import com.dorvobex.purplesdk.sdknums.PSSortOption
import com.dorvobex.purplesdk.sdknums.PSStreamType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Runs live TV database work on the builder's scope and reports back to the callbacks on the main thread.
class LiveTvDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel,
) {

    fun searchCategoryChannelEPGFavouriteChannels(
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        onDbOperation: (List<LiveChannelWithEpgModel>) -> Unit,
    ) {
        scope.launch {
            val liveStreams = psDatabase.liveChannelDao().getFavouriteChannels(
                connectionModel.uid,
                "%$searchQuery%",
                sortOption.name,
                isExcludeHidden
            )
            // If the query throws, this is never reached and the callback is not called.
            launchOnMain {
                onDbOperation.invoke(liveStreams)
            }
        }
    }

    fun setListFavouriteLiveChannel(
        streamIds: List<String>,
        onDbOperation: () -> Unit,
    ) {
        scope.launch {
            // Only ever sets favourite to true; unfavouriting goes through updateFavourite.
            psDatabase.liveChannelDao().setListFavourite(connectionModel.uid, streamIds, true)
            launchOnMain {
                onDbOperation.invoke()
            }
        }
    }

    fun updateFavourite(
        streamId: String,
        isFavourite: Boolean,
        names: String,
        onDbOperation: () -> Unit,
    ) {
        scope.launch {
            psDatabase.liveChannelDao().setFavourite(connectionModel.uid, streamId, isFavourite, names)
            launchOnMain {
                onDbOperation.invoke()
            }
        }
    }

    fun updateHidden(
        categoryId: String,
        isHidden: Boolean,
        onDbOperation: () -> Unit,
    ) {
        scope.launch {
            psDatabase.streamCategoryDao().setCategoryHidden(connectionModel.uid, categoryId, isHidden, PSStreamType.LIVE)
            // Hiding the category and hiding its channels are two separate calls, and the callback
            // runs only after both finish.
            psDatabase.liveChannelDao().setChannelHidden(connectionModel.uid, isHidden, categoryId)
            launchOnMain {
                onDbOperation.invoke()
            }
        }
    }


    fun updateParentalControl(
        categoryId: String,
        isParentalControlOn: Boolean,
        onDbOperation: () -> Unit,
    ) {
        scope.launch {
            psDatabase.streamCategoryDao().setCategoryParental(connectionModel.uid, categoryId, isParentalControlOn, PSStreamType.LIVE)
            psDatabase.liveChannelDao().setChannelParental(connectionModel.uid, isParentalControlOn, categoryId)
            launchOnMain {
                onDbOperation.invoke()
            }
        }
    }

}
