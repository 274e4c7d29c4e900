/*
 * Stores, clears and reads programme rows with descriptions for one connection. Insert goes
 * through the live channel DAO's description adapter, while deleteAll and getEpgDesc compile their
 * SQL against the database directly. Every method launches on scope and runs through
 * CoroutinesRoom.execute, writing inside a transaction and reading outside one. Each then posts to
 * the callback through launchOnMain; if the database step throws, the callback never runs.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import io.nn.neun.CursorUtil
import io.nn.neun.DBUtil
import io.nn.neun.LiveChannelDaoImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.Callable

/**
 * EPG programmes with their description and day (EPGModelDescription) of the connection given at
 * construction.
 */
class EpgDescDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel
) {

    /**
     * Stores the programmes under this connection, replacing rows with the same uid.
     */
    fun insert(epgList: List<EPGModelDescription>, onDbOperation: () -> Unit) {
        scope.launch {
            // This relies on the live channel DAO being a LiveChannelDaoImpl, since that cast is
            // how the description insertion adapter is reached.
            val dao = psDatabase.liveChannelDao() as LiveChannelDaoImpl
            // Every row is stamped with this connection's uid before the insert, overwriting the
            // caller's value, so the passed objects are changed in place.
            epgList.forEach { it.connectionId = connectionModel.uid }
            // The list is inserted in one transaction, so a failure leaves none of it stored.
            CoroutinesRoom.execute(dao.database, true, Callable { dao.insertionAdapterOfEpgDescription.insert(epgList) })
            launchOnMain { onDbOperation() }
        }
    }

    /**
     * Deletes every programme description of this connection.
     */
    fun deleteAll(onDbOperation: () -> Unit) {
        scope.launch {
            CoroutinesRoom.execute(psDatabase, true, Callable {
                // Only this connection's rows go, and other connections' descriptions stay. The
                // statement is closed by use whether or not the delete succeeds.
                psDatabase.compileStatement("DELETE FROM EPGModelDescription WHERE connectionId = ?").use { statement ->
                    statement.bindLong(1, connectionModel.uid)
                    statement.executeUpdateDelete()
                }
            })
            launchOnMain { onDbOperation() }
        }
    }

    /**
     * The programmes of one EPG channel, earliest start first.
     */
    fun getEpgDesc(epgChannelId: String, onDbOperation: (List<EPGModelDescription>) -> Unit) {
        scope.launch {
            // The query filters on connection uid and channel id, in that binding order; an
            // unknown channel gives an empty list.
            val query = RoomSQLiteQuery.acquire(
                "SELECT * FROM EPGModelDescription WHERE connectionId = ? AND epg_channel_id = ? ORDER BY start_time",
                2
            )
            query.bindLong(1, connectionModel.uid)
            query.bindString(2, epgChannelId)
            val programmes = CoroutinesRoom.execute(psDatabase, false, DBUtil.createCancellationSignal(), Callable {
                val cursor = DBUtil.query(psDatabase, query, false, null)
                try {
                    val uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid")
                    val connectionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "connectionId")
                    val epgChannelIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "epg_channel_id")
                    // Column indexes are looked up once by name before the loop, so the table's
                    // column order does not matter.
                    val dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "programme_date")
                    val startIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_time")
                    val endIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_time")
                    val titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "programme_title")
                    val descIndex = CursorUtil.getColumnIndexOrThrow(cursor, "programme_desc")
                    val list = ArrayList<EPGModelDescription>(cursor.count)
                    while (cursor.moveToNext()) {
                        list.add(
                            EPGModelDescription(
                                cursor.getLong(uidIndex),
                                cursor.getLong(connectionIdIndex),
                                if (cursor.isNull(epgChannelIdIndex)) null else cursor.getString(epgChannelIdIndex),
                                if (cursor.isNull(dateIndex)) null else cursor.getString(dateIndex),
                                cursor.getLong(startIndex),
                                cursor.getLong(endIndex),
                                if (cursor.isNull(titleIndex)) null else cursor.getString(titleIndex),
                                if (cursor.isNull(descIndex)) null else cursor.getString(descIndex)
                            )
                        )
                    }
                    list
                } finally {
                    cursor.close()
                    // The query is released after the cursor closes, in finally, so the pooled
                    // query is returned on failure too.
                    query.release()
                }
            })
            launchOnMain { onDbOperation(programmes) }
        }
    }
}
