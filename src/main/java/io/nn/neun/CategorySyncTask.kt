/*
 * Rewrites one stream type's categories for the active connection inside a single Room
 * transaction, so a failure leaves the old rows in place. It first reads the stored hidden and
 * parental flags by category id, then deletes every row of that connection and stream type, then
 * inserts the given list. The CategoryModel objects passed in are changed in place: connectionId,
 * streamType, the carried-over flags and the new uid.
 */
package io.nn.neun

import androidx.room.CoroutinesRoom
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import java.util.concurrent.Callable

/**
 * Replaces the categories of one stream type of the current connection with those a panel listed,
 * in one transaction. A category that stays (same id) keeps its hidden and parental flags.
 */
class CategorySyncTask(
    private val session: AppSession,
    private val streamType: PSStreamType,
    private val categories: ArrayList<CategoryModel>
) {
    suspend fun run() {
        val connectionId = session.connectionManager.activeConnection.uid
        val database = session.database
        CoroutinesRoom.execute(database, true, Callable {
            // Read before the delete, because afterwards the old flags are gone; when an id
            // appears twice, the flags of the last row read win.
            val flags = HashMap<String?, Pair<Boolean, Boolean>>()
            database.query(
                "SELECT categoryId, hidden, parental_control FROM CategoryModel WHERE connectionId = ? AND streamType = ?",
                arrayOf(connectionId, streamType.name)
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    // Only a stored 1 counts as set here.
                    flags[cursor.textOrNull(0)] = Pair(cursor.getInt(1) == 1, cursor.getInt(2) == 1)
                }
            }
            // Deleting everything and reinserting drops the categories the panel no longer lists.
            database.compileStatement("DELETE FROM CategoryModel WHERE connectionId = ? AND streamType = ?").use { statement ->
                statement.bindLong(1, connectionId)
                statement.bindString(2, streamType.name)
                statement.executeUpdateDelete()
            }
            database.compileStatement(
                "INSERT INTO CategoryModel (connectionId, categoryIndex, categoryId, countryIndex, categoryName, streamType, countryName, countryCode, categoryImage, countryNameByCatId, countryCodeByCatId, parental_control, isCatchupCategory, hidden) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
            ).use { statement ->
                for (category in categories) {
                    category.connectionId = connectionId
                    category.streamType = streamType
                    // Example: stored A is hidden and the new list holds A and B. A is inserted
                    // hidden, while B, absent from the map, keeps whatever flags the caller gave
                    // it.
                    flags[category.categoryId]?.let { (hidden, parental) ->
                        category.hidden = hidden
                        category.parental_control = parental
                    }
                    statement.bindLong(1, category.connectionId)
                    statement.bindLong(2, category.categoryIndex.toLong())
                    statement.bindText(3, category.categoryId)
                    statement.bindLong(4, category.countryIndex.toLong())
                    statement.bindText(5, category.categoryName)
                    statement.bindString(6, category.streamType.name)
                    statement.bindText(7, category.countryName)
                    statement.bindText(8, category.countryCode)
                    statement.bindText(9, category.categoryImage)
                    statement.bindText(10, category.countryNameByCatId)
                    statement.bindText(11, category.countryCodeByCatId)
                    statement.bindFlag(12, category.parental_control)
                    statement.bindFlag(13, category.isCatchupCategory)
                    statement.bindFlag(14, category.hidden)
                    // uid becomes the row id the insert returns, written back into the model.
                    category.uid = statement.executeInsert()
                }
            }
        })
    }
}
