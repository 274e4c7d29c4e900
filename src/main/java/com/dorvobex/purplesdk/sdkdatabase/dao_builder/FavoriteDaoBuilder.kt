/*
 * A single lookup launched on scope builds a fresh ChannelNameRepository over the database. It
 * passes this connection's uid with the stream type and hidden flag, then posts the names through
 * launchOnMain. If the lookup throws, the callback is not invoked.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import io.nn.neun.ChannelNameRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Names of the favourite streams of the connection given at construction.
 */
class FavoriteDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel
) {

    /**
     * At most 500 names of the favourite LIVE, VOD or SERIES rows. isExcludeHidden leaves out the
     * hidden ones.
     */
    fun getFavouriteNames(
        streamType: PSStreamType,
        isExcludeHidden: Boolean,
        onDbOperation: (List<String>) -> Unit
    ) {
        scope.launch {
            val names = ChannelNameRepository(psDatabase).getFavouriteNames(connectionModel.uid, streamType, isExcludeHidden)
            launchOnMain { onDbOperation(names) }
        }
    }
}
