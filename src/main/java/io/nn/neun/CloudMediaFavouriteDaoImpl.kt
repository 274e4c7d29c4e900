/*
 * Cloud favourite storage on Room, written by hand. Each suspend write wraps a Callable and hands
 * it to CoroutinesRoom.execute with inTransaction true, while the id lookup runs its cursor
 * directly on the calling thread. The insertion adapter and the two shared delete statements are
 * created once per DAO and reused by every call. The delete callables reach those statements
 * through the DAO and bind their arguments in bindArgs.
 */
package io.nn.neun

import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteStatement
import com.dorvobex.purplesdk.sdkmodels.entity_models.CloudMediaFavouriteModel
import java.util.concurrent.Callable

class CloudMediaFavouriteDaoImpl(@JvmField val database: RoomDatabase) : CloudMediaFavouriteDao {
    val db: RoomDatabase
        get() = database

    val insertionAdapterOfCloudMediaFavourite = CloudMediaFavouriteInsertAdapter(database)

    /**
     * A SharedSQLiteStatement keeps one compiled statement for reuse across calls; its single
     * placeholder is the favorite_id.
     */
    val deleteStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM CloudMediaFavouriteModel WHERE favorite_id = ?"
    }

    val deleteAllStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM CloudMediaFavouriteModel"
    }

    override suspend fun insertFavourite(model: CloudMediaFavouriteModel) {
        // A single model goes through the same list callable, so both insert paths share one
        // transactional write.
        CoroutinesRoom.execute(database, true, CloudMediaFavouriteInsertCallable(database, insertionAdapterOfCloudMediaFavourite, listOf(model)))
    }

    override suspend fun insertList(models: List<CloudMediaFavouriteModel>) {
        CoroutinesRoom.execute(database, true, CloudMediaFavouriteInsertCallable(database, insertionAdapterOfCloudMediaFavourite, models))
    }

    override fun getFavouriteIdFromContentId(contentId: String): String? {
        // LIMIT 1 with no ORDER BY: when several rows share a content_id, which favorite_id comes
        // back is not fixed.
        val statement = RoomSQLiteQuery.acquire("SELECT favorite_id FROM CloudMediaFavouriteModel WHERE content_id = ? LIMIT 1", 1)
        statement.bindString(1, contentId)
        // Throws if called while a suspending transaction is open, since this query runs on the
        // current thread.
        database.assertNotSuspendingTransaction()
        val cursor = query(database, statement, false, null)
        try {
            // An empty result gives null without reading any column.
            return if (cursor.moveToFirst()) cursor.textOrNull(0) else null
        } finally {
            cursor.close()
            statement.release()
        }
    }

    override suspend fun deleteFavourite(favouriteId: String) {
        CoroutinesRoom.execute(database, true, CloudMediaFavouriteDeleteCallable(this, favouriteId))
    }

    override suspend fun deleteAllFavourites() {
        CoroutinesRoom.execute(database, true, CloudMediaFavouriteDeleteAllCallable(this))
    }
}

/** Inserts or replaces a CloudMediaFavouriteModel row (keyed by _id). */
class CloudMediaFavouriteInsertAdapter(database: RoomDatabase) : EntityInsertionAdapter<CloudMediaFavouriteModel>(database) {
    /**
     * REPLACE overwrites a row with the same key instead of adding a second one; the ten columns
     * follow the bind indexes 1 to 10 in order.
     */
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `CloudMediaFavouriteModel` (`_id`,`content_id`,`content_type`,`content_url`,`episode`,`favorite_id`,`imdb`,`profile_id`,`season`,`tmdb`) VALUES (?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: CloudMediaFavouriteModel) {
        statement.bindString(1, entity._id)
        statement.bindText(2, entity.content_id)
        statement.bindText(3, entity.content_type)
        statement.bindText(4, entity.content_url)
        statement.bindText(5, entity.episode)
        statement.bindText(6, entity.favorite_id)
        statement.bindText(7, entity.imdb)
        statement.bindText(8, entity.profile_id)
        statement.bindText(9, entity.season)
        statement.bindText(10, entity.tmdb)
    }
}

class CloudMediaFavouriteInsertCallable(
    private val database: RoomDatabase,
    private val adapter: CloudMediaFavouriteInsertAdapter,
    private val models: List<CloudMediaFavouriteModel>,
) : Callable<Unit> {
    override fun call() {
        // All models are written in one transaction. setTransactionSuccessful runs only after the
        // last insert, so a throw part-way rolls back the whole list, and endTransaction always
        // runs.
        database.beginTransaction()
        try {
            adapter.insert(models)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}

class CloudMediaFavouriteDeleteCallable(dao: CloudMediaFavouriteDaoImpl, private val favouriteId: String) :
    StatementCallable(dao.database, dao.deleteStatement) {
    override fun bindArgs(program: SupportSQLiteProgram) {
        program.bindString(1, favouriteId)
    }
}

class CloudMediaFavouriteDeleteAllCallable(dao: CloudMediaFavouriteDaoImpl) :
    StatementCallable(dao.database, dao.deleteAllStatement) {
    /**
     * The DELETE has no WHERE clause and so no placeholder; nothing is bound.
     */
    override fun bindArgs(program: SupportSQLiteProgram) {
    }
}
