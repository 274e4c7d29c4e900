/*
 * Reads and writes the per-stream-type refresh records of one connection. Both methods run on the
 * given scope and report through launchOnMain once the database work has returned. insert stamps
 * the connection uid before storing, and getRefreshData filters by it, so records of other
 * connections are never seen.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.RefreshDataModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import io.nn.neun.CursorUtil
import io.nn.neun.DBUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.Callable

/**
 * When each stream type of the connection given at construction was last refreshed, and how many
 * streams that refresh stored.
 */
class RefreshDataDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel
) {

    /**
     * One row per refreshed stream type.
     */
    fun getRefreshData(onDbOperation: (List<RefreshDataModel>) -> Unit) {
        scope.launch {
            // The 1 is the number of bind arguments, here only the connection uid; no ORDER BY is
            // given, so row order is not fixed.
            val query = RoomSQLiteQuery.acquire("SELECT * FROM RefreshDataModel WHERE connectionId = ?", 1)
            query.bindLong(1, connectionModel.uid)
            // The false argument makes this a plain read without a transaction.
            val refreshData = CoroutinesRoom.execute(psDatabase, false, DBUtil.createCancellationSignal(), Callable {
                val cursor = DBUtil.query(psDatabase, query, false, null)
                try {
                    // Column indices are looked up once, before the loop, and reused for every
                    // row.
                    val uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid")
                    val connectionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "connectionId")
                    val streamTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stream_type")
                    val createdAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "created_at")
                    val updatedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updated_at")
                    val countIndex = CursorUtil.getColumnIndexOrThrow(cursor, "count")
                    val list = ArrayList<RefreshDataModel>(cursor.count)
                    while (cursor.moveToNext()) {
                        list.add(
                            RefreshDataModel(
                                cursor.getLong(uidIndex),
                                cursor.getLong(connectionIdIndex),
                                PSStreamType.valueOf(cursor.getString(streamTypeIndex)),
                                cursor.getLong(createdAtIndex),
                                cursor.getLong(updatedAtIndex),
                                if (cursor.isNull(countIndex)) null else cursor.getInt(countIndex)
                            )
                        )
                    }
                    list
                } finally {
                    // The cursor is closed and the query returned to Room's pool even when a row
                    // fails to map.
                    cursor.close()
                    query.release()
                }
            })
            launchOnMain { onDbOperation(refreshData) }
        }
    }

    /**
     * Stores the row under this connection in place of the previous one of its stream type.
     */
    fun insert(refreshData: RefreshDataModel, onDbOperation: () -> Unit) {
        scope.launch {
            // The caller's model is changed, so it carries this connection's uid after the call
            // whatever it held before.
            refreshData.connectionId = connectionModel.uid
            psDatabase.refreshDataDao().insert(refreshData)
            launchOnMain { onDbOperation() }
        }
    }
}
