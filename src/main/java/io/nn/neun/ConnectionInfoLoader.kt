/*
 * Loads one connection's info row by uid on the calling coroutine, then passes the model to the
 * callback through launchOnMain.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel

class ConnectionInfoLoader(
    private val repository: AppSession,
    private val uid: Long,
    private val callback: (ConnectionInfoModel) -> Unit
) {
    suspend fun run() {
        val model = repository.database.connectionInfoDao().getConnectionInfo(uid)
        launchOnMain { callback(model) }
    }
}
