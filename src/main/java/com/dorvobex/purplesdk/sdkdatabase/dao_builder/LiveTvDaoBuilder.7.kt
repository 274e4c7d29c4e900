package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelWithEpgDescModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelWithEpgModel
import com.dorvobex.purplesdk.sdknums.PSSortOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Search-and-sort queries over live channels by category, favourites and EPG data.
// Each query runs in the builder's scope and its result is handed to the callback
// on the main thread.
class LiveTvDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel
) {
    /**
     * pageSize and pageIndex are passed to the DAO unchanged, with no range check here.
     */
    fun searchAndSortByCategoryPage(
        categoryId: String,
        pageSize: Int,
        pageIndex: Int,
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        isCatchup: Boolean,
        onDbOperation: (List<LiveChannelModel>) -> Unit
    ) {
        // Every query is limited to the current connection's uid, so channels from other
        // connections never appear.
        scope.launch {
            // The search text is wrapped in % on both sides for a contains-style match, and any %
            // or _ the user types passes through unescaped. The sort is sent as the enum
            // constant's name, so renaming a PSSortOption constant changes the value the DAO
            // receives.
            val channels = psDatabase.liveChannelDao().getCategoryChannelsPage(
                connectionModel.uid,
                searchQuery = "%$searchQuery%",
                categoryId = categoryId,
                pageLimit = pageSize,
                pageIndex = pageIndex,
                isExcludeHidden = isExcludeHidden,
                sortType = sortOption.name,
                isCatchup = isCatchup
            )
            // The result is delivered through launchOnMain. If the scope is cancelled or the DAO
            // call throws, the callback is never invoked.
            launchOnMain { onDbOperation(channels) }
        }
    }

    fun searchAndSortByCategoryEPGDesc(
        categoryId: String, searchQuery: String, sortOption: PSSortOption,
        isExcludeHidden: Boolean, onDbOperation: (List<LiveChannelWithEpgDescModel>) -> Unit
    ) {
        scope.launch {
            val channels = psDatabase.liveChannelDao().getCategoryEpgChannels(
                connectionModel.uid,
                searchQuery = "%$searchQuery%",
                categoryId = categoryId,
                sortType = sortOption.name,
                isExcludeHidden = isExcludeHidden
            )
            launchOnMain { onDbOperation(channels) }
        }
    }

    fun searchAndSortByFavorite(
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        isCatchup: Boolean,
        onDbOperation: (List<LiveChannelModel>) -> Unit
    ) {
        scope.launch {
            val channels = psDatabase.liveChannelDao().getFavouriteChannelsSorted(
                connectionModel.uid,
                searchQuery = "%$searchQuery%",
                isExcludeHidden = isExcludeHidden,
                sortType = sortOption.name,
                isCatchup = isCatchup
            )
            launchOnMain { onDbOperation(channels) }
        }
    }

    fun searchAndSortByFavoriteCount(
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        isCatchup: Boolean,
        onDbOperation: (Long) -> Unit
    ) {
        scope.launch {
            // Takes the same filters as searchAndSortByFavorite so that this count agrees with the
            // size of that list.
            val count = psDatabase.liveChannelDao().countFavouriteChannels(
                connectionModel.uid,
                searchQuery = "%$searchQuery%",
                isExcludeHidden = isExcludeHidden,
                sortType = sortOption.name,
                isCatchup = isCatchup
            )
            launchOnMain { onDbOperation(count) }
        }

    }

    fun searchAndSortByFavoriteEPG(
        searchQuery: String, sortOption: PSSortOption,
        isExcludeHidden: Boolean, onDbOperation: (List<LiveChannelWithEpgModel>) -> Unit
    ) {
        scope.launch {
            val channels = psDatabase.liveChannelDao().getFavouriteEpgChannels(
                connectionModel.uid,
                searchQuery = "%$searchQuery%",
                sortType = sortOption.name,
                isExcludeHidden = isExcludeHidden
            )
            launchOnMain { onDbOperation(channels) }
        }
    }
}
