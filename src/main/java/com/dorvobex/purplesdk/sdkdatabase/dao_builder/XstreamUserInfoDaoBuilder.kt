/*
 * Reads the stored Xstream account info for one connection. The read runs on the given scope, and
 * its result, possibly null, is handed to the callback through launchOnMain.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.XstreamUserInfoModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The Xstream account info stored for the connection given at construction.
 */
class XstreamUserInfoDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel
) {

    /**
     * Null when no account info is stored for this connection.
     */
    fun getXstreamUserInfo(onDbOperation: (XstreamUserInfoModel?) -> Unit) {
        scope.launch {
            // Looked up by this builder's connection uid only; any other connection's info is
            // never returned.
            val userInfo = psDatabase.xstreamUserInfoDao().getXstreamUserInfo(connectionModel.uid)
            launchOnMain { onDbOperation(userInfo) }
        }
    }
}
