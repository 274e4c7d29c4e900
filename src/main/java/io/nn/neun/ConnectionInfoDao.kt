/*
 * Declares the queries over stored playlists: lookups by deletion state, uid, login type and
 * playlist type, a local soft delete and restore, a hard delete, and insert-or-replace.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSPlaylistType

/** Queries and writes over ConnectionInfoModel (the stored playlists), implemented by ConnectionInfoDaoImpl. */
interface ConnectionInfoDao {
    suspend fun getAllConnections(): List<ConnectionInfoModel>

    /** Connections whose deletedFromLocal is null or empty. */
    suspend fun getActiveConnections(): List<ConnectionInfoModel>

    /**
     * Connections whose isDeletedFromServer flag is false, whatever their local deletion stamp.
     */
    suspend fun getActiveConnectionsFromServer(): List<ConnectionInfoModel>

    /**
     * Connections with a non-empty deletedFromLocal stamp, the exact complement of
     * getActiveConnections.
     */
    suspend fun getDeletedConnections(): List<ConnectionInfoModel>

    suspend fun countConnections(): Long

    /** Marks the connection as deleted locally with the given stamp. */
    suspend fun deleteConnectionLocal(deletedFromLocal: String, uid: Long)

    suspend fun deleteConnection(uid: Long)

    /** Blocking variant of deleteConnection, run on the caller's thread. */
    fun deleteConnectionOnMainThread(uid: Long)

    suspend fun restoreConnection(uid: Long)

    suspend fun getLoginTypes(): List<PSLoginType>

    suspend fun getOneStreamLoginTypeWithConnectionId(uid: Long, loginType: PSLoginType, playlistType: PSPlaylistType): List<ConnectionInfoModel>

    /** Inserts the connection, replacing a stored one with the same uid; the model gets the row's uid. */
    suspend fun insertConnection(model: ConnectionInfoModel)

    /**
     * Throws when no row has that uid instead of returning null.
     */
    suspend fun getConnectionInfo(uid: Long): ConnectionInfoModel
}
