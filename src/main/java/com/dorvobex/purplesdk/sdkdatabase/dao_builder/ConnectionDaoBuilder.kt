package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSPlaylistType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs connection database operations on the given scope
 * @param scope CoroutineScope the database work is launched on
 * @param psDatabase PSDatabase instance
 * @param connectionModel ConnectionInfoModel to use for database operation
 */
class ConnectionDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel
) {

    /**
     * Get every stored connection
     * @param onDbOperation Called on the main thread with the connections
     */
    fun getAllConnections(onDbOperation: (List<ConnectionInfoModel>) -> Unit) {
        scope.launch {
            val result = psDatabase.connectionInfoDao().getAllConnections()
            // The query runs on the scope's dispatcher and finishes before the switch, so the
            // callback gets a finished list on the main thread and can touch UI directly.
            launchOnMain {
                onDbOperation(result)
            }
        }
    }

    /**
     * Get connections that were not deleted locally
     * (deletedFromLocal is null or empty)
     * @param onDbOperation Called on the main thread with the connections
     */
    fun getActiveConnections(onDbOperation: (List<ConnectionInfoModel>) -> Unit) {
        scope.launch {
            val result = psDatabase.connectionInfoDao().getActiveConnections()
            launchOnMain {
                onDbOperation(result)
            }
        }
    }

    /**
     * Get connections that were not deleted from the server
     * (isDeletedFromServer is '0')
     * @param onDbOperation Called on the main thread with the connections
     */
    fun getActiveConnectionsFromServer(onDbOperation: (List<ConnectionInfoModel>) -> Unit) {
        scope.launch {
            val result = psDatabase.connectionInfoDao().getActiveConnectionsFromServer()
            launchOnMain {
                onDbOperation(result)
            }
        }
    }

    /**
     * Get connections that were deleted locally
     * @param onDbOperation Called on the main thread with the connections
     */
    fun getDeletedConnections(onDbOperation: (List<ConnectionInfoModel>) -> Unit) {
        scope.launch {
            val result = psDatabase.connectionInfoDao().getDeletedConnections()
            launchOnMain {
                onDbOperation(result)
            }
        }
    }

    /**
     * Count the stored connections
     * @param onDbOperation Called on the main thread with the number of connections
     */
    fun countConnections(onDbOperation: (Long) -> Unit) {
        scope.launch {
            val result = psDatabase.connectionInfoDao().countConnections()
            launchOnMain {
                onDbOperation(result)
            }
        }
    }

    /**
     * Mark a connection as deleted locally, stamping it with the current time
     * @param uid Connection user id
     */
    fun deleteConnectionLocal(uid: Long) {
        scope.launch {
            // The stamp is the current epoch time in milliseconds as text. Active queries treat
            // only a null or empty deletedFromLocal as active, so any stamp hides the row from
            // getActiveConnections.
            psDatabase.connectionInfoDao().deleteConnectionLocal(System.currentTimeMillis().toString(), uid)
        }
    }

    /**
     * Remove a connection from the database
     * @param uid Connection user id
     */
    fun deleteConnection(uid: Long) {
        // This is fire-and-forget with no callback, so a read launched afterwards is not ordered
        // after this delete by this code.
        scope.launch {
            psDatabase.connectionInfoDao().deleteConnection(uid)
        }
    }

    /**
     * Remove a connection from the database on the calling thread
     * @param uid Connection user id
     */
    fun deleteConnectionOnMainThread(uid: Long) {
        // Unlike the other methods, this skips the scope and blocks the calling thread until the
        // delete returns.
        psDatabase.connectionInfoDao().deleteConnectionOnMainThread(uid)
    }

    /**
     * Restore a locally deleted connection
     * @param uid Connection user id
     */
    fun restoreConnection(uid: Long) {
        // As with deletes, no completion is reported to the caller.
        scope.launch {
            psDatabase.connectionInfoDao().restoreConnection(uid)
        }
    }

    /**
     * Get the distinct login types of the stored connections
     * @param onDbOperation Called on the main thread with the login types
     */
    fun getLoginTypes(onDbOperation: (List<PSLoginType>) -> Unit) {
        scope.launch {
            val result = psDatabase.connectionInfoDao().getLoginTypes()
            launchOnMain {
                onDbOperation(result)
            }
        }
    }

    /**
     * Get this connection if its login type and playlist type are both ONESTREAM
     * @param onDbOperation Called on the main thread with the matching connections
     */
    fun getOneStreamLoginTypeWithConnectionId(onDbOperation: (List<ConnectionInfoModel>) -> Unit) {
        scope.launch {
            // The uid comes from the model given at construction, not from a parameter. No match
            // gives an empty list, not null.
            val list = psDatabase.connectionInfoDao().getOneStreamLoginTypeWithConnectionId(
                connectionModel.uid,
                PSLoginType.ONESTREAM,
                PSPlaylistType.ONESTREAM
            )
            launchOnMain {
                onDbOperation(list)
            }
        }
    }

}
