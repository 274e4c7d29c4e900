/*
 * Room implementation of VodDao. Each read acquires a pooled RoomSQLiteQuery from SQL built with
 * the shared HIDDEN filter and SORT clause, then binds arguments in placeholder order. It runs
 * through CoroutinesRoom.execute with a cancellation signal: lists go through VodSearchCallable,
 * counts through VodCountCallable. Writes use the insertion adapter or one of the
 * SharedSQLiteStatement fields, which the callables at the bottom take and bind. The count passed
 * to acquire must equal the number of ? in the SQL, those in HIDDEN and SORT included.
 */
package io.nn.neun

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.createCancellationSignal
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteStatement
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import java.util.concurrent.Callable

/**
 * One placeholder. Bound true, it keeps only rows with hidden = 0. Bound false, it keeps rows with
 * hidden 0 or 1; a NULL or any other hidden value never passes.
 */
private const val HIDDEN = "(CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END)"
/**
 * Four placeholders, each bound to the same sort name by bindSort. Only the matching CASE yields a
 * value; the others are NULL for every row and do not change the order. DEFAULT sorts by num
 * ascending, RECENTLY_ADDED by added descending, and AtoZ and ZtoA by name. Any other name leaves
 * every key NULL, so no order is set.
 */
private const val SORT = "ORDER BY CASE WHEN (? == 'DEFAULT') THEN num END, CASE WHEN (? == 'RECENTLY_ADDED') THEN added END DESC, CASE WHEN (? == 'AtoZ') THEN name END ASC, CASE WHEN (? == 'ZtoA') THEN name END DESC"

/**
 * VodModel queries. Every query is limited to one connectionId. The sort name is bound once for each
 * CASE of the ORDER BY; pageIndex is the number of rows skipped.
 */
class VodDaoImpl(@JvmField val database: RoomDatabase) : VodDao {
    val db: RoomDatabase
        get() = database

    /**
     * INSERT OR REPLACE: a row that clashes with a stored key is deleted and written anew. nullif
     * turns a uid of 0 into NULL, so a new movie gets its key from the database.
     */
    val insertionAdapterOfVod: EntityInsertionAdapter<VodModel> = object : EntityInsertionAdapter<VodModel>(database) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `VodModel` (`uid`,`connectionId`,`num`,`channel_count_per_group`,`default_category_index`,`category_id`,`category_name`,`stream_type`,`stream_id`,`name`,`stream_icon`,`year`,`rating`,`rating_5based`,`added`,`custom_sid`,`container_extension`,`direct_source`,`userAgent`,`is_adult`,`parental_control`,`favourite`,`hidden`,`archive`,`tmdb_id`,`tmdb_logo`,`tmdb_backdrop`,`genre`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Positions 1 to 28 follow the column list of createQuery one for one. The two counts are
        // Int and are widened to Long.
        override fun bind(statement: SupportSQLiteStatement, entity: VodModel) {
            statement.bindLong(1, entity.uid)
            statement.bindLong(2, entity.connectionId)
            statement.bindLong(3, entity.num)
            statement.bindLong(4, entity.channel_count_per_group.toLong())
            statement.bindLong(5, entity.default_category_index.toLong())
            statement.bindText(6, entity.category_id)
            statement.bindText(7, entity.category_name)
            statement.bindText(8, entity.stream_type)
            statement.bindText(9, entity.stream_id)
            statement.bindText(10, entity.name)
            statement.bindText(11, entity.stream_icon)
            statement.bindText(12, entity.year)
            statement.bindText(13, entity.rating)
            statement.bindText(14, entity.rating_5based)
            statement.bindText(15, entity.added)
            statement.bindText(16, entity.custom_sid)
            statement.bindText(17, entity.container_extension)
            statement.bindText(18, entity.direct_source)
            statement.bindText(19, entity.userAgent)
            // The five flags at 20 to 24 go through bindFlag, the same helper the queries use for
            // isExcludeHidden.
            statement.bindFlag(20, entity.is_adult)
            statement.bindFlag(21, entity.parental_control)
            statement.bindFlag(22, entity.favourite)
            statement.bindFlag(23, entity.hidden)
            statement.bindFlag(24, entity.archive)
            statement.bindText(25, entity.tmdb_id)
            statement.bindText(26, entity.tmdb_logo)
            statement.bindText(27, entity.tmdb_backdrop)
            statement.bindText(28, entity.genre)
        }
    }

    /**
     * Each SharedSQLiteStatement compiles its SQL once and hands the same statement out again. The
     * callables below take them and bind their arguments.
     */
    val clearStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM VodModel WHERE connectionId = ?"
    }

    /**
     * The placeholders are the new favourite flag, connectionId and stream_id, the order in which
     * VodFavouriteUpdateCallable passes them.
     */
    val updateFavouriteStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE VodModel SET favourite = ? WHERE connectionId = ? AND stream_id = ?"
    }

    /**
     * Sets the same flag on every movie of the connection, whatever its stream.
     */
    val resetFavouriteStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE VodModel SET favourite = ? WHERE connectionId = ?"
    }

    /**
     * Hides or shows a whole category through HiddenCallable. updateParentalStatement works the
     * same way through ParentalControlCallable.
     */
    val updateHiddenStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE VodModel SET hidden = ? WHERE connectionId = ? AND category_id = ?"
    }

    val updateParentalStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE VodModel SET parental_control = ? WHERE connectionId = ? AND category_id = ?"
    }

    val updateTmdbLogoStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE VodModel SET tmdb_logo = ? WHERE connectionId = ? AND uid = ?"
    }

    override suspend fun searchAndSortCount(connectionId: Long, searchQuery: String, isExcludeHidden: Boolean): Long {
        // searchQuery goes to LIKE as given, so "%" matches every name while "ab" matches only
        // that exact name. SQLite's LIKE ignores ASCII case.
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) From VodModel WHERE connectionId = ? AND name LIKE ? AND $HIDDEN", 3)
        query.bindLong(1, connectionId)
        query.bindString(2, searchQuery)
        query.bindFlag(3, isExcludeHidden)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), VodCountCallable(this, query))
    }

    override suspend fun searchAndSortByCategoryCount(connectionId: Long, categoryId: String, searchQuery: String, isExcludeHidden: Boolean): Long {
        // Four placeholders: category_id is compared exactly and name by LIKE.
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) From VodModel WHERE connectionId = ? AND category_id = ? AND name LIKE ? AND $HIDDEN", 4)
        query.bindLong(1, connectionId)
        query.bindString(2, categoryId)
        query.bindString(3, searchQuery)
        query.bindFlag(4, isExcludeHidden)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), VodCountCallable(this, query))
    }

    override suspend fun searchAndSort(connectionId: Long, searchQuery: String, isExcludeHidden: Boolean, sortType: String, limit: Int): List<VodModel> {
        // The 8 placeholders are connectionId, the pattern, the HIDDEN flag, four sort copies at 4
        // to 7, and the limit at 8.
        val query = RoomSQLiteQuery.acquire("SELECT * From VodModel WHERE connectionId = ? AND name LIKE ? AND $HIDDEN $SORT LIMIT ?", 8)
        query.bindLong(1, connectionId)
        query.bindString(2, searchQuery)
        query.bindFlag(3, isExcludeHidden)
        bindSort(query, 4, sortType)
        query.bindLong(8, limit.toLong())
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), VodSearchCallable(this, query))
    }

    override suspend fun searchAndSortByCategory(connectionId: Long, categoryId: String, searchQuery: String, sortType: String, isExcludeHidden: Boolean): List<VodModel> {
        // There is no LIMIT, so the whole category comes back. The 8 placeholders are two keys,
        // the pattern, the flag and four sort copies.
        val query = RoomSQLiteQuery.acquire("SELECT * From VodModel WHERE connectionId = ? AND category_id = ? AND name LIKE ? AND $HIDDEN $SORT", 8)
        query.bindLong(1, connectionId)
        query.bindString(2, categoryId)
        query.bindString(3, searchQuery)
        query.bindFlag(4, isExcludeHidden)
        bindSort(query, 5, sortType)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), VodSearchCallable(this, query))
    }

    override suspend fun searchAndSortByFavorite(connectionId: Long, searchQuery: String, sortType: String, isExcludeHidden: Boolean): List<VodModel> {
        // There are 7 placeholders, with the sort copies at 4 to 7, and no LIMIT.
        val query = RoomSQLiteQuery.acquire("SELECT * From VodModel WHERE connectionId = ? AND name LIKE ? AND favourite = '1' AND $HIDDEN $SORT", 7)
        query.bindLong(1, connectionId)
        query.bindString(2, searchQuery)
        query.bindFlag(3, isExcludeHidden)
        bindSort(query, 4, sortType)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), VodSearchCallable(this, query))
    }

    override suspend fun searchAndSortCategory(connectionId: Long, searchQuery: String, sortType: String, isExcludeHidden: Boolean): List<VodModel> {
        // GROUP BY category_id gives one row per category; the other columns come from one row of
        // the group, which SQLite picks. This ORDER BY has its own four CASEs, by
        // default_category_index and category_name, still bound by bindSort at 4 to 7.
        val query = RoomSQLiteQuery.acquire(
            "SELECT *,COUNT(*) as channel_count_per_group From VodModel WHERE connectionId = ? AND category_name LIKE ? AND $HIDDEN GROUP BY category_id ORDER BY CASE WHEN (? == 'DEFAULT') THEN default_category_index END, CASE WHEN (? == 'RECENTLY_ADDED') THEN added END DESC, CASE WHEN (? == 'AtoZ') THEN category_name END ASC, CASE WHEN (? == 'ZtoA') THEN category_name END DESC",
            7
        )
        query.bindLong(1, connectionId)
        query.bindString(2, searchQuery)
        query.bindFlag(3, isExcludeHidden)
        bindSort(query, 4, sortType)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), VodSearchCallable(this, query))
    }

    override suspend fun updateFavouriteVod(connectionId: Long, streamId: String, isFavourite: Boolean) {
        // true makes Room run the update on its transaction executor.
        CoroutinesRoom.execute(database, true, VodFavouriteUpdateCallable(this, isFavourite, connectionId, streamId))
    }

    override suspend fun searchAndSortByCategoryWithGenre(connectionId: Long, categoryId: String, searchQuery: String, genre: String, isExcludeHidden: Boolean, sortType: String): List<VodModel> {
        // IFNULL makes a NULL genre compare as '', so the pattern "%" still lets a movie with no
        // genre through. NULL LIKE '%' alone would drop it.
        val query = RoomSQLiteQuery.acquire("SELECT * From VodModel WHERE connectionId = ? AND category_id = ? AND name LIKE ? AND IFNULL(genre, '') LIKE ? AND $HIDDEN $SORT", 9)
        query.bindLong(1, connectionId)
        query.bindString(2, categoryId)
        query.bindString(3, searchQuery)
        query.bindString(4, genre)
        query.bindFlag(5, isExcludeHidden)
        bindSort(query, 6, sortType)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), VodSearchCallable(this, query))
    }

    override suspend fun searchAndSortByCategoryCountWithGenre(connectionId: Long, categoryId: String, searchQuery: String, genre: String, isExcludeHidden: Boolean): Long {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) From VodModel WHERE connectionId = ? AND category_id = ? AND name LIKE ? AND IFNULL(genre, '') LIKE ? AND $HIDDEN", 5)
        query.bindLong(1, connectionId)
        query.bindString(2, categoryId)
        query.bindString(3, searchQuery)
        query.bindString(4, genre)
        query.bindFlag(5, isExcludeHidden)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), VodCountCallable(this, query))
    }

    override suspend fun searchAndSortByCategoryPageWithGenre(connectionId: Long, categoryId: String, pageLimit: Int, pageIndex: Int, searchQuery: String, genre: String, isExcludeHidden: Boolean, sortType: String): List<VodModel> {
        // The 11 placeholders are five filter values, four sort copies at 6 to 9, LIMIT at 10 and
        // OFFSET at 11. pageLimit 20 with pageIndex 40 returns rows 41 to 60 of the sorted result.
        val query = RoomSQLiteQuery.acquire("SELECT * From VodModel WHERE connectionId = ? AND category_id = ? AND name LIKE ? AND IFNULL(genre, '') LIKE ? AND $HIDDEN $SORT LIMIT ? OFFSET ?", 11)
        query.bindLong(1, connectionId)
        query.bindString(2, categoryId)
        query.bindString(3, searchQuery)
        query.bindString(4, genre)
        query.bindFlag(5, isExcludeHidden)
        bindSort(query, 6, sortType)
        query.bindLong(10, pageLimit.toLong())
        query.bindLong(11, pageIndex.toLong())
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), VodSearchCallable(this, query))
    }

    override suspend fun searchAndSortByCategoryPage(connectionId: Long, categoryId: String, searchQuery: String, pageLimit: Int, pageIndex: Int, isExcludeHidden: Boolean, sortType: String): List<VodModel> {
        // Same as the genre page without the genre: sort at 5 to 8, LIMIT at 9, OFFSET at 10.
        val query = RoomSQLiteQuery.acquire("SELECT * From VodModel WHERE connectionId = ? AND category_id = ? AND name LIKE ? AND $HIDDEN $SORT LIMIT ? OFFSET ?", 10)
        query.bindLong(1, connectionId)
        query.bindString(2, categoryId)
        query.bindString(3, searchQuery)
        query.bindFlag(4, isExcludeHidden)
        bindSort(query, 5, sortType)
        query.bindLong(9, pageLimit.toLong())
        query.bindLong(10, pageIndex.toLong())
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), VodSearchCallable(this, query))
    }

    override suspend fun searchAndSortPage(connectionId: Long, searchQuery: String, pageLimit: Int, pageIndex: Int, isExcludeHidden: Boolean, sortType: String): List<VodModel> {
        // Sort at 4 to 7, LIMIT at 8, OFFSET at 9.
        val query = RoomSQLiteQuery.acquire("SELECT * From VodModel WHERE connectionId = ? AND name LIKE ? AND $HIDDEN $SORT LIMIT ? OFFSET ?", 9)
        query.bindLong(1, connectionId)
        query.bindString(2, searchQuery)
        query.bindFlag(3, isExcludeHidden)
        bindSort(query, 4, sortType)
        query.bindLong(8, pageLimit.toLong())
        query.bindLong(9, pageIndex.toLong())
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), VodSearchCallable(this, query))
    }

    override suspend fun insertAll(movies: List<VodModel>) {
        // All rows go in one transaction, as VodInsertCallable shows.
        CoroutinesRoom.execute(database, true, VodInsertCallable(this, movies))
    }

    /**
     * Binds the one sort name to the four placeholders starting at firstIndex: 4 fills 4, 5, 6 and
     * 7. firstIndex must be the position right after the filter placeholders.
     */
    private fun bindSort(query: RoomSQLiteQuery, firstIndex: Int, sortType: String) {
        for (index in firstIndex until firstIndex + 4) {
            query.bindString(index, sortType)
        }
    }
}

/** Maps every row of a `SELECT *` over VodModel. */
abstract class VodListCallable(database: RoomDatabase, query: RoomSQLiteQuery) :
    CursorCallable<MutableList<VodModel>>(database, query) {
    /**
     * StreamRows.vods does all the mapping, so the subclasses below differ only in name and in the
     * DAO they take the database from.
     */
    override fun read(cursor: Cursor): MutableList<VodModel> = StreamRows.vods(cursor)
}

/**
 * Used for every list query of VodDaoImpl, searchAndSortCategory included.
 */
class VodSearchCallable(dao: VodDaoImpl, query: RoomSQLiteQuery) : VodListCallable(dao.database, query)

class RandomMoviesCallable(dao: VodDaoImpl, query: RoomSQLiteQuery) : VodListCallable(dao.database, query)

class VodGenreGroupCallable(dao: VodDaoImpl, query: RoomSQLiteQuery) : VodListCallable(dao.database, query)

class MovieListByNameCallable(dao: VodDaoImpl, query: RoomSQLiteQuery) : VodListCallable(dao.database, query)

class VodCountCallable(dao: VodDaoImpl, query: RoomSQLiteQuery) : CountCallable(dao.database, query)

/** The first column of every row: stream ids. */
class FavouriteStreamIdsCallable(dao: VodDaoImpl, query: RoomSQLiteQuery) : TextListCallable(dao.database, query)

/** The first column of every row: category names. */
class CategoryNamesCallable(dao: VodDaoImpl, query: RoomSQLiteQuery) : TextListCallable(dao.database, query)

/** Deletes every movie of the connection. */
class VodClearCallable(dao: VodDaoImpl, private val connectionId: Long) :
    StatementCallable(dao.database, dao.clearStatement) {
    /**
     * Binds position 1, the only ? of clearStatement.
     */
    override fun bindArgs(program: SupportSQLiteProgram) {
        program.bindLong(1, connectionId)
    }
}

/**
 * The flag and the two keys are passed in the order of updateHiddenStatement's placeholders:
 * hidden, connectionId, category_id.
 */
class HiddenCallable(dao: VodDaoImpl, isHidden: Boolean, connectionId: Long, categoryId: String?) :
    FlagUpdateCallable(dao.database, dao.updateHiddenStatement, isHidden, connectionId, categoryId)

class ParentalControlCallable(dao: VodDaoImpl, isParentalControl: Boolean, connectionId: Long, categoryId: String?) :
    FlagUpdateCallable(dao.database, dao.updateParentalStatement, isParentalControl, connectionId, categoryId)

/**
 * Keys on stream_id rather than category_id, with the same flag, connectionId, key order.
 */
class VodFavouriteUpdateCallable(dao: VodDaoImpl, isFavourite: Boolean, connectionId: Long, streamId: String?) :
    FlagUpdateCallable(dao.database, dao.updateFavouriteStatement, isFavourite, connectionId, streamId)

class VodInsertCallable(
    private val dao: VodDaoImpl,
    private val movies: List<VodModel>,
) : Callable<Unit> {
    /**
     * The adapter writes each movie in turn inside one transaction. If any insert throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back the whole list;
     * endTransaction runs in every case.
     */
    override fun call() {
        dao.database.beginTransaction()
        try {
            dao.insertionAdapterOfVod.insert(movies)
            dao.database.setTransactionSuccessful()
        } finally {
            dao.database.endTransaction()
        }
    }
}
