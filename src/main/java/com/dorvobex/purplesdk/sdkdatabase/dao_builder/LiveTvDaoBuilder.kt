package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A set of utility functions to make working with live TV channels more convenient.
 *
 * This class provides helper methods for common operations, such as deleting all channels
 * associated with a specific connection and paging through catch-up channels by category.
 *
 * It abstracts away the details of database transactions and coroutine handling.
 */
class LiveTvDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel,
) {

    /**
     * Deletes all live channels associated with the `connectionId` from the database.
     *
     * This function launches a coroutine on the provided scope to perform the database
     * operation, ensuring it does not block the main thread.
     */
    fun deleteAllChannelsByConnectionId() {
        // Fire-and-forget: this returns before the delete runs, and no callback reports
        // completion, so a read issued right afterwards may still see the old channels.
        scope.launch {
            // Only rows for the uid of the connection given at construction are removed.
            psDatabase.liveChannelDao().deleteAllChannelsByConnectionId(
                connectionModel.uid
            )
        }
    }

    /**
     * Retrieves a paginated list of catch-up channels (`tv_archive = '1'`) for a specific category.
     *
     * This function filters and paginates channels from the database, but is marked as deprecated.
     * It is recommended to use the `searchCategoryCatchupChannelPage` function instead.
     *
     * @param category_id The ID of the category to retrieve channels from.
     * @param pageSize The maximum number of channels to return per page.
     * @param pageIndex The number of rows to skip (used as the query OFFSET).
     * @param onDbOperation A callback function to receive the list of [LiveChannelModel] objects from the database operation.
     * @deprecated Use [searchCategoryCatchupChannelPage].
     */
    @Deprecated("Deprecated after v-1.1.99 : Use {@link #searchCategoryCatchupChannelPage}")
    fun getCatchupByCategoryDateSortedPageData(
        category_id: String,
        pageSize: Int,
        pageIndex: Int,
        onDbOperation: (List<LiveChannelModel>) -> Unit
    ){
        // Results arrive later through the callback; if the scope is cancelled before the query
        // finishes, the callback is never invoked.
        scope.launch {
            val data = psDatabase.liveChannelDao()
                .getCatchupByCategoryDateSortedPageData(category_id, connectionModel.uid, pageSize, pageIndex)
            // The callback is handed off through launchOnMain after the query completes, and still
            // runs when the list is empty.
            launchOnMain { onDbOperation(data) }
        }
    }
}
