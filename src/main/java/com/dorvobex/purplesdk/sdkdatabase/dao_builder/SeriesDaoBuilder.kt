/*
 * Gives callers asynchronous access to the series rows stored for a single connection, plus the
 * category flags tied to them. Each method launches work on the injected scope, gets the Room DAO
 * by casting psDatabase.seriesDao() to SeriesDaoImpl, and either binds a raw SQL query into a
 * callable or calls a DAO method. It then hands the result to the caller's callback through
 * launchOnMain. Every method filters or writes by connectionModel.uid, so rows from other
 * connections are never touched. The two ScopeOff variants use runBlocking instead of the scope.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import io.nn.neun.DBUtil
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdknums.PSSortOption
import com.dorvobex.purplesdk.sdknums.PSStreamType
import io.nn.neun.CategoryDaoImpl
import io.nn.neun.DeleteAllSeriesCallable
import io.nn.neun.FavoriteCountCallable
import io.nn.neun.GenreGroupCallable
import io.nn.neun.HiddenSeriesCallable
import io.nn.neun.HiddenStreamCallable
import io.nn.neun.ParentalSeriesCallable
import io.nn.neun.ParentalStreamCallable
import io.nn.neun.RandomSeriesCallable
import io.nn.neun.RecentlyAddedCallable
import io.nn.neun.ResetFavouriteCallable
import io.nn.neun.SeriesByNameCallable
import io.nn.neun.SeriesByNameReleaseDateAndDesCallable
import io.nn.neun.SeriesByNameReleaseDateCallable
import io.nn.neun.SeriesBySeriesIdCallable
import io.nn.neun.SeriesDaoImpl
import io.nn.neun.SeriesListByNameCallable
import io.nn.neun.TmdbLogoCallable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The internal constructor means only code in this module creates builders. The scope decides the
 * lifetime of every launched query. If a DAO call throws inside scope.launch, the exception goes
 * to the scope and the callback is not invoked.
 */
class SeriesDaoBuilder internal constructor(
    private val scope: CoroutineScope,
    val psDatabase: PSDatabase,
    val connectionModel: ConnectionInfoModel,
) {
    /**
     * Exact, case-sensitive match on name under SQLite's default binary collation. Returns the
     * single row the callable maps, or null when nothing matches.
     */
    fun getSeriesByName(
        name: String,
        onDbOperation: (SeriesModel?) -> Unit,
    ) {
        // The DAO is fetched fresh on each call, so the builder holds no DAO state between calls.
        scope.launch {
            val seriesDao = psDatabase.seriesDao() as SeriesDaoImpl
            // Bind indices are 1-based and must agree with the argument count given to acquire,
            // which is 2 here.
            val query = RoomSQLiteQuery.acquire("SELECT * FROM SeriesModel WHERE connectionId = ? AND name = ?", 2).apply {
                bindLong(1, connectionModel.uid)
                bindString(2, name)
            }
            // false means the read runs outside a transaction. The cancellation signal lets Room
            // abort the cursor if the coroutine is cancelled.
            val result = CoroutinesRoom.execute(seriesDao.db, false, DBUtil.createCancellationSignal(), SeriesByNameCallable(seriesDao, query))
            // The callback runs only after the query finishes; a cancelled coroutine never reaches
            // this line.
            launchOnMain { onDbOperation(result) }
        }
    }

    /**
     * Requires exact equality on releaseDate and plot, and a fuzzy substring match on name.
     */
    fun getSeriesByNameReleaseDateAndDes(
        name: String,
        releaseDate: String,
        plot: String,
        onDbOperation: (SeriesModel?) -> Unit,
    ) {
        scope.launch {
            val seriesDao = psDatabase.seriesDao() as SeriesDaoImpl
            // Commas, periods, hyphens and colons are stripped from both the stored name and the
            // argument before a LIKE substring test. For example, the argument "Spider-Man: Home"
            // becomes "SpiderMan Home", which is found inside a stored "Spider-Man: Home Coming"
            // once that is stripped too. LIKE is case-insensitive for ASCII letters, and any % or
            // _ in the argument still acts as a wildcard.
            val query = RoomSQLiteQuery.acquire(
                "SELECT * FROM SeriesModel WHERE connectionId = ? AND releaseDate = ? AND plot = ? AND REPLACE(REPLACE(REPLACE(REPLACE(name, ',', ''), '.', ''), '-', ''), ':', '') LIKE '%' || REPLACE(REPLACE(REPLACE(REPLACE(?, ',', ''), '.', ''), '-', ''), ':', '') || '%'",
                4
            ).apply {
                bindLong(1, connectionModel.uid)
                bindString(2, releaseDate)
                bindString(3, plot)
                bindString(4, name)
            }
            val result = CoroutinesRoom.execute(seriesDao.db, false, DBUtil.createCancellationSignal(), SeriesByNameReleaseDateAndDesCallable(seriesDao, query))
            launchOnMain { onDbOperation(result) }
        }
    }


    /**
     * Same punctuation-insensitive name match as the method above, but without the plot condition,
     * so more rows can qualify.
     */
    fun getSeriesByNameReleaseDate(
        name: String,
        releaseDate: String,
        onDbOperation: (SeriesModel?) -> Unit,
    ) {
        scope.launch {
            val seriesDao = psDatabase.seriesDao() as SeriesDaoImpl
            // Only the first matching row reaches the callback, as a single nullable model; ties
            // between several matches are not ordered by the query.
            val query = RoomSQLiteQuery.acquire(
                "SELECT * FROM SeriesModel WHERE connectionId = ? AND releaseDate = ? AND REPLACE(REPLACE(REPLACE(REPLACE(name, ',', ''), '.', ''), '-', ''), ':', '') LIKE '%' || REPLACE(REPLACE(REPLACE(REPLACE(?, ',', ''), '.', ''), '-', ''), ':', '') || '%'",
                3
            ).apply {
                bindLong(1, connectionModel.uid)
                bindString(2, releaseDate)
                bindString(3, name)
            }
            val result = CoroutinesRoom.execute(seriesDao.db, false, DBUtil.createCancellationSignal(), SeriesByNameReleaseDateCallable(seriesDao, query))
            launchOnMain { onDbOperation(result) }
        }
    }

    /**
     * With the default isExcludeHidden = false, hidden series are returned too.
     */
    fun getSeriesBySeriesId(
        seriesId: String,
        isExcludeHidden: Boolean = false,
        onDbOperation: (SeriesModel?) -> Unit,
    ) {
        scope.launch {
            val seriesDao = psDatabase.seriesDao() as SeriesDaoImpl
            // The CASE gives two modes. Binding 1 keeps only rows with hidden = 0. Binding 0 keeps
            // rows with hidden 0 or 1, so a NULL or any other value is excluded in both modes.
            val query = RoomSQLiteQuery.acquire(
                "SELECT * FROM SeriesModel WHERE connectionId = ? AND series_id = ? AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END)",
                3
            ).apply {
                bindLong(1, connectionModel.uid)
                bindString(2, seriesId)
                // SQLite has no boolean type, so the flag is bound as 1 or 0 for the CASE
                // condition.
                bindLong(3, if (isExcludeHidden) 1L else 0L)
            }
            val result = CoroutinesRoom.execute(seriesDao.db, false, DBUtil.createCancellationSignal(), SeriesBySeriesIdCallable(seriesDao, query))
            launchOnMain { onDbOperation(result) }
        }
    }

    /**
     * runBlocking blocks whatever thread calls this, including the main thread, until the block
     * completes. The InterruptedException declaration is for Java callers.
     */
    @Throws(InterruptedException::class)
    fun getSeriesBySeriesIdScopeOff(
        seriesId: String,
        isExcludeHidden: Boolean = false,
        onDbOperation: (SeriesModel?) -> Unit,
    ) {
        // Blocks the calling thread until the query and the callback are done
        runBlocking {
            // Same query and callable as getSeriesBySeriesId; only the threading differs.
            val seriesDao = psDatabase.seriesDao() as SeriesDaoImpl
            val query = RoomSQLiteQuery.acquire(
                "SELECT * FROM SeriesModel WHERE connectionId = ? AND series_id = ? AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END)",
                3
            ).apply {
                bindLong(1, connectionModel.uid)
                bindString(2, seriesId)
                bindLong(3, if (isExcludeHidden) 1L else 0L)
            }
            val result =
                CoroutinesRoom.execute(seriesDao.db, false, DBUtil.createCancellationSignal(), SeriesBySeriesIdCallable(seriesDao, query))
            launchOnMain { onDbOperation(result) }
        }
    }

    /**
     * Same exact-name query as getSeriesByName, but every matching row is returned as a list; an
     * empty list means no match.
     */
    fun getSeriesListByName(
        name: String,
        onDbOperation: (List<SeriesModel>) -> Unit,
    ) {
        scope.launch {
            val seriesDao = psDatabase.seriesDao() as SeriesDaoImpl
            val query = RoomSQLiteQuery.acquire("SELECT * FROM SeriesModel WHERE connectionId = ? AND name = ?", 2).apply {
                bindLong(1, connectionModel.uid)
                bindString(2, name)
            }
            val result = CoroutinesRoom.execute(seriesDao.db, false, DBUtil.createCancellationSignal(), SeriesListByNameCallable(seriesDao, query))
            launchOnMain { onDbOperation(result) }
        }
    }

    /**
     * GROUP BY genre yields one row per distinct genre value. SELECT * does not say which row
     * within a group SQLite returns, so only the genre column of each result is predictable.
     */
    fun getSeriesGenreGroup(
        isExcludeHidden: Boolean = false,
        onDbOperation: (List<SeriesModel>) -> Unit,
    ) {
        scope.launch {
            val seriesDao = psDatabase.seriesDao() as SeriesDaoImpl
            // The hidden filter is applied before grouping, so a genre whose rows are all hidden
            // disappears when isExcludeHidden is true.
            val query = RoomSQLiteQuery.acquire(
                "SELECT * FROM SeriesModel WHERE connectionId = ? AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) GROUP BY genre",
                2
            ).apply {
                bindLong(1, connectionModel.uid)
                bindLong(2, if (isExcludeHidden) 1L else 0L)
            }
            val result = CoroutinesRoom.execute(seriesDao.db, false, DBUtil.createCancellationSignal(), GenreGroupCallable(seriesDao, query))
            launchOnMain { onDbOperation(result) }
        }
    }

    /**
     * Fire-and-forget: there is no callback, so callers cannot tell when the delete has finished.
     */
    fun deleteAllSeriesByConnectionId() {
        scope.launch {
            val seriesDao = psDatabase.seriesDao() as SeriesDaoImpl
            // true runs the delete in a transaction, scoped to this connection's uid.
            CoroutinesRoom.execute(seriesDao.db, true, DeleteAllSeriesCallable(seriesDao, connectionModel.uid))
        }
    }

    /**
     * The default limit of Int.MAX_VALUE effectively means no cap.
     */
    fun searchAndSort(
        searchQuery: String = "",
        sortOption: PSSortOption = PSSortOption.DEFAULT,
        isExcludeHidden: Boolean = false,
        limit: Int = Int.MAX_VALUE,
        onDbOperation: (List<SeriesModel>) -> Unit,
    ) {
        scope.launch {
            // The search text is wrapped in % on both sides. "abc" becomes "%abc%", and the
            // default empty string becomes "%%", which matches every non-null value. The sort
            // option is passed by enum name, so renaming a PSSortOption constant changes what the
            // DAO receives.
            val result = (psDatabase.seriesDao() as SeriesDaoImpl).searchAndSort(
                connectionModel.uid,
                "%$searchQuery%",
                isExcludeHidden,
                sortOption.name,
                limit,
            )
            launchOnMain { onDbOperation(result) }
        }
    }

    /**
     * Category-scoped search. Genre gets the same %…% wrapping as the search text, so an empty
     * genre disables that filter for non-null values.
     */
    fun searchAndSortByCategory(
        categoryId: String,
        searchQuery: String = "",
        genre: String = "",
        sortOption: PSSortOption = PSSortOption.DEFAULT,
        isExcludeHidden: Boolean = false,
        onDbOperation: (List<SeriesModel>) -> Unit,
    ) {
        scope.launch {
            val result = (psDatabase.seriesDao() as SeriesDaoImpl).searchAndSortByCategory(
                connectionModel.uid,
                categoryId,
                "%$searchQuery%",
                "%$genre%",
                isExcludeHidden,
                sortOption.name,
                )
                launchOnMain {
                    onDbOperation(
                        result
                    )
                }
            }
    }

    /**
     * Paged form of searchAndSortByCategory. pageSize and pageIndex are forwarded unchanged, and
     * the DAO decides how the offset is derived.
     */
    fun searchAndSortByCategoryPage(
        categoryId: String,
        pageSize: Int,
        pageIndex: Int,
        searchQuery: String = "",
        genre: String = "",
        sortOption: PSSortOption = PSSortOption.DEFAULT,
        isExcludeHidden: Boolean = false,
        onDbOperation: (List<SeriesModel>) -> Unit,
    ) {
        scope.launch {
            val result = (psDatabase.seriesDao() as SeriesDaoImpl).searchAndSortByCategoryPage(
                connectionModel.uid,
                categoryId,
                pageSize,
                pageIndex,
                "%$searchQuery%",
                "%$genre%",
                isExcludeHidden,
                sortOption.name
            )
            launchOnMain {
                onDbOperation(
                    result
                )
            }
        }
    }

    /**
     * Counts the rows that searchAndSortByCategoryPage would page through with the same filters.
     * Sort order is left out because it cannot change a count.
     */
    fun searchAndSortByCategoryCount(
        categoryId: String,
        searchQuery: String = "",
        genre: String = "",
        isExcludeHidden: Boolean = false,
        onDbOperation: (Long) -> Unit,
    ) {
        scope.launch {
            val result = (psDatabase.seriesDao() as SeriesDaoImpl).searchAndSortByCategoryCount(
                connectionModel.uid,
                categoryId,
                "%$searchQuery%",
                "%$genre%",
                isExcludeHidden
            )
            launchOnMain {
                onDbOperation(
                    result,
                )
            }
        }
    }

    /**
     * Clears the favourite flag for this connection's series.
     */
    fun resetFavouriteSeries(onDbOperation: () -> Unit) {
        scope.launch {
            val seriesDao = psDatabase.seriesDao() as SeriesDaoImpl
            // false is the favourite value passed to the callable, which runs in a write
            // transaction. The callback follows only after the transaction completes.
            CoroutinesRoom.execute(seriesDao.db, true, ResetFavouriteCallable(seriesDao, false, connectionModel.uid))
            launchOnMain { onDbOperation() }
        }
    }

    /**
     * Counts favourites under the same hidden-filter rules used elsewhere.
     */
    fun getFavoriteCount(isExcludeHidden: Boolean = false, onDbOperation: (Long) -> Unit) {
        scope.launch {
            val seriesDao = psDatabase.seriesDao() as SeriesDaoImpl
            // favourite is compared against the text '1'; the same CASE as in getSeriesBySeriesId
            // decides whether hidden rows count.
            val query = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) From SeriesModel WHERE connectionId = ? AND favourite = '1' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END)",
                2
            ).apply {
                bindLong(1, connectionModel.uid)
                bindLong(2, if (isExcludeHidden) 1L else 0L)
            }
            val result = CoroutinesRoom.execute(seriesDao.db, false, DBUtil.createCancellationSignal(), FavoriteCountCallable(seriesDao, query))
            launchOnMain { onDbOperation(result) }
        }
    }

    /**
     * The argument order here differs from searchAndSort: sort name comes before the hidden flag,
     * matching this DAO method's signature.
     */
    fun searchAndSortByFavorite(
        searchQuery: String = "",
        sortOption: PSSortOption = PSSortOption.DEFAULT,
        isExcludeHidden: Boolean = false,
        onDbOperation: (List<SeriesModel>) -> Unit,
    ) {
        scope.launch {
            val result = (psDatabase.seriesDao() as SeriesDaoImpl).searchAndSortByFavorite(
                connectionModel.uid,
                "%$searchQuery%",
                sortOption.name,
                isExcludeHidden
                )
                launchOnMain {
                    onDbOperation(
                        result
                    )
                }
            }
    }

    /**
     * The DAO call is made directly rather than through CoroutinesRoom. The callback fires once it
     * returns.
     */
    fun updateFavourite(
        seriesId: String,
        isFavourite: Boolean,
        onDbOperation: () -> Unit,
    ) {
        scope.launch {
            (psDatabase.seriesDao() as SeriesDaoImpl).updateFavourite(connectionModel.uid, seriesId, isFavourite)
            launchOnMain { onDbOperation() }
        }
    }

    /**
     * uid identifies the row to update, while connectionModel.uid is also passed so the update
     * stays inside the current connection.
     */
    fun updateTmdbLogo(
        uid: Long,
        tmdbLogo: String,
        onDbOperation: () -> Unit,
    ) {
        scope.launch {
            val seriesDao = psDatabase.seriesDao() as SeriesDaoImpl
            // Write transaction. The callback is posted only after the callable has finished.
            CoroutinesRoom.execute(seriesDao.db, true, TmdbLogoCallable(seriesDao, tmdbLogo, connectionModel.uid, uid))
            launchOnMain { onDbOperation() }
        }
    }

    /**
     * ORDER BY RANDOM() shuffles the whole connection's rows before LIMIT, so a different set can
     * come back on each call. In SQLite a negative limit means no limit.
     */
    fun getRandomSeries(limit: Int = 10, onDbOperation: (List<SeriesModel>) -> Unit) {
        scope.launch {
            val seriesDao = psDatabase.seriesDao() as SeriesDaoImpl
            // No hidden filter is applied here, unlike most other reads, so hidden series can be
            // picked.
            val query = RoomSQLiteQuery.acquire("SELECT * FROM SeriesModel WHERE connectionId = ? ORDER BY RANDOM() LIMIT ?", 2).apply {
                bindLong(1, connectionModel.uid)
                bindLong(2, limit.toLong())
            }
            val result = CoroutinesRoom.execute(seriesDao.db, false, DBUtil.createCancellationSignal(), RandomSeriesCallable(seriesDao, query))
            launchOnMain { onDbOperation(result) }
        }

    }

    /**
     * Companion count for searchAndSortPage, using the same %…% wrapping and hidden flag.
     */
    fun searchAndSortCount(
        searchQuery: String = "",
        isExcludeHidden: Boolean = false,
        onDbOperation: (Long) -> Unit,
    ) {

        scope.launch {

            val result = (psDatabase.seriesDao() as SeriesDaoImpl).searchAndSortCount(
                connectionModel.uid,
                "%$searchQuery%",
                isExcludeHidden,
                )
            launchOnMain {
                    onDbOperation(
                        result,
                    )
                }
            }
        }

    /**
     * pageSize and pageIndex come before the search text in this DAO call, unlike
     * searchAndSortByCategoryPage.
     */
    fun searchAndSortPage(
        pageSize: Int,
        pageIndex: Int,
        searchQuery: String = "",
        sortOption: PSSortOption = PSSortOption.DEFAULT,
        isExcludeHidden: Boolean = false,
        onDbOperation: (List<SeriesModel>) -> Unit,
    ){
        scope.launch {
            val result = (psDatabase.seriesDao() as SeriesDaoImpl).searchAndSortPage(
                connectionModel.uid,
                "%$searchQuery%",
                pageSize,
                pageIndex,
                isExcludeHidden,
                sortOption.name
                )
                launchOnMain {
                    onDbOperation(
                        result
                    )
                }
            }
    }

    /**
     * Newest first by last_modified. The default limit is 50 rows.
     */
    fun getRecentlyAdded(limit: Int = 50, isExcludeHidden: Boolean = false, onDbOperation: (List<SeriesModel>) -> Unit) {
        scope.launch {
            val seriesDao = psDatabase.seriesDao() as SeriesDaoImpl
            // Rows are excluded when their name contains any of the listed substrings, matched
            // case-insensitively for ASCII. The hidden CASE is then applied before ordering and
            // limiting.
            val query = RoomSQLiteQuery.acquire(
                "SELECT * From SeriesModel WHERE connectionId = ? AND name NOT LIKE '%xxx%' AND name NOT LIKE '%xx%' AND name NOT LIKE '%adult%' AND name NOT LIKE '%porn%' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY last_modified DESC LIMIT ?",
                3
            ).apply {
                bindLong(1, connectionModel.uid)
                bindLong(2, if (isExcludeHidden) 1L else 0L)
                bindLong(3, limit.toLong())
            }
            val result = CoroutinesRoom.execute(seriesDao.db, false, DBUtil.createCancellationSignal(), RecentlyAddedCallable(seriesDao, query))
            launchOnMain { onDbOperation(result) }
        }
    }

    /**
     * Blocking twin of getRecentlyAdded with the same query, filters and limit, for callers that
     * cannot use the scope.
     */
    @Throws(InterruptedException::class)
    fun getRecentlyAddedScopeOff(
        limit: Int = 50,
        isExcludeHidden: Boolean = false,
        onDbOperation: (List<SeriesModel>) -> Unit,
    ) {
        // Blocks the calling thread until the query and the callback are done
        runBlocking {
            val seriesDao = psDatabase.seriesDao() as SeriesDaoImpl
            val query = RoomSQLiteQuery.acquire(
                "SELECT * From SeriesModel WHERE connectionId = ? AND name NOT LIKE '%xxx%' AND name NOT LIKE '%xx%' AND name NOT LIKE '%adult%' AND name NOT LIKE '%porn%' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY last_modified DESC LIMIT ?",
                3
            ).apply {
                bindLong(1, connectionModel.uid)
                bindLong(2, if (isExcludeHidden) 1L else 0L)
                bindLong(3, limit.toLong())
            }
            val result = CoroutinesRoom.execute(seriesDao.db, false, DBUtil.createCancellationSignal(), RecentlyAddedCallable(seriesDao, query))
            launchOnMain { onDbOperation(result) }
        }
    }

    /**
     * Sort order is passed before the hidden flag, matching this DAO method's parameter order.
     */
    fun searchAndSortCategory(
        searchQuery: String = "",
        sortOption: PSSortOption = PSSortOption.DEFAULT,
        isExcludeHidden: Boolean = false,
        onDbOperation: (List<SeriesModel>) -> Unit
    ) {
        scope.launch {
            val result = (psDatabase.seriesDao() as SeriesDaoImpl).searchAndSortCategory(
                connectionModel.uid,
                "%$searchQuery%",
                sortOption.name,
                isExcludeHidden,
            )
            launchOnMain {
                onDbOperation(
                    result
                )
            }
        }
    }


    /**
     * Updates the category row first, then the series rows in that category.
     */
    fun updateParentalControl(categoryId: String, isParentalControlOn: Boolean, onDbOperation: () -> Unit) {
        scope.launch {
            val categoryDao = psDatabase.categoryDao() as CategoryDaoImpl
            // PSStreamType.SERIES tells the category callable which kind of category to change.
            CoroutinesRoom.execute(categoryDao.db, true, ParentalStreamCallable(categoryDao, isParentalControlOn, connectionModel.uid, categoryId, PSStreamType.SERIES))
            val seriesDao = psDatabase.seriesDao() as SeriesDaoImpl
            // This is a second, separate transaction. If it fails, the category change above stays
            // committed and the callback is not called.
            CoroutinesRoom.execute(seriesDao.db, true, ParentalSeriesCallable(seriesDao, isParentalControlOn, connectionModel.uid, categoryId))
            launchOnMain { onDbOperation() }
        }
    }

    /**
     * Same two-step pattern as updateParentalControl, but for the hidden flag. The series rows
     * updated here are the ones the hidden CASE filters in the read methods examine.
     */
    fun updateHidden(categoryId: String, isHidden: Boolean, onDbOperation: () -> Unit) {
        scope.launch {
            val categoryDao = psDatabase.categoryDao() as CategoryDaoImpl
            CoroutinesRoom.execute(categoryDao.db, true, HiddenStreamCallable(categoryDao, isHidden, connectionModel.uid, categoryId, PSStreamType.SERIES))
            val seriesDao = psDatabase.seriesDao() as SeriesDaoImpl
            // Runs only after the category update succeeds, so a failure there leaves the series
            // rows unchanged.
            CoroutinesRoom.execute(seriesDao.db, true, HiddenSeriesCallable(seriesDao, isHidden, connectionModel.uid, categoryId))
            launchOnMain { onDbOperation() }
        }
    }

}
