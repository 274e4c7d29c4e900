/*
 * Implements SeriesDao by hand on Room's runtime. Each read builds a RoomSQLiteQuery, binds its
 * arguments by position and passes it to CoroutinesRoom.execute with a callable that turns the
 * cursor into rows or a count. Writes go through the SharedSQLiteStatement fields or the insertion
 * adapter, wrapped in callables that take the DAO so they can reach those fields and the database.
 * HIDDEN and SORT are pasted into the SQL text, so their placeholders count toward each acquire
 * size and shift every bind index after them.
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
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import java.util.concurrent.Callable

/**
 * When the bound flag is true in SQLite terms (non-zero), only rows with hidden = 0 pass.
 * Otherwise rows with hidden 0 or 1 pass, so a row whose hidden is NULL or any other value is
 * never returned.
 */
private const val HIDDEN = "(CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END)"
/**
 * Four placeholders, each compared with the same sort name. Only the matching CASE yields values;
 * the others are NULL for every row and leave the order alone. With 'AtoZ' the first two keys are
 * NULL throughout and rows sort by name ascending, and a name that matches none gives no defined
 * order.
 */
private const val SORT = "ORDER BY CASE WHEN (? == 'DEFAULT') THEN num END, CASE WHEN (? == 'RECENTLY_ADDED') THEN last_modified END DESC, CASE WHEN (? == 'AtoZ') THEN name END ASC, CASE WHEN (? == 'ZtoA') THEN name END DESC"

/**
 * SeriesModel queries. Every query is limited to one connectionId. RECENTLY_ADDED sorts by
 * last_modified; the sort name is bound once for each CASE of the ORDER BY; pageIndex is the number
 * of rows skipped.
 */
class SeriesDaoImpl(@JvmField val database: RoomDatabase) : SeriesDao {
    val db: RoomDatabase
        get() = database

    /**
     * nullif(?, 0) turns a uid of 0 into NULL so the table assigns the key. OR REPLACE makes a row
     * that clashes on a unique key replace the stored row instead of failing the batch.
     */
    val insertionAdapterOfSeries: EntityInsertionAdapter<SeriesModel> = object : EntityInsertionAdapter<SeriesModel>(database) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `SeriesModel` (`uid`,`connectionId`,`num`,`channel_count_per_group`,`default_category_index`,`category_id`,`category_name`,`name`,`series_id`,`stream_type`,`plot`,`cast`,`director`,`genre`,`releaseDate`,`last_modified`,`year`,`rating`,`rating_5based`,`backdrop`,`youtube_trailer`,`episode_run_time`,`cover`,`userAgent`,`parental_control`,`favourite`,`hidden`,`archive`,`tmdb_id`,`tmdb_logo`,`tmdb_backdrop`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Bind indexes follow the column list in createQuery one for one; adding or moving a
        // column means changing both, or every later value lands in the wrong column.
        override fun bind(statement: SupportSQLiteStatement, entity: SeriesModel) {
            statement.bindLong(1, entity.uid)
            statement.bindLong(2, entity.connectionId)
            statement.bindLong(3, entity.num)
            statement.bindLong(4, entity.channel_count_per_group.toLong())
            statement.bindLong(5, entity.default_category_index.toLong())
            statement.bindText(6, entity.category_id)
            statement.bindText(7, entity.category_name)
            statement.bindText(8, entity.name)
            statement.bindText(9, entity.series_id)
            statement.bindText(10, entity.stream_type)
            statement.bindText(11, entity.plot)
            statement.bindText(12, entity.cast)
            statement.bindText(13, entity.director)
            statement.bindText(14, entity.genre)
            statement.bindText(15, entity.releaseDate)
            statement.bindText(16, entity.last_modified)
            statement.bindText(17, entity.year)
            statement.bindText(18, entity.rating)
            statement.bindText(19, entity.rating_5based)
            statement.bindText(20, entity.backdrop)
            statement.bindText(21, entity.youtube_trailer)
            statement.bindText(22, entity.episode_run_time)
            statement.bindText(23, entity.cover)
            statement.bindText(24, entity.userAgent)
            statement.bindFlag(25, entity.parental_control)
            statement.bindFlag(26, entity.favourite)
            statement.bindFlag(27, entity.hidden)
            statement.bindFlag(28, entity.archive)
            statement.bindText(29, entity.tmdb_id)
            statement.bindText(30, entity.tmdb_logo)
            statement.bindText(31, entity.tmdb_backdrop)
        }
    }

    /**
     * Deletes only the given connection's rows; series of other connections stay.
     */
    val clearStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM SeriesModel WHERE connectionId = ?"
    }

    /**
     * Placeholders run flag, then connectionId, then key, the same order in which
     * SeriesFavouriteUpdateCallable hands its values to FlagUpdateCallable.
     */
    val updateFavouriteStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE SeriesModel SET favourite = ? WHERE connectionId = ? AND series_id = ?"
    }

    val resetFavouriteStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE SeriesModel SET favourite = ? WHERE connectionId = ?"
    }

    /**
     * Keyed by category_id, so one call sets the flag on every series of that category.
     */
    val updateHiddenStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE SeriesModel SET hidden = ? WHERE connectionId = ? AND category_id = ?"
    }

    val updateParentalStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE SeriesModel SET parental_control = ? WHERE connectionId = ? AND category_id = ?"
    }

    val updateTmdbLogoStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE SeriesModel SET tmdb_logo = ? WHERE connectionId = ? AND uid = ?"
    }

    override suspend fun searchAndSort(connectionId: Long, searchQuery: String, isExcludeHidden: Boolean, sortType: String, limit: Int): List<SeriesModel> {
        // Eight arguments: connectionId at 1, the search pattern at 2, the hidden flag at 3, the
        // sort name at 4 to 7 and the limit at 8.
        val query = RoomSQLiteQuery.acquire("SELECT * From SeriesModel WHERE connectionId = ? AND name LIKE ? AND $HIDDEN $SORT LIMIT ?", 8)
        query.bindLong(1, connectionId)
        query.bindString(2, searchQuery)
        query.bindFlag(3, isExcludeHidden)
        bindSort(query, 4, sortType)
        // A negative limit means no limit in SQLite, so -1 returns every matching row.
        query.bindLong(8, limit.toLong())
        // false runs the read without a wrapping transaction; the cancellation signal lets a
        // cancelled coroutine stop the running query.
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), SeriesSearchCallable(this, query))
    }

    override suspend fun searchAndSortByCategory(connectionId: Long, categoryId: String, searchQuery: String, genre: String, isExcludeHidden: Boolean, sortType: String): List<SeriesModel> {
        // IFNULL maps a NULL genre to '', so a pattern of '%' still matches series with no genre,
        // while a narrower pattern skips them.
        val query = RoomSQLiteQuery.acquire("SELECT * From SeriesModel WHERE connectionId = ? AND category_id = ? AND name LIKE ? AND IFNULL(genre, '') LIKE ? AND $HIDDEN $SORT", 9)
        query.bindLong(1, connectionId)
        query.bindString(2, categoryId)
        query.bindString(3, searchQuery)
        query.bindString(4, genre)
        query.bindFlag(5, isExcludeHidden)
        bindSort(query, 6, sortType)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), SeriesSearchCallable(this, query))
    }

    override suspend fun searchAndSortByCategoryPage(connectionId: Long, categoryId: String, pageLimit: Int, pageIndex: Int, searchQuery: String, genre: String, isExcludeHidden: Boolean, sortType: String): List<SeriesModel> {
        // Eleven arguments: five filters at 1 to 5, the sort name at 6 to 9, LIMIT at 10 and
        // OFFSET at 11.
        val query = RoomSQLiteQuery.acquire("SELECT * From SeriesModel WHERE connectionId = ? AND category_id = ? AND name LIKE ? AND IFNULL(genre, '') LIKE ? AND $HIDDEN $SORT LIMIT ? OFFSET ?", 11)
        query.bindLong(1, connectionId)
        query.bindString(2, categoryId)
        query.bindString(3, searchQuery)
        query.bindString(4, genre)
        query.bindFlag(5, isExcludeHidden)
        bindSort(query, 6, sortType)
        query.bindLong(10, pageLimit.toLong())
        // pageIndex is bound straight as the OFFSET: pageLimit 20 with pageIndex 40 returns
        // matching rows 41 to 60.
        query.bindLong(11, pageIndex.toLong())
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), SeriesSearchCallable(this, query))
    }

    override suspend fun searchAndSortByCategoryCount(connectionId: Long, categoryId: String, searchQuery: String, genre: String, isExcludeHidden: Boolean): Long {
        // Same filters as searchAndSortByCategoryPage without SORT or paging, so the count equals
        // the rows those pages can reach.
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) From SeriesModel WHERE connectionId = ? AND category_id = ? AND name LIKE ? AND IFNULL(genre, '') LIKE ? AND $HIDDEN", 5)
        query.bindLong(1, connectionId)
        query.bindString(2, categoryId)
        query.bindString(3, searchQuery)
        query.bindString(4, genre)
        query.bindFlag(5, isExcludeHidden)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), SeriesCountCallable(this, query))
    }

    override suspend fun searchAndSortByFavorite(connectionId: Long, searchQuery: String, sortType: String, isExcludeHidden: Boolean): List<SeriesModel> {
        // Seven arguments: three filters, then the sort name at 4 to 7, with no limit.
        val query = RoomSQLiteQuery.acquire("SELECT * From SeriesModel WHERE connectionId = ? AND name LIKE ? AND favourite = '1' AND $HIDDEN $SORT", 7)
        query.bindLong(1, connectionId)
        query.bindString(2, searchQuery)
        query.bindFlag(3, isExcludeHidden)
        bindSort(query, 4, sortType)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), SeriesSearchCallable(this, query))
    }

    override suspend fun updateFavourite(connectionId: Long, seriesId: String, isFavourite: Boolean) {
        // true runs the update inside a transaction.
        CoroutinesRoom.execute(database, true, SeriesFavouriteUpdateCallable(this, isFavourite, connectionId, seriesId))
    }

    override suspend fun searchAndSortCount(connectionId: Long, searchQuery: String, isExcludeHidden: Boolean): Long {
        // Counts with the same filters as searchAndSortPage, so the page count is ceil(count /
        // pageLimit); 45 rows at 20 per page give 3 pages.
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) From SeriesModel WHERE connectionId = ? AND name LIKE ? AND $HIDDEN", 3)
        query.bindLong(1, connectionId)
        query.bindString(2, searchQuery)
        query.bindFlag(3, isExcludeHidden)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), SeriesCountCallable(this, query))
    }

    override suspend fun searchAndSortPage(connectionId: Long, searchQuery: String, pageLimit: Int, pageIndex: Int, isExcludeHidden: Boolean, sortType: String): List<SeriesModel> {
        // Nine arguments: three filters, the sort name at 4 to 7, LIMIT at 8 and OFFSET at 9.
        val query = RoomSQLiteQuery.acquire("SELECT * From SeriesModel WHERE connectionId = ? AND name LIKE ? AND $HIDDEN $SORT LIMIT ? OFFSET ?", 9)
        query.bindLong(1, connectionId)
        query.bindString(2, searchQuery)
        query.bindFlag(3, isExcludeHidden)
        bindSort(query, 4, sortType)
        query.bindLong(8, pageLimit.toLong())
        query.bindLong(9, pageIndex.toLong())
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), SeriesSearchCallable(this, query))
    }

    override suspend fun searchAndSortCategory(connectionId: Long, searchQuery: String, sortType: String, isExcludeHidden: Boolean): List<SeriesModel> {
        // Groups by category_id so COUNT(*) gives each category's series total. SQLite fills the
        // other selected columns from one row of the group, so only the category fields are
        // meaningful. The search pattern matches category_name, and DEFAULT orders by
        // default_category_index rather than num.
        val query = RoomSQLiteQuery.acquire(
            "SELECT *,COUNT(*) as channel_count_per_group From SeriesModel WHERE connectionId = ? AND category_name LIKE ? AND $HIDDEN GROUP BY category_id ORDER BY CASE WHEN (? == 'DEFAULT') THEN default_category_index END, CASE WHEN (? == 'RECENTLY_ADDED') THEN last_modified END DESC, CASE WHEN (? == 'AtoZ') THEN category_name END ASC, CASE WHEN (? == 'ZtoA') THEN category_name END DESC",
            7
        )
        query.bindLong(1, connectionId)
        query.bindString(2, searchQuery)
        query.bindFlag(3, isExcludeHidden)
        bindSort(query, 4, sortType)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), SeriesSearchCallable(this, query))
    }

    override suspend fun deleteSeries(connectionId: Long) {
        // The delete runs inside a transaction, like the other writes here.
        CoroutinesRoom.execute(database, true, DeleteAllSeriesCallable(this, connectionId))
    }

    override suspend fun insertSeries(series: List<SeriesModel>) {
        CoroutinesRoom.execute(database, true, SeriesInsertCallable(this, series))
    }

    /**
     * Binds sortType to the four SORT placeholders that start at firstIndex; with firstIndex 4
     * these are indexes 4, 5, 6 and 7.
     */
    private fun bindSort(query: RoomSQLiteQuery, firstIndex: Int, sortType: String) {
        for (index in firstIndex until firstIndex + 4) {
            query.bindString(index, sortType)
        }
    }
}

/** Maps every row of a `SELECT *` over SeriesModel. */
abstract class SeriesListCallable(database: RoomDatabase, query: RoomSQLiteQuery) :
    CursorCallable<MutableList<SeriesModel>>(database, query) {
    /**
     * Returns every row mapped, or an empty list when the query matched nothing.
     */
    override fun read(cursor: Cursor): MutableList<SeriesModel> = StreamRows.series(cursor)
}

/** The first row of a `SELECT *` over SeriesModel, or null. */
abstract class SeriesRowCallable(database: RoomDatabase, query: RoomSQLiteQuery) :
    CursorCallable<SeriesModel?>(database, query) {
    /**
     * Maps all rows and keeps the first, so an empty result gives null.
     */
    override fun read(cursor: Cursor): SeriesModel? = StreamRows.series(cursor).firstOrNull()
}

class SeriesSearchCallable(dao: SeriesDaoImpl, query: RoomSQLiteQuery) : SeriesListCallable(dao.database, query)

class SeriesListByNameCallable(dao: SeriesDaoImpl, query: RoomSQLiteQuery) : SeriesListCallable(dao.database, query)

class GenreGroupCallable(dao: SeriesDaoImpl, query: RoomSQLiteQuery) : SeriesListCallable(dao.database, query)

class RandomSeriesCallable(dao: SeriesDaoImpl, query: RoomSQLiteQuery) : SeriesListCallable(dao.database, query)

class SeriesByNameCallable(dao: SeriesDaoImpl, query: RoomSQLiteQuery) : SeriesRowCallable(dao.database, query)

class SeriesByNameReleaseDateCallable(dao: SeriesDaoImpl, query: RoomSQLiteQuery) : SeriesRowCallable(dao.database, query)

class SeriesByNameReleaseDateAndDesCallable(dao: SeriesDaoImpl, query: RoomSQLiteQuery) : SeriesRowCallable(dao.database, query)

class SeriesBySeriesIdCallable(dao: SeriesDaoImpl, query: RoomSQLiteQuery) : SeriesRowCallable(dao.database, query)

/**
 * Reads the single COUNT(*) value through CountCallable.
 */
class SeriesCountCallable(dao: SeriesDaoImpl, query: RoomSQLiteQuery) : CountCallable(dao.database, query)

/** Deletes every series of the connection. */
class DeleteAllSeriesCallable(dao: SeriesDaoImpl, private val connectionId: Long) :
    StatementCallable(dao.database, dao.clearStatement) {
    /**
     * The clear statement's only placeholder is connectionId.
     */
    override fun bindArgs(program: SupportSQLiteProgram) {
        program.bindLong(1, connectionId)
    }
}

class HiddenSeriesCallable(dao: SeriesDaoImpl, isHidden: Boolean, connectionId: Long, categoryId: String?) :
    FlagUpdateCallable(dao.database, dao.updateHiddenStatement, isHidden, connectionId, categoryId)

class ParentalSeriesCallable(dao: SeriesDaoImpl, isParentalControl: Boolean, connectionId: Long, categoryId: String?) :
    FlagUpdateCallable(dao.database, dao.updateParentalStatement, isParentalControl, connectionId, categoryId)

class SeriesFavouriteUpdateCallable(dao: SeriesDaoImpl, isFavourite: Boolean, connectionId: Long, seriesId: String?) :
    FlagUpdateCallable(dao.database, dao.updateFavouriteStatement, isFavourite, connectionId, seriesId)

class SeriesInsertCallable(
    private val dao: SeriesDaoImpl,
    private val series: List<SeriesModel>,
) : Callable<Unit> {
    /**
     * If insert throws, endTransaction runs without setTransactionSuccessful and the whole batch
     * is rolled back, so no half-written list stays.
     */
    override fun call() {
        dao.database.beginTransaction()
        try {
            dao.insertionAdapterOfSeries.insert(series)
            dao.database.setTransactionSuccessful()
        } finally {
            dao.database.endTransaction()
        }
    }
}
