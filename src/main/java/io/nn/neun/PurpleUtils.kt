/*
 * Thin delegates over PurpleStorage: having a stored current connection is what counts as logged
 * in, and connectionInfo should be read only in that case.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel

/**
 * The current connection as the auth and credential-update steps name it; kept in PurpleStorage.
 */
object PurpleUtils {
    fun isLoggedIn(): Boolean = PurpleStorage.hasCurrentConnection()

    fun connectionInfo(): ConnectionInfoModel = PurpleStorage.getCurrentConnection()

    fun save(connection: ConnectionInfoModel) = PurpleStorage.setCurrentConnection(connection)
}
