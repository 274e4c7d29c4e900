/*
 * Persists and reads design media rows in one table through compiled statements run by
 * CoroutinesRoom.execute. Each public method launches a coroutine on scope, does its database
 * step, and then hands the result or completion to the callback through launchOnMain. Writes run
 * inside a transaction and reads run outside one. If the database step throws, the coroutine ends
 * before launchOnMain, so the callback is never invoked and the caller gets no error through it.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.AppDesignModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import io.nn.neun.CursorUtil
import io.nn.neun.DBUtil
import io.nn.neun.bindText
import io.nn.neun.textOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.Callable

/**
 * The app's design media (AppDesignModel): urls and downloaded bytes per type and media type. The
 * table is shared by all connections.
 */
class AppDesignDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel
) {

    /**
     * Stores the design in place of the stored one with the same type and media type.
     */
    fun insert(appDesign: AppDesignModel, onDbOperation: () -> Unit) {
        // Delete and insert share one transaction, so a failing insert rolls the delete back and
        // readers never see the design missing. Example: storing type "logo" with media type "png"
        // twice leaves one row, which holds the second call's values.
        scope.launch {
            CoroutinesRoom.execute(psDatabase, true, Callable {
                // IS rather than = makes a bound NULL match a NULL column, so a design with no
                // type or media type can still replace its earlier copy.
                psDatabase.compileStatement("DELETE FROM AppDesignModel WHERE type IS ? AND media_type IS ?").use { statement ->
                    statement.bindText(1, appDesign.type)
                    statement.bindText(2, appDesign.media_type)
                    statement.executeUpdateDelete()
                }
                psDatabase.compileStatement("INSERT INTO AppDesignModel (type, media_type, urls, byteArray) VALUES (?, ?, ?, ?)").use { statement ->
                    statement.bindText(1, appDesign.type)
                    statement.bindText(2, appDesign.media_type)
                    statement.bindText(3, appDesign.urls)
                    val bytes = appDesign.byteArray
                    // A null byte array is stored as SQL NULL rather than an empty blob, and
                    // getAppDesign turns it back into null.
                    if (bytes == null) statement.bindNull(4) else statement.bindBlob(4, bytes)
                    // The new row id is written back into the caller's model.
                    appDesign.uid = statement.executeInsert()
                }
            })
            launchOnMain { onDbOperation() }
        }
    }

    /**
     * The stored designs of one type, one per media type.
     */
    fun getAppDesign(type: String, onDbOperation: (List<AppDesignModel>) -> Unit) {
        scope.launch {
            // This query uses = rather than the IS used by insert, so rows with a NULL type are
            // never returned. The pooled query must be released, which the finally below does
            // after the cursor is closed.
            val query = RoomSQLiteQuery.acquire("SELECT * FROM AppDesignModel WHERE type = ?", 1)
            query.bindString(1, type)
            val designs = CoroutinesRoom.execute(psDatabase, false, DBUtil.createCancellationSignal(), Callable {
                val cursor = DBUtil.query(psDatabase, query, false, null)
                try {
                    // Column indexes are resolved once by name, so the column order in the table
                    // does not matter.
                    val uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid")
                    val typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type")
                    val mediaTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "media_type")
                    val urlsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "urls")
                    val byteArrayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "byteArray")
                    // The list is presized to the row count; an empty result gives an empty list,
                    // never null.
                    val list = ArrayList<AppDesignModel>(cursor.count)
                    while (cursor.moveToNext()) {
                        list.add(
                            AppDesignModel(
                                cursor.getLong(uidIndex),
                                cursor.textOrNull(typeIndex),
                                cursor.textOrNull(mediaTypeIndex),
                                cursor.textOrNull(urlsIndex),
                                if (cursor.isNull(byteArrayIndex)) null else cursor.getBlob(byteArrayIndex)
                            )
                        )
                    }
                    list
                } finally {
                    cursor.close()
                    query.release()
                }
            })
            launchOnMain { onDbOperation(designs) }
        }
    }

    fun deleteAll(onDbOperation: () -> Unit) {
        scope.launch {
            CoroutinesRoom.execute(psDatabase, true, Callable {
                // There is no WHERE clause, so every row goes, not only rows tied to this
                // builder's connection.
                psDatabase.compileStatement("DELETE FROM AppDesignModel").use { it.executeUpdateDelete() }
            })
            launchOnMain { onDbOperation() }
        }
    }
}
