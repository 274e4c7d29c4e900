/*
 * Stores refresh records through Room. insert hands RefreshDataInsertCallable to CoroutinesRoom,
 * which deletes the earlier row for the same connection and stream type and then inserts the new
 * one. Both steps run in one transaction, so each connection and stream type pair keeps a single
 * row.
 */
package io.nn.neun

import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import com.dorvobex.purplesdk.sdkmodels.entity_models.RefreshDataModel
import java.util.concurrent.Callable

/**
 * Holds the compiled insert and delete statements that RefreshDataInsertCallable uses.
 */
class RefreshDataDaoImpl(@JvmField val database: RoomDatabase) : RefreshDataDao {
    val db: RoomDatabase
        get() = database

    /**
     * A uid of 0 is written as NULL through nullif. stream_type holds the stream type's name, and
     * count is NULL when the model has none.
     */
    val insertionAdapterOfRefreshData: EntityInsertionAdapter<RefreshDataModel> = object : EntityInsertionAdapter<RefreshDataModel>(database) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `RefreshDataModel` (`uid`,`connectionId`,`stream_type`,`created_at`,`updated_at`,`count`) VALUES (nullif(?, 0),?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: RefreshDataModel) {
            statement.bindLong(1, entity.uid)
            statement.bindLong(2, entity.connectionId)
            statement.bindString(3, entity.streamType.name)
            statement.bindLong(4, entity.created_at)
            statement.bindLong(5, entity.updated_at)
            val count = entity.count
            if (count == null) {
                statement.bindNull(6)
            } else {
                statement.bindLong(6, count.toLong())
            }
        }
    }

    val deleteStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM RefreshDataModel WHERE connectionId = ? AND stream_type = ?"
    }

    override suspend fun insert(model: RefreshDataModel) {
        // With true, Room runs the callable inside a database transaction, and the caller suspends
        // until it returns.
        CoroutinesRoom.execute(database, true, RefreshDataInsertCallable(this, model))
    }
}

/** Deletes the previous row of the same connection and stream type, then inserts, in one transaction. */
class RefreshDataInsertCallable(
    private val dao: RefreshDataDaoImpl,
    private val model: RefreshDataModel,
) : Callable<Unit> {
    override fun call() {
        // For example, the older row for connection 3 and one stream type is deleted before the
        // new row for that pair goes in. If the insert throws, the delete is rolled back too.
        val stmt = dao.deleteStatement.acquire()
        stmt.bindLong(1, model.connectionId)
        stmt.bindString(2, model.streamType.name)
        try {
            dao.database.beginTransaction()
            try {
                stmt.executeUpdateDelete()
                dao.insertionAdapterOfRefreshData.insert(model)
                dao.database.setTransactionSuccessful()
            } finally {
                dao.database.endTransaction()
            }
        } finally {
            dao.deleteStatement.release(stmt)
        }
    }
}
