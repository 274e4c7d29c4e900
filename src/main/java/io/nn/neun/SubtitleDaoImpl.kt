/*
 * Implements SubtitleDao with Room. Each read acquires a pooled RoomSQLiteQuery and binds the keys
 * in placeholder order. Lists go to SubtitlesCallable, which maps rows to SubtitleModel; the
 * blocking read calls it directly, the suspending one through CoroutinesRoom.execute. The only
 * write goes through insertionAdapterOfSubtitle, wrapped by InsertSubtitleCallable in a
 * transaction. The adapter, the queries and the callables all use the one database passed in.
 */
package io.nn.neun

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import com.dorvobex.purplesdk.sdkmodels.entity_models.SubtitleModel
import java.util.concurrent.Callable

class SubtitleDaoImpl(@JvmField val database: RoomDatabase) : SubtitleDao {
    val db: RoomDatabase
        get() = database

    /**
     * Built once per DAO, so its compiled INSERT is reused on every call. nullif turns a uid of 0
     * into NULL, so a model not yet stored (uid 0) gets its key from the database instead of being
     * written with key 0.
     */
    val insertionAdapterOfSubtitle: EntityInsertionAdapter<SubtitleModel> = object : EntityInsertionAdapter<SubtitleModel>(database) {
        override fun createQuery(): String =
            "INSERT INTO `SubtitleModel` (`uid`,`connectionId`,`contentId`,`imdbId`,`subtitleId`,`languageName`,`subFileName`,`downloadedPath`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

        // Bind positions follow the column list of createQuery: 1 is uid, 2 is connectionId, and 3
        // to 8 are the six text columns in the same order. Changing one side means changing the
        // other.
        override fun bind(statement: SupportSQLiteStatement, entity: SubtitleModel) {
            statement.bindLong(1, entity.uid)
            val connectionId = entity.connectionId
            // A null connectionId is stored as SQL NULL rather than 0.
            if (connectionId == null) {
                statement.bindNull(2)
            } else {
                statement.bindLong(2, connectionId)
            }
            statement.bindText(3, entity.contentId)
            statement.bindText(4, entity.imdbId)
            statement.bindText(5, entity.subtitleId)
            statement.bindText(6, entity.languageName)
            statement.bindText(7, entity.subFileName)
            statement.bindText(8, entity.downloadedPath)
        }
    }

    override fun getSubtitle(connectionId: Long, contentId: String?, imdbId: String?, subtitleId: String?, languageName: String?, subFileName: String?): List<SubtitleModel> {
        val query = RoomSQLiteQuery.acquire(
            "SELECT * FROM SubtitleModel WHERE connectionId = ? AND contentId = ? AND imdbId = ? AND subtitleId = ? AND languageName = ? AND subFileName = ?",
            6
        )
        bindKeys(query, connectionId, contentId, imdbId, subtitleId, languageName, subFileName)
        // Throws when called inside a suspending Room transaction, where a blocking query on this
        // thread is not allowed.
        database.assertNotSuspendingTransaction()
        return SubtitlesCallable(this, query).call()
    }

    override fun exists(connectionId: Long, contentId: String?, imdbId: String?, subtitleId: String?, languageName: String?, subFileName: String?): Boolean {
        val statement = RoomSQLiteQuery.acquire(
            "SELECT EXISTS(SELECT 1 FROM SubtitleModel WHERE connectionId = ? AND contentId = ? AND imdbId = ? AND subtitleId = ? AND languageName = ? AND subFileName = ?)",
            6
        )
        bindKeys(statement, connectionId, contentId, imdbId, subtitleId, languageName, subFileName)
        database.assertNotSuspendingTransaction()
        // maybeCopy is false and there is no cancellation signal: the cursor is read right here
        // and the call cannot be cancelled.
        val cursor = query(database, statement, false, null)
        try {
            // EXISTS yields one row holding 1 or 0. moveToFirst guards an empty cursor, which then
            // counts as false.
            return cursor.moveToFirst() && cursor.getInt(0) != 0
        } finally {
            // The cursor is closed first, then the query goes back to Room's pool. After release
            // the statement must not be touched again.
            cursor.close()
            statement.release()
        }
    }

    override suspend fun getSubtitleByStreamId(connectionId: Long, contentId: String?): List<SubtitleModel> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM SubtitleModel WHERE connectionId = ? AND contentId = ?", 2)
        query.bindLong(1, connectionId)
        query.bindText(2, contentId)
        // The cancellation signal lets Room stop the SQLite query when the calling coroutine is
        // cancelled. false means no transaction is opened for this read.
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), SubtitlesCallable(this, query))
    }

    override suspend fun insert(model: SubtitleModel) {
        // true makes Room run the callable on its transaction executor.
        CoroutinesRoom.execute(database, true, InsertSubtitleCallable(this, model))
    }

    /**
     * Positions 1 to 6 must follow the WHERE order that getSubtitle and exists share:
     * connectionId, contentId, imdbId, subtitleId, languageName, subFileName.
     */
    private fun bindKeys(query: RoomSQLiteQuery, connectionId: Long, contentId: String?, imdbId: String?, subtitleId: String?, languageName: String?, subFileName: String?) {
        query.bindLong(1, connectionId)
        query.bindText(2, contentId)
        query.bindText(3, imdbId)
        query.bindText(4, subtitleId)
        query.bindText(5, languageName)
        query.bindText(6, subFileName)
    }
}

class SubtitlesCallable(dao: SubtitleDaoImpl, query: RoomSQLiteQuery) :
    CursorCallable<MutableList<SubtitleModel>>(dao.database, query) {
    /**
     * Every column is looked up by name once, before the loop, so the mapping does not depend on
     * the table's column order. A missing column throws IllegalArgumentException.
     */
    override fun read(cursor: Cursor): MutableList<SubtitleModel> {
        val uid = getColumnIndexOrThrow(cursor, "uid")
        val connectionId = getColumnIndexOrThrow(cursor, "connectionId")
        val contentId = getColumnIndexOrThrow(cursor, "contentId")
        val imdbId = getColumnIndexOrThrow(cursor, "imdbId")
        val subtitleId = getColumnIndexOrThrow(cursor, "subtitleId")
        val languageName = getColumnIndexOrThrow(cursor, "languageName")
        val subFileName = getColumnIndexOrThrow(cursor, "subFileName")
        val downloadedPath = getColumnIndexOrThrow(cursor, "downloadedPath")
        val result = ArrayList<SubtitleModel>(cursor.count)
        while (cursor.moveToNext()) {
            result.add(
                SubtitleModel(
                    uid = cursor.getLong(uid),
                    connectionId = if (cursor.isNull(connectionId)) null else cursor.getLong(connectionId),
                    contentId = cursor.textOrNull(contentId),
                    imdbId = cursor.textOrNull(imdbId),
                    subtitleId = cursor.textOrNull(subtitleId),
                    languageName = cursor.textOrNull(languageName),
                    subFileName = cursor.textOrNull(subFileName),
                    downloadedPath = cursor.textOrNull(downloadedPath),
                )
            )
        }
        return result
    }
}

/** Inserts one downloaded subtitle inside a transaction. */
class InsertSubtitleCallable(private val dao: SubtitleDaoImpl, private val model: SubtitleModel) : Callable<Unit> {
    /**
     * If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the row back.
     * endTransaction runs in every case.
     */
    override fun call() {
        dao.database.beginTransaction()
        try {
            dao.insertionAdapterOfSubtitle.insert(model)
            dao.database.setTransactionSuccessful()
        } finally {
            dao.database.endTransaction()
        }
    }
}
