/*
 * Writes, clears and reads EPG programme rows for one connection through the live channel DAO. The
 * DAO is cast to LiveChannelDaoImpl to reach its EPG insertion adapter, its pooled EPG statement
 * and its database. Each method launches on scope, runs its step through CoroutinesRoom.execute,
 * and then posts to the callback through launchOnMain. Writes run in a transaction and the read
 * does not. A failing step ends the coroutine before the callback runs.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModel
import io.nn.neun.CursorUtil
import io.nn.neun.DBUtil
import io.nn.neun.LiveChannelDaoImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.Callable

/**
 * EPG programmes (EPGModel) of the connection given at construction. Live channels find theirs by
 * epg_channel_id; the LiveTv builder's *EPG* queries return them with the channels.
 */
class EpgDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel
) {

    /**
     * Stores the programmes under this connection, replacing rows with the same uid.
     */
    fun insert(epgList: List<EPGModel>, onDbOperation: () -> Unit) {
        scope.launch {
            // This is a precondition: the DAO returned by the database must be a
            // LiveChannelDaoImpl, or a ClassCastException ends the coroutine before anything is
            // written.
            val dao = psDatabase.liveChannelDao() as LiveChannelDaoImpl
            // Each programme is stamped before the insert so it is stored under this connection,
            // whatever connectionId it arrived with; the caller's objects are changed in place.
            epgList.forEach { it.connectionId = connectionModel.uid }
            // The whole list goes in one transaction, so a failure leaves none of it stored.
            CoroutinesRoom.execute(dao.database, true, Callable { dao.insertionAdapterOfEpg.insert(epgList) })
            launchOnMain { onDbOperation() }
        }
    }

    /**
     * Deletes every programme of this connection.
     */
    fun deleteAll(onDbOperation: () -> Unit) {
        scope.launch {
            val dao = psDatabase.liveChannelDao() as LiveChannelDaoImpl
            CoroutinesRoom.execute(dao.database, true, Callable {
                // The statement is shared by the DAO: it is acquired here, bound with this
                // connection's uid as its only argument, and released in finally so it goes back
                // even when execution throws.
                val statement = dao.updateEpgStatement.acquire()
                statement.bindLong(1, connectionModel.uid)
                try {
                    statement.executeUpdateDelete()
                } finally {
                    dao.updateEpgStatement.release(statement)
                }
            })
            launchOnMain { onDbOperation() }
        }
    }

    /**
     * The programmes of one EPG channel, earliest start first.
     */
    fun getEpg(epgChannelId: String, onDbOperation: (List<EPGModel>) -> Unit) {
        scope.launch {
            val dao = psDatabase.liveChannelDao() as LiveChannelDaoImpl
            // The query takes two arguments: the connection uid, then the channel id. Example:
            // rows starting at 200 and 100 for the same channel come back as [100, 200].
            val query = RoomSQLiteQuery.acquire(
                "SELECT * FROM EPGModel WHERE connectionId = ? AND epg_channel_id = ? ORDER BY start_time",
                2
            )
            query.bindLong(1, connectionModel.uid)
            query.bindString(2, epgChannelId)
            val programmes = CoroutinesRoom.execute(dao.database, false, DBUtil.createCancellationSignal(), Callable {
                val cursor = DBUtil.query(dao.database, query, false, null)
                try {
                    val uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid")
                    val connectionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "connectionId")
                    val epgChannelIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "epg_channel_id")
                    val titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "programme_title")
                    val startIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_time")
                    val endIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_time")
                    // Times are read as longs and nullable text columns stay null; an unknown
                    // channel id gives an empty list.
                    val list = ArrayList<EPGModel>(cursor.count)
                    while (cursor.moveToNext()) {
                        list.add(
                            EPGModel(
                                cursor.getLong(uidIndex),
                                cursor.getLong(connectionIdIndex),
                                if (cursor.isNull(epgChannelIdIndex)) null else cursor.getString(epgChannelIdIndex),
                                if (cursor.isNull(titleIndex)) null else cursor.getString(titleIndex),
                                cursor.getLong(startIndex),
                                cursor.getLong(endIndex)
                            )
                        )
                    }
                    list
                } finally {
                    cursor.close()
                    // The query was acquired outside the Callable but must be released after the
                    // cursor closes, and this finally does that on success and failure alike.
                    query.release()
                }
            })
            launchOnMain { onDbOperation(programmes) }
        }
    }
}
