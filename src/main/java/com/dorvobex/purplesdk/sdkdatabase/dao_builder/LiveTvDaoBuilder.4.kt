package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelWithEpgDescModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelWithEpgModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Every query passes connectionModel.uid, so results cover only this connection. Work runs in the
 * given scope: if that scope is cancelled before a query finishes, the callback is never called.
 */
class LiveTvDaoBuilder(private val scope: CoroutineScope, private val psDatabase: PSDatabase, private val connectionModel: ConnectionInfoModel) {

    /**
     * Returns at once. The result arrives later through onDbOperation, which may receive null.
     */
    fun getRecentlyAddedEPG(limit: Int, isExcludeHidden: Boolean, onDbOperation: (List<LiveChannelWithEpgModel>?)-> Unit){
        scope.launch {
            val data = psDatabase.categoryProvider().getRecentlyAddedEPG(connectionModel.uid, isExcludeHidden, limit)
            // The query result is passed to launchOnMain instead of being given to the callback
            // directly on the scope's thread.
            launchOnMain {
                onDbOperation.invoke(data)
            }
        }
        return
    }

    fun getRecentlyAddedEPGDesc(limit: Int, isExcludeHidden: Boolean, onDbOperation: (List<LiveChannelWithEpgDescModel>?)-> Unit){
        scope.launch {
            // The provider takes limit last, after the hidden flag, which is the reverse of this
            // method's parameter order.
            val data = psDatabase.categoryProvider().getRecentlyAddedEPGDesc(connectionModel.uid, isExcludeHidden, limit)
            launchOnMain {
                onDbOperation.invoke(data)
            }
        }
        return
    }

    // Runs the query blocking the calling thread instead of launching on the builder's scope.
    @Throws(InterruptedException::class)
    fun getRecentlyAddedScopeOff(
        limit: Int, isExcludeHidden: Boolean,
        isScopeOff: Boolean, onDbOperation: (List<LiveChannelModel>?) -> Unit
    ) {
        // onDbOperation runs on the calling thread before this method returns. Calling this from
        // the UI thread stalls it for the whole query.
        runBlocking {
            val data = psDatabase.categoryProvider().getRecentlyAdded(connectionModel.uid, isExcludeHidden, isScopeOff, limit)
            onDbOperation.invoke(data)
        }
    }

    /**
     * Deprecated after v-1.1.99
     * Use {@link #searchAndSortCountCatchup}
     */
    @Deprecated(message = "Deprecated after v-1.1.99 : Use {@link #searchAndSortCountCatchup}")
    fun getTotalCatchupChannels(onDbOperation: (Long) -> Unit) {
        scope.launch {
            val countTv = psDatabase.categoryProvider().getTotalCatchupTV(connectionModel.uid)
            launchOnMain {
                onDbOperation.invoke(countTv)
            }
        }
        return
    }

    /**
     * Deprecated after v-1.1.99
     * Use {@link #searchAndSortCategoryCatchup}: category listing with total count of channels in 'channel_count_per_group' field
     */
    @Deprecated(message = "Deprecated after v-1.1.99 : Use {@link #searchAndSortCategoryCatchup} - category listing with total count of channels in 'channel_count_per_group' field")
    fun getTotalCatchupChannelsForCategory(category_id: String, onDbOperation: (Long) -> Unit) {
        scope.launch {
            val countTv = psDatabase.categoryProvider().getTotalCatchupTVForCat(connectionModel.uid, category_id)
            launchOnMain {
                onDbOperation.invoke(countTv)
            }
        }
        return
    }

    fun getTotalEPGChannels(onDbOperation: (Long) -> Unit) {
        scope.launch {
            val countTv = psDatabase.categoryProvider().getTotalEpgTV(connectionModel.uid)
            launchOnMain {
                onDbOperation.invoke(countTv)
            }
        }
        return
    }


}
