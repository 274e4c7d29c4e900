/*
 * Forwards reads and writes of the current connection to PurpleStorage. activeConnection reads it
 * again on every access instead of caching it.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel

/**
 * The current connection as the login and DNS-update steps name it; kept in PurpleStorage.
 */
object ConnectionHolder {
    fun getConnection(): ConnectionInfoModel = PurpleStorage.getCurrentConnection()

    fun setConnection(connection: ConnectionInfoModel) = PurpleStorage.setCurrentConnection(connection)

    val activeConnection: ConnectionInfoModel
        get() = getConnection()
}
