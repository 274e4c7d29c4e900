/*
 * Reads the connection id from request.psData and deletes that connection's rows through the live,
 * VOD and series DAOs and through raw EPG statements. Any exception is turned into false.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import androidx.room.CoroutinesRoom
import androidx.room.withTransaction
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import io.nn.neun.VodClearCallable
import io.nn.neun.VodDaoImpl
import kotlinx.coroutines.CoroutineScope

/**
 * The block PSDbRequest.removePreviousDataInDb launches: deletes the live channels, movies, series
 * and EPG of the current connection in one transaction, then reports on the main thread whether
 * that succeeded.
 */
fun RemovePreviousDataJob(request: PSDbRequest, onDbOperation: (Boolean) -> Unit): suspend CoroutineScope.() -> Unit = {
    val removed = try {
        val uid = request.psData.data.uid
        val database = request.psDatabase
        // An exception inside the transaction rolls every delete back, so the tables are never
        // left half cleared.
        database.withTransaction {
            database.liveChannelDao().deleteAllChannelsByConnectionId(uid)
            // The cast exposes the DAO's database for CoroutinesRoom.execute. Any other DAO type
            // throws ClassCastException, which ends as false.
            val vodDao = database.vodDao() as VodDaoImpl
            CoroutinesRoom.execute(vodDao.database, true, VodClearCallable(vodDao, uid))
            database.seriesDao().deleteSeries(uid)
            for (table in listOf("EPGModel", "EPGModelDescription")) {
                // use closes each compiled statement even when the update throws.
                database.compileStatement("DELETE FROM $table WHERE connectionId = ?").use { statement ->
                    statement.bindLong(1, uid)
                    statement.executeUpdateDelete()
                }
            }
        }
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
    launchOnMain { onDbOperation(removed) }
}
