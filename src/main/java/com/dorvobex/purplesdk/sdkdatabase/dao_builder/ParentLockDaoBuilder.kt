/*
 * Reads the names of parental-locked streams for one connection. The query runs on the given scope
 * and the result is handed to the callback through launchOnMain.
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
 * Names of the parental-locked streams of the connection given at construction. Locking and
 * unlocking a category goes through updateParentalControl of the LiveTv, Vod and Series builders.
 */
class ParentLockDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel
) {

    /**
     * Names of the LIVE, VOD or SERIES rows with parental_control = 1.
     */
    fun getParentalControlNames(streamType: PSStreamType, onDbOperation: (List<String>) -> Unit) {
        scope.launch {
            // A new ChannelNameRepository is built on each call and given this connection's uid
            // and the requested stream type.
            val names = ChannelNameRepository(psDatabase).getParentalControlNames(connectionModel.uid, streamType)
            // Runs only after the names have been read; an empty list is passed on unchanged.
            launchOnMain { onDbOperation(names) }
        }
    }
}
