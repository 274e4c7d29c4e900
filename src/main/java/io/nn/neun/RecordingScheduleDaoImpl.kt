/*
 * Runs the RecordingScheduleDao queries directly against Room. Writes use statements that are
 * compiled once, acquired for each call and released in finally, and each write runs in its own
 * transaction. Reads acquire a pooled RoomSQLiteQuery, bind it, and pass it to readFirst for a
 * single value or to readSchedules for whole rows; both close the cursor and release the query.
 * Every public method first calls assertNotSuspendingTransaction, so none of them may run inside a
 * coroutine transaction.
 */
package io.nn.neun

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import com.dorvobex.purplesdk.sdkmodels.entity_models.RecordingScheduleModel

/** Blocking RecordingScheduleModel queries; the connection column is connection_id. */
class RecordingScheduleDaoImpl(@JvmField val database: RoomDatabase) : RecordingScheduleDao {
    /**
     * Another name for database; both refer to the same instance.
     */
    val db: RoomDatabase
        get() = database

    /**
     * nullif(?, 0) writes a uid of 0 as NULL rather than 0. OR REPLACE makes a row that clashes
     * with an existing unique key replace that row instead of failing.
     */
    val insertionAdapterOfSchedule: EntityInsertionAdapter<RecordingScheduleModel> = object : EntityInsertionAdapter<RecordingScheduleModel>(database) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `RecordingScheduleModel` (`uid`,`connection_id`,`showName`,`channelName`,`startTime`,`endTime`,`status`,`url`,`pkgname`,`recordpath`,`servicenumber`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

        // Bind positions follow the column list of the INSERT, from uid at 1 to servicenumber at
        // 11, so adding a column means changing both.
        override fun bind(statement: SupportSQLiteStatement, entity: RecordingScheduleModel) {
            statement.bindLong(1, entity.uid)
            statement.bindLong(2, entity.connection_id)
            statement.bindText(3, entity.showName)
            statement.bindText(4, entity.channelName)
            statement.bindLong(5, entity.startTime)
            statement.bindLong(6, entity.endTime)
            statement.bindText(7, entity.status)
            statement.bindText(8, entity.url)
            statement.bindText(9, entity.pkgname)
            statement.bindText(10, entity.recordpath)
            statement.bindText(11, entity.servicenumber)
        }
    }

    /**
     * The three write statements are compiled once and reused; each acquire must be paired with a
     * release of the same statement.
     */
    val deleteAllStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM RecordingScheduleModel"
    }

    val deleteStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM RecordingScheduleModel WHERE uid = ?"
    }

    val updateStatusStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE RecordingScheduleModel SET status = ? WHERE connection_id = ? AND uid = ?"
    }

    override fun deleteAll() {
        // Fails at once when called from inside a suspending Room transaction.
        database.assertNotSuspendingTransaction()
        val stmt = deleteAllStatement.acquire()
        try {
            runWrite(stmt)
        } finally {
            deleteAllStatement.release(stmt)
        }
    }

    override fun deleteScheduleRecording(uid: Long) {
        database.assertNotSuspendingTransaction()
        val stmt = deleteStatement.acquire()
        stmt.bindLong(1, uid)
        try {
            runWrite(stmt)
        } finally {
            deleteStatement.release(stmt)
        }
    }

    override fun getScheduleRecordingByName(connectionId: Long, channelName: String?): String? {
        // The second argument is the number of placeholders; readFirst later releases the query
        // back to Room's pool.
        val query = RoomSQLiteQuery.acquire("SELECT status FROM RecordingScheduleModel WHERE connection_id = ? AND channelName = ?", 2)
        query.bindLong(1, connectionId)
        query.bindText(2, channelName)
        // There is no ORDER BY, so when several rows match, only the first row the cursor yields
        // is read; no row gives null.
        return readFirst(query) { it.textOrNull(0) }
    }

    override fun getScheduleRecordingUid(connectionId: Long, url: String?): Long {
        val query = RoomSQLiteQuery.acquire("SELECT uid FROM RecordingScheduleModel WHERE connection_id = ? AND url = ?", 2)
        query.bindLong(1, connectionId)
        query.bindText(2, url)
        // For no matching row readFirst returns null, and the elvis turns that into 0.
        return readFirst(query) { it.getLong(0) } ?: 0L
    }

    override fun insertScheduleRecording(model: RecordingScheduleModel) {
        database.assertNotSuspendingTransaction()
        // The insert runs in its own transaction; without setTransactionSuccessful, the
        // endTransaction in finally rolls it back.
        database.beginTransaction()
        try {
            insertionAdapterOfSchedule.insert(model)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun updateScheduleRecordingStatus(connectionId: Long, uid: Long, status: String?) {
        database.assertNotSuspendingTransaction()
        val stmt = updateStatusStatement.acquire()
        // Placeholders are bound in SQL order: 1 is the new status, 2 and 3 are the WHERE values.
        stmt.bindText(1, status)
        stmt.bindLong(2, connectionId)
        stmt.bindLong(3, uid)
        try {
            runWrite(stmt)
        } finally {
            updateStatusStatement.release(stmt)
        }
    }

    override fun getAllScheduleRecording(): List<RecordingScheduleModel> {
        // The query has no placeholders, so the argument count is 0.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM RecordingScheduleModel", 0)
        return readSchedules(query)
    }

    override fun getAllScheduleRecording(connectionId: Long): List<RecordingScheduleModel> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM RecordingScheduleModel WHERE connection_id = ?", 1)
        query.bindLong(1, connectionId)
        return readSchedules(query)
    }

    override fun getALLrecordwithpkgname(pkgname: String?): List<RecordingScheduleModel> {
        // Not limited to one connection: schedules from every connection with this pkgname come
        // back.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM RecordingScheduleModel WHERE pkgname = ?", 1)
        query.bindText(1, pkgname)
        return readSchedules(query)
    }

    override fun getScheduleRecording(connectionId: Long, channelName: String?, showName: String?, startTime: Long): String? {
        val query = RoomSQLiteQuery.acquire("SELECT status FROM RecordingScheduleModel WHERE connection_id = ? AND channelName = ? AND showName = ? AND startTime = ?", 4)
        query.bindLong(1, connectionId)
        query.bindText(2, channelName)
        query.bindText(3, showName)
        query.bindLong(4, startTime)
        return readFirst(query) { it.textOrNull(0) }
    }

    override fun getScheduledrecordingByShowName(connectionId: Long, channelName: String?, showName: String?, startTime: Long): RecordingScheduleModel? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM RecordingScheduleModel WHERE connection_id = ? AND channelName = ? AND showName = ? AND startTime = ?", 4)
        query.bindLong(1, connectionId)
        query.bindText(2, channelName)
        query.bindText(3, showName)
        query.bindLong(4, startTime)
        // Reads every matching row and keeps the first; null when nothing matches.
        return readSchedules(query).firstOrNull()
    }

    override fun getScheduleRecordingUidSpedific(url: String?, startTime: Long, endTime: Long, recordpath: String?, showName: String?): Int {
        val query = RoomSQLiteQuery.acquire("SELECT uid FROM RecordingScheduleModel WHERE url = ? AND startTime = ? AND endTime = ? AND recordpath = ? AND showName = ?", 5)
        query.bindText(1, url)
        query.bindLong(2, startTime)
        query.bindLong(3, endTime)
        query.bindText(4, recordpath)
        query.bindText(5, showName)
        return readFirst(query) { it.getInt(0) } ?: 0
    }

    /**
     * Runs one acquired write in its own transaction. It commits only when executeUpdateDelete
     * returns, and endTransaction rolls back when it throws. The caller still owns stmt and
     * releases it.
     */
    private fun runWrite(stmt: SupportSQLiteStatement) {
        database.beginTransaction()
        try {
            stmt.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns read applied to the first row, or null for an empty result without calling read. For
     * example, getScheduleRecordingUid with no match gets null here and returns 0. The cursor is
     * closed and the query released even when read throws, so a query must not be reused after
     * this call.
     */
    private fun <T> readFirst(statement: RoomSQLiteQuery, read: (Cursor) -> T): T? {
        database.assertNotSuspendingTransaction()
        val cursor = query(database, statement, false, null)
        try {
            return if (cursor.moveToFirst()) read(cursor) else null
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Maps every row to a RecordingScheduleModel in cursor order; an empty result gives an empty
     * list, never null.
     */
    private fun readSchedules(statement: RoomSQLiteQuery): List<RecordingScheduleModel> {
        database.assertNotSuspendingTransaction()
        val cursor = query(database, statement, false, null)
        try {
            // Column positions are looked up once by name, so SELECT * works whatever the column
            // order; a missing column throws before any row is read.
            val uid = getColumnIndexOrThrow(cursor, "uid")
            val connectionId = getColumnIndexOrThrow(cursor, "connection_id")
            val showName = getColumnIndexOrThrow(cursor, "showName")
            val channelName = getColumnIndexOrThrow(cursor, "channelName")
            val startTime = getColumnIndexOrThrow(cursor, "startTime")
            val endTime = getColumnIndexOrThrow(cursor, "endTime")
            val status = getColumnIndexOrThrow(cursor, "status")
            val url = getColumnIndexOrThrow(cursor, "url")
            val pkgname = getColumnIndexOrThrow(cursor, "pkgname")
            val recordpath = getColumnIndexOrThrow(cursor, "recordpath")
            val servicenumber = getColumnIndexOrThrow(cursor, "servicenumber")
            // The list is sized to the row count. The cursor starts before the first row, so
            // moveToNext visits each row exactly once.
            val result = ArrayList<RecordingScheduleModel>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(
                    RecordingScheduleModel(
                        uid = cursor.getLong(uid),
                        connection_id = cursor.getLong(connectionId),
                        showName = cursor.textOrNull(showName),
                        channelName = cursor.textOrNull(channelName),
                        startTime = cursor.getLong(startTime),
                        endTime = cursor.getLong(endTime),
                        status = cursor.textOrNull(status),
                        url = cursor.textOrNull(url),
                        pkgname = cursor.textOrNull(pkgname),
                        recordpath = cursor.textOrNull(recordpath),
                        servicenumber = cursor.textOrNull(servicenumber),
                    )
                )
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }
}
