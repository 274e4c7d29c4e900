package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelWithEpgDescModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelWithEpgModel
import com.dorvobex.purplesdk.sdknums.PSSortOption
import io.nn.neun.LiveChannelDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every query is limited to connectionModel.uid, so one builder instance only ever reads data for
 * one connection.
 */
class LiveTvDaoBuilder(
    private val scope: CoroutineScope,
    val psDatabase: PSDatabase,
    val connectionModel: ConnectionInfoModel
) {
    fun searchCategoryChannelEPGAllChannels(
        categoryId: String,
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        onDbOperation: (List<LiveChannelWithEpgModel>) -> Unit
    ) {
        scope.launch {
            // The cast is unchecked at compile time; if liveTvDao() returns another type, the
            // coroutine fails and onDbOperation is never called. The search text is wrapped in %
            // for a substring LIKE match, so an empty query becomes "%%" and matches any non-null
            // value. sortOption is passed by its enum constant name, so renaming a constant
            // changes what the query receives.
            val result = (psDatabase.liveTvDao() as LiveChannelDao).getVisibleCategoryChannels(
                connectionModel.uid,
                "%${searchQuery}%",
                categoryId,
                sortOption.name,
                isExcludeHidden
            )

            // The query runs on the scope's dispatcher and only the callback goes through
            // launchOnMain, so the method returns before any result is delivered.
            launchOnMain { onDbOperation(result) }
        }
    }

    fun searchAndSortCategory(
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        isCatchup: Boolean,
        onDbOperation: (List<LiveChannelModel>) -> Unit
    ) {
        scope.launch {
            val result = (psDatabase.liveTvDao() as LiveChannelDao).getCategoryGroups(
                connectionModel.uid,
                "%${searchQuery}%",
                isExcludeHidden,
                sortOption.name,
                isCatchup
            )

            launchOnMain { onDbOperation(result) }
        }
    }

    fun searchAndSortByFavoriteEPGDesc(
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        onDbOperation: (List<LiveChannelWithEpgDescModel>) -> Unit
    ) {
        scope.launch {
            val result = (psDatabase.liveTvDao() as LiveChannelDao).getFavouriteEpgChannelsSorted(
                connectionModel.uid,
                "%${searchQuery}%",
                sortOption.name,
                isExcludeHidden
            )

            launchOnMain { onDbOperation(result) }
        }
    }

    fun searchAndSortPage(
        pageSize: Int,
        pageIndex: Int,
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        isCatchup: Boolean,
        onDbOperation: (List<LiveChannelModel>) -> Unit
    ) {
        scope.launch {
            val result = (psDatabase.liveTvDao() as LiveChannelDao).getChannelsPage(
                connectionModel.uid,
                "%${searchQuery}%",
                pageSize,
                pageIndex,
                isExcludeHidden,
                sortOption.name,
                isCatchup
            )

            launchOnMain { onDbOperation(result) }
        }
    }

    fun searchAndSortCount(
        searchQuery: String,
        isExcludeHidden: Boolean,
        isCatchup: Boolean,
        onDbOperation: (Long) -> Unit
    ) {
        scope.launch {
            // Uses the same search, hidden and catchup filters as searchAndSortPage but takes no
            // sort, so ordering never changes the total.
            val result = (psDatabase.liveTvDao() as LiveChannelDao).countVisibleChannels(
                connectionModel.uid,
                "%${searchQuery}%",
                isExcludeHidden,
                isCatchup
            )

            launchOnMain { onDbOperation(result) }
        }
    }
}
