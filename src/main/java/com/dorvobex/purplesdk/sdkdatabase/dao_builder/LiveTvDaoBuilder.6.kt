package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelWithEpgModel
import com.dorvobex.purplesdk.sdknums.PSSortOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Runs live channel, count and EPG lookups in coroutines and passes the results to a callback on the main thread.
internal class LiveTvDaoBuilder(
    private val connectionModel: ConnectionInfoModel,
    private val psDatabase: PSDatabase,
    private val scope: CoroutineScope
) {

    /**
     * Loads this connection's channels across all categories that match the search text, returning
     * at most limit rows.
     */
    fun searchAndSort(
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        isCatchup: Boolean,
        limit: Int,
        onDbOperation: (List<LiveChannelModel>) -> Unit
    ) {
        // The query runs inside the given scope, so cancelling that scope drops the result and the
        // callback never runs.
        scope.launch {
            // The search text is wrapped in % on both ends so the LIKE pattern matches it anywhere
            // in the field. Any % or _ the user types also acts as a wildcard. The sort is passed
            // by enum constant name, so renaming a PSSortOption constant changes the value the
            // query receives.
            val query = psDatabase.categoryProvider().getChannelsLimited(
                connectionId = connectionModel.uid,
                searchQuery = "%$searchQuery%",
                isExcludeHidden = isExcludeHidden,
                sortOption = sortOption.name,
                isCatchup = isCatchup,
                limit = limit
            )
            // The callback is delivered on the main thread, so it can touch UI directly.
            launchOnMain {
                onDbOperation.invoke(query)
            }
        }
    }

    fun searchAndSortByCategory(
        categoryId: String,
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        isCatchup: Boolean,
        onDbOperation: (List<LiveChannelModel>) -> Unit
    ) {
        scope.launch {
            val query = psDatabase.categoryProvider().getCategoryChannels(
                connectionId = connectionModel.uid,
                searchQuery = "%$searchQuery%",
                categoryId = categoryId,
                isExcludeHidden = isExcludeHidden,
                sortOption = sortOption.name,
                isCatchup = isCatchup
            )
            launchOnMain {
                onDbOperation.invoke(query)
            }
        }
    }

    /**
     * Counts the category channels that match the same filters as searchAndSortByCategory.
     */
    fun searchAndSortByCategoryCount(
        categoryId: String,
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        isCatchup: Boolean,
        onDbOperation: (Long) -> Unit
    ) {
        scope.launch {
            val query = psDatabase.categoryProvider().countCategoryChannels(
                connectionId = connectionModel.uid,
                searchQuery = "%$searchQuery%",
                categoryId = categoryId,
                isExcludeHidden = isExcludeHidden,
                sortOption = sortOption.name,
                isCatchup = isCatchup
            )
            launchOnMain {
                onDbOperation.invoke(query)
            }
        }
    }

    /**
     * Unlike the plain channel queries, this one takes no catch-up filter.
     */
    fun searchAndSortByCategoryEPG(
        categoryId: String,
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        onDbOperation: (List<LiveChannelWithEpgModel>) -> Unit
    ) {
        scope.launch {
            val query = psDatabase.categoryProvider().getEpgChannelsByCategoryPage(
                connectionId = connectionModel.uid,
                searchQuery = "%$searchQuery%",
                categoryId = categoryId,
                sortOption = sortOption.name,
                isExcludeHidden = isExcludeHidden
            )
            launchOnMain {
                onDbOperation.invoke(query)
            }
        }
    }

    fun searchAndSortByCategoryEPGDayWise(
        categoryId: String,
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        onDbOperation: (List<LiveChannelWithEpgModel>) -> Unit
    ) {
        scope.launch {
            val query = psDatabase.categoryProvider().getEpgChannelsByCategoryPage(
                connectionId = connectionModel.uid,
                searchQuery = "%$searchQuery%",
                categoryId = categoryId,
                sortOption = sortOption.name,
                isExcludeHidden = isExcludeHidden
            )
            launchOnMain {
                onDbOperation.invoke(query)
            }
        }
    }
}
