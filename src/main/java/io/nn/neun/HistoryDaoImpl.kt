/*
 * Room implementation of HistoryDao built from hand-written SQL: an insertion adapter for whole
 * rows, two shared UPDATE statements and one SELECT. Each suspend method wraps its work in a
 * Callable and hands it to CoroutinesRoom.execute, which runs it off the main thread. Writes pass
 * true so they run inside a transaction; the read passes false plus a cancellation signal. The
 * callables at the end reach back into the DAO for its database and statements, so they must be
 * built with the instance whose database they write.
 */
package io.nn.neun

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteStatement
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import java.util.concurrent.Callable

class HistoryDaoImpl(@JvmField val database: RoomDatabase) : HistoryDao {
    val db: RoomDatabase
        get() = database

    /**
     * One compiled insert statement, acquired and released by the adapter on each call.
     */
    val insertionAdapterOfHistory: EntityInsertionAdapter<HistoryModel> = object : EntityInsertionAdapter<HistoryModel>(database) {
        // nullif(?, 0) binds NULL when uid is 0, so SQLite picks the row key. Any other uid goes
        // in as given, and OR REPLACE overwrites a row that already has it. For example, uid 0
        // adds a new row, while uid 7 replaces row 7.
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `HistoryModel` (`uid`,`connectionId`,`stream_type`,`stream_id`,`series_id`,`play_name`,`first_watch_at`,`last_watch_at`,`total_length`,`current_length`,`playing_url`,`player_type`,`category_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: HistoryModel) {
            statement.bindLong(1, entity.uid)
            statement.bindLong(2, entity.connectionId)
            // The stream type is stored as its enum name, and the reader turns it back with
            // valueOf. Renaming a PSStreamType constant therefore makes older rows unreadable.
            statement.bindString(3, entity.stream_type.name)
            // Indexes 4 to 13 must stay in the column order listed in createQuery.
            statement.bindText(4, entity.stream_id)
            statement.bindText(5, entity.series_id)
            statement.bindText(6, entity.play_name)
            statement.bindText(7, entity.first_watch_at)
            statement.bindText(8, entity.last_watch_at)
            statement.bindText(9, entity.total_length)
            statement.bindText(10, entity.current_length)
            statement.bindText(11, entity.playing_url)
            statement.bindText(12, entity.player_type)
            statement.bindText(13, entity.categoryId)
        }
    }

    /**
     * Shared statements are compiled once and reused. The update callables below bind their
     * arguments on each call, in placeholder order.
     */
    val updateLastWatchStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE HistoryModel SET last_watch_at = ? WHERE uid = ?"
    }

    val updateProgressStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE HistoryModel SET current_length = ?, last_watch_at = ? WHERE uid = ?"
    }

    override suspend fun getHistoryByStreamId(connectionId: Long, streamId: String?): HistoryModel? {
        // Several rows can share a stream id. Ordering by uid descending with LIMIT 1 returns the
        // one with the highest uid: for rows with uid 3 and 9 for the same stream, row 9 comes
        // back.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM HistoryModel WHERE connectionId = ? AND stream_id = ? ORDER BY uid DESC LIMIT 1", 2)
        query.bindLong(1, connectionId)
        query.bindText(2, streamId)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), HistoryByStreamIdCallable(this, query))
    }

    override suspend fun insert(model: HistoryModel) {
        CoroutinesRoom.execute(database, true, HistoryInsertCallable(this, model))
    }

    override suspend fun updateLiveTvHistory(uid: Long, lastWatchAt: String?) {
        CoroutinesRoom.execute(database, true, LiveTvHistoryUpdateCallable(this, uid, lastWatchAt))
    }

    override suspend fun updateMovieSeriesHistory(uid: Long, currentLength: String?, lastWatchAt: String?) {
        CoroutinesRoom.execute(database, true, MovieSeriesHistoryUpdateCallable(this, uid, currentLength, lastWatchAt))
    }
}

/**
 * Maps at most one row to a HistoryModel. Column indexes are resolved by name before the cursor
 * moves, so a renamed column throws even when there is no matching row.
 */
class HistoryByStreamIdCallable(dao: HistoryDaoImpl, query: RoomSQLiteQuery) :
    CursorCallable<HistoryModel?>(dao.database, query) {
    override fun read(cursor: Cursor): HistoryModel? {
        val uid = getColumnIndexOrThrow(cursor, "uid")
        val connectionId = getColumnIndexOrThrow(cursor, "connectionId")
        val streamType = getColumnIndexOrThrow(cursor, "stream_type")
        val streamId = getColumnIndexOrThrow(cursor, "stream_id")
        val seriesId = getColumnIndexOrThrow(cursor, "series_id")
        val playName = getColumnIndexOrThrow(cursor, "play_name")
        val firstWatchAt = getColumnIndexOrThrow(cursor, "first_watch_at")
        val lastWatchAt = getColumnIndexOrThrow(cursor, "last_watch_at")
        val totalLength = getColumnIndexOrThrow(cursor, "total_length")
        val currentLength = getColumnIndexOrThrow(cursor, "current_length")
        val playingUrl = getColumnIndexOrThrow(cursor, "playing_url")
        val playerType = getColumnIndexOrThrow(cursor, "player_type")
        val categoryId = getColumnIndexOrThrow(cursor, "category_id")
        // An empty result means the stream has no history and gives null. Only the first row is
        // read, and LIMIT 1 makes it the only one.
        if (!cursor.moveToFirst()) {
            return null
        }
        // stream_type goes through getString and valueOf, so a NULL or unknown name throws instead
        // of returning null.
        return HistoryModel(
            uid = cursor.getLong(uid),
            connectionId = cursor.getLong(connectionId),
            stream_type = PSStreamType.valueOf(cursor.getString(streamType)),
            stream_id = cursor.textOrNull(streamId),
            series_id = cursor.textOrNull(seriesId),
            play_name = cursor.textOrNull(playName),
            first_watch_at = cursor.textOrNull(firstWatchAt),
            last_watch_at = cursor.textOrNull(lastWatchAt),
            total_length = cursor.textOrNull(totalLength),
            current_length = cursor.textOrNull(currentLength),
            playing_url = cursor.textOrNull(playingUrl),
            player_type = cursor.textOrNull(playerType),
            categoryId = cursor.textOrNull(categoryId),
        )
    }
}

/**
 * Inserts one row inside its own transaction, nested in the one CoroutinesRoom opens.
 * setTransactionSuccessful marks it for commit. If insert throws, that mark is skipped and
 * endTransaction in finally rolls the row back.
 */
class HistoryInsertCallable(
    private val dao: HistoryDaoImpl,
    private val model: HistoryModel,
) : Callable<Unit> {
    override fun call() {
        dao.database.beginTransaction()
        try {
            dao.insertionAdapterOfHistory.insert(model)
            dao.database.setTransactionSuccessful()
        } finally {
            dao.database.endTransaction()
        }
    }
}

/**
 * Binds last_watch_at then uid, matching the two placeholders of updateLastWatchStatement. A uid
 * with no row updates nothing and raises no error.
 */
class LiveTvHistoryUpdateCallable(
    dao: HistoryDaoImpl,
    private val uid: Long,
    private val lastWatchAt: String?,
) : StatementCallable(dao.database, dao.updateLastWatchStatement) {
    override fun bindArgs(program: SupportSQLiteProgram) {
        program.bindText(1, lastWatchAt)
        program.bindLong(2, uid)
    }
}

class MovieSeriesHistoryUpdateCallable(
    dao: HistoryDaoImpl,
    private val uid: Long,
    private val currentLength: String?,
    private val lastWatchAt: String?,
) : StatementCallable(dao.database, dao.updateProgressStatement) {
    /**
     * The order is current_length, last_watch_at, uid, matching updateProgressStatement. Swapping
     * the first two would store the time in the position column.
     */
    override fun bindArgs(program: SupportSQLiteProgram) {
        program.bindText(1, currentLength)
        program.bindText(2, lastWatchAt)
        program.bindLong(3, uid)
    }
}
