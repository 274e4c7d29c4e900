/*
 * Both lookups launch on scope, build a fresh ChannelNameRepository over the database for that
 * call, pass the uid of the connection given at construction, and post the names to the callback
 * through launchOnMain. Nothing is cached between calls, so each call reads the current rows. If
 * the lookup throws, the callback is not invoked.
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
 * Names of the archived streams of the connection given at construction.
 */
class ArchivedDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel
) {

    /**
     * Names of the LIVE, VOD or SERIES rows with archive = 1; other stream types give an empty list.
     */
    fun getArchiveNames(streamType: PSStreamType, onDbOperation: (List<String>) -> Unit) {
        scope.launch {
            val names = ChannelNameRepository(psDatabase).getArchiveNames(connectionModel.uid, streamType)
            launchOnMain { onDbOperation(names) }
        }
    }

    /**
     * Names of the live channels with channel_archive = 1.
     */
    fun getLiveArchiveNames(onDbOperation: (List<String>) -> Unit) {
        scope.launch {
            val names = ChannelNameRepository(psDatabase).getLiveArchiveNames(connectionModel.uid)
            launchOnMain { onDbOperation(names) }
        }
    }
}
