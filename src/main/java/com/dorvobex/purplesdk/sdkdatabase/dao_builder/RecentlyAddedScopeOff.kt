/*
 * Loads the newest VodModel rows for the builder's connection with one raw Room query and passes
 * the list to the callback. The three placeholders are bound in the order they appear in the SQL.
 * CoroutinesRoom then runs the query by suspending rather than blocking, and the callback fires
 * only after the result arrives.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import android.os.CancellationSignal

import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel

import io.nn.neun.DBUtil
import androidx.room.CoroutinesRoom
import io.nn.neun.RecentlyAddedCallable
import androidx.room.RoomSQLiteQuery
import io.nn.neun.VodDaoImpl

internal suspend fun recentlyAddedScopeOff(
    onDbOperation: (List<VodModel>) -> Unit,
    builder: VodDaoBuilder,
    isExcludeHidden: Boolean,
    limit: Int
) {
    val dao = builder.psDatabase.vodDao() as VodDaoImpl
    val uid = builder.connectionModel.uid
    // Newest titles of the connection, without adult titles; hidden ones only when not excluded
    val query = RoomSQLiteQuery.acquire(
        "SELECT * From VodModel WHERE connectionId = ? AND name NOT LIKE '%xxx%' AND name NOT LIKE '%xx%' AND name NOT LIKE '%adult%' AND name NOT LIKE '%porn%' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY added DESC LIMIT ?",
        3
    )
    query.bindLong(1, uid)
    // Feeds the CASE: 1 keeps only hidden = 0 rows, while 0 accepts both hidden values.
    query.bindLong(2, if (isExcludeHidden) 1L else 0L)
    query.bindLong(3, limit.toLong())
    val signal: CancellationSignal = DBUtil.createCancellationSignal()
    // false means no transaction, and the signal lets Room cancel the running query.
    val result: List<VodModel> = CoroutinesRoom.execute(dao.db, false, signal, RecentlyAddedCallable(dao, query))
    onDbOperation.invoke(result)
}
