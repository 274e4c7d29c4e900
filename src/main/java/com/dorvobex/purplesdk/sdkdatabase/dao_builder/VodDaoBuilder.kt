/*
 * Wraps the movie (VodModel) queries and some category updates of a Room database behind callback
 * methods tied to one connection. Most methods launch a coroutine in the supplied scope and cast
 * the DAO to VodDaoImpl. They then either bind a RoomSQLiteQuery and run it through
 * CoroutinesRoom.execute with a result-mapping callable, or forward to a VodDaoImpl method, and
 * finally pass the result to onDbOperation through launchOnMain. Every method except the stream-id
 * lookup limits its work to connectionModel.uid. The two ScopeOff variants use runBlocking on the
 * caller's thread instead of the scope, and one lookup reads its cursor itself. Results arrive
 * only through the callbacks, and the writes built here pass true as the transaction flag.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import io.nn.neun.CursorUtil
import io.nn.neun.DBUtil
import io.nn.neun.StringUtil
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSSortOption
import com.dorvobex.purplesdk.sdknums.PSStreamType
import io.nn.neun.VodClearCallable
import io.nn.neun.FavoriteCountCallable
import io.nn.neun.HiddenCallable
import io.nn.neun.HiddenStreamCallable
import io.nn.neun.MovieByNameAndIdCallable
import io.nn.neun.MovieByNameAndYearCallable
import io.nn.neun.MovieByNameCallable
import io.nn.neun.MovieByStreamIdCallable
import io.nn.neun.MovieListByNameCallable
import io.nn.neun.ParentalControlCallable
import io.nn.neun.ParentalStreamCallable
import io.nn.neun.RandomMoviesCallable
import io.nn.neun.RecentlyAddedCallable
import io.nn.neun.ResetFavouriteCallable
import io.nn.neun.CategoryDaoImpl
import io.nn.neun.VodDaoImpl
import io.nn.neun.TmdbLogoCallable
import io.nn.neun.VodGenreGroupCallable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Holds the scope that the non-blocking methods launch into, the database whose DAOs are cast to
 * their Impl classes to reach db and their extra methods, and the connection whose uid is bound
 * into nearly every query.
 */
class VodDaoBuilder(
    private val scope: CoroutineScope,
    internal val psDatabase: PSDatabase,
    internal val connectionModel: ConnectionInfoModel
) {
    /**
     * Counts the current connection's rows whose favourite column equals '1', optionally leaving
     * out hidden ones, and hands that single number to the callback.
     */
    fun getFavoriteCount(
        isExcludeHidden: Boolean = false,
        onDbOperation: (count: Long) -> Unit
    ) {
        scope.launch {
            val dao = psDatabase.vodDao() as VodDaoImpl
            // The CASE acts as a hidden filter. Binding 1 keeps only rows with hidden = 0, and
            // binding 0 keeps rows with hidden 1 or 0. For 10 favourites of which 3 are hidden,
            // isExcludeHidden = true yields 7 and false yields 10. The 2 given to acquire must
            // equal the number of ? markers.
            val query = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) From VodModel WHERE connectionId = ? AND favourite = '1' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END)",
                2
            )
            query.bindLong(1, connectionModel.uid)
            // Placeholders are numbered from 1 in the order they appear in the SQL, so this second
            // bind feeds the CASE condition.
            query.bindLong(2, if (isExcludeHidden) 1L else 0L)
            // The false flag runs the read outside a transaction; FavoriteCountCallable turns the
            // cursor into the Long.
            val count = CoroutinesRoom.execute(
                dao.db,
                false,
                DBUtil.createCancellationSignal(),
                FavoriteCountCallable(dao, query)
            )
            // The count goes to the callback through launchOnMain, the same hand-off that every
            // scope-based method here uses after its query.
            launchOnMain {
                onDbOperation(count)
            }
        }
    }

    /**
     * Picks up to limit movies of the connection in random order, so repeated calls can return
     * different selections; no hidden filter is applied here.
     */
    fun getRandomMovies(
        limit: Int = 10,
        onDbOperation: (list: List<VodModel>) -> Unit
    ) {
        scope.launch {
            val dao = psDatabase.vodDao() as VodDaoImpl
            val query = RoomSQLiteQuery.acquire(
                "SELECT * FROM VodModel WHERE connectionId = ? ORDER BY RANDOM() LIMIT ?",
                2
            )
            query.bindLong(1, connectionModel.uid)
            // limit is widened to Long for binding; with the default 10 and a connection holding 4
            // movies, the list has 4 entries.
            query.bindLong(2, limit.toLong())
            val list = CoroutinesRoom.execute(
                dao.db,
                false,
                DBUtil.createCancellationSignal(),
                RandomMoviesCallable(dao, query)
            )
            launchOnMain {
                onDbOperation(list)
            }
        }
    }

    /**
     * Forwards to the DAO's count variant of searchAndSort, passing only the connection, the
     * wrapped search text and the hidden flag, so the count does not depend on any sort choice.
     */
    fun searchAndSortCount(
        searchQuery: String = "",
        isExcludeHidden: Boolean = false,
        onDbOperation: (count: Long) -> Unit
    ) {
        // searchQuery reaches the DAO wrapped in percent signs, so 'star' is passed as '%star%'.
        scope.launch {
            (psDatabase.vodDao() as VodDaoImpl)
                .searchAndSortCount(
                    connectionModel.uid,
                    "%$searchQuery%",
                    isExcludeHidden
                ).also {
                    // also passes the DAO result through unchanged and schedules the callback with
                    // it.
                    launchOnMain {
                        onDbOperation(it)
                    }
                }
        }
    }

    /**
     * Same count as searchAndSortCount but restricted to one categoryId, which is passed as given
     * without wrapping.
     */
    fun searchAndSortByCategoryCount(
        categoryId: String,
        searchQuery: String = "",
        isExcludeHidden: Boolean = false,
        onDbOperation: (count: Long) -> Unit
    ) {
        scope.launch {
            (psDatabase.vodDao() as VodDaoImpl)
                .searchAndSortByCategoryCount(
                    connectionModel.uid,
                    categoryId,
                    "%$searchQuery%",
                    isExcludeHidden
                ).also {
                    launchOnMain {
                        onDbOperation(it)
                    }
                }
        }
    }

    /**
     * Returns matching movies sorted by sortOption; the default limit of Int.MAX_VALUE leaves the
     * list effectively uncapped.
     */
    fun searchAndSort(
        searchQuery: String = "",
        sortOption: PSSortOption = PSSortOption.DEFAULT,
        isExcludeHidden: Boolean = false,
        limit: Int = Int.MAX_VALUE,
        onDbOperation: (list: List<VodModel>) -> Unit
    ) {
        // The sort choice crosses into the DAO as the enum constant's name, so
        // PSSortOption.DEFAULT becomes the string DEFAULT, and renaming a constant changes what
        // the DAO receives.
        scope.launch {
            (psDatabase.vodDao() as VodDaoImpl)
                .searchAndSort(
                    connectionModel.uid,
                    "%$searchQuery%",
                    isExcludeHidden,
                    sortOption.name,
                    limit
                ).also {
                    launchOnMain {
                        onDbOperation(it)
                    }
                }
        }
    }

    /**
     * Lists a category's matching movies without a limit. Here the DAO takes sortOption.name
     * before isExcludeHidden, while searchAndSort takes them the other way round, so check the
     * argument order per DAO method when editing.
     */
    fun searchAndSortByCategory(
        categoryId: String,
        searchQuery: String = "",
        sortOption: PSSortOption = PSSortOption.DEFAULT,
        isExcludeHidden: Boolean = false,
        onDbOperation: (list: List<VodModel>) -> Unit
    ) {
        scope.launch {
            (psDatabase.vodDao() as VodDaoImpl)
                .searchAndSortByCategory(
                    connectionModel.uid,
                    categoryId,
                    "%$searchQuery%",
                    sortOption.name,
                    isExcludeHidden
                ).also {
                    launchOnMain {
                        onDbOperation(it)
                    }
                }
        }
    }

    /**
     * Restricts the search to the connection's favourites and forwards arguments in the same order
     * as searchAndSortByCategory, minus the category.
     */
    fun searchAndSortByFavorite(
        searchQuery: String = "",
        sortOption: PSSortOption = PSSortOption.DEFAULT,
        isExcludeHidden: Boolean = false,
        onDbOperation: (list: List<VodModel>) -> Unit
    ) {
        scope.launch {
            (psDatabase.vodDao() as VodDaoImpl)
                .searchAndSortByFavorite(
                    connectionModel.uid,
                    "%$searchQuery%",
                    sortOption.name,
                    isExcludeHidden
                ).also {
                    launchOnMain {
                        onDbOperation(it)
                    }
                }
        }
    }

    /**
     * Forwards to the DAO's searchAndSortCategory; this wrapper only supplies the connection,
     * pattern, sort name and hidden flag.
     */
    fun searchAndSortCategory(
        searchQuery: String = "",
        sortOption: PSSortOption = PSSortOption.DEFAULT,
        isExcludeHidden: Boolean = false,
        onDbOperation: (list: List<VodModel>) -> Unit
    ) {
        scope.launch {
            (psDatabase.vodDao() as VodDaoImpl)
                .searchAndSortCategory(
                    connectionModel.uid,
                    "%$searchQuery%",
                    sortOption.name,
                    isExcludeHidden
                ).also {
                    launchOnMain {
                        onDbOperation(it)
                    }
                }
        }
    }

    /**
     * Returns one VodModel row per distinct genre of the connection, with the hidden filter
     * applied.
     */
    fun getVodGenreGroup(
        isExcludeHidden: Boolean = false,
        onDbOperation: (list: List<VodModel>) -> Unit
    ) {
        scope.launch {
            val dao = psDatabase.vodDao() as VodDaoImpl
            // With SELECT * and GROUP BY genre, SQLite returns one row per genre value and takes
            // the other columns from one row of that group; all NULL genres form a single group.
            val query = RoomSQLiteQuery.acquire(
                "SELECT * FROM VodModel WHERE connectionId = ? AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) GROUP BY genre",
                2
            )
            query.bindLong(1, connectionModel.uid)
            query.bindLong(2, if (isExcludeHidden) 1L else 0L)
            val list = CoroutinesRoom.execute(
                dao.db,
                false,
                DBUtil.createCancellationSignal(),
                VodGenreGroupCallable(dao, query)
            )
            launchOnMain {
                onDbOperation(list)
            }
        }
    }


    /**
     * Returns the newest movies first by the added column, capped at limit (50 by default), with
     * the hidden filter applied.
     */
    fun getRecentlyAdded(
        limit: Int = 50,
        isExcludeHidden: Boolean = false,
        onDbOperation: (list: List<VodModel>) -> Unit
    ) {
        scope.launch {
            val dao = psDatabase.vodDao() as VodDaoImpl
            // Names containing any of the four listed substrings are dropped before ordering.
            // SQLite's LIKE ignores case for ASCII letters by default, so 'Adult' is excluded as
            // well.
            val query = RoomSQLiteQuery.acquire(
                "SELECT * From VodModel WHERE connectionId = ? AND name NOT LIKE '%xxx%' AND name NOT LIKE '%xx%' AND name NOT LIKE '%adult%' AND name NOT LIKE '%porn%' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY added DESC LIMIT ?",
                3
            )
            query.bindLong(1, connectionModel.uid)
            query.bindLong(2, if (isExcludeHidden) 1L else 0L)
            // The third placeholder is the LIMIT, so with limit 50 and 120 eligible movies only
            // the 50 with the largest added values come back.
            query.bindLong(3, limit.toLong())
            val list = CoroutinesRoom.execute(
                dao.db,
                false,
                DBUtil.createCancellationSignal(),
                RecentlyAddedCallable(dao, query)
            )
            launchOnMain {
                onDbOperation(list)
            }
        }
    }

    // Blocks the calling thread until the query and the callback have finished.
    @Throws(InterruptedException::class)
    fun getRecentlyAddedScopeOff(
        limit: Int = 50,
        isExcludeHidden: Boolean = false,
        onDbOperation: (list: List<VodModel>) -> Unit
    ) {
        // Runs the same query as getRecentlyAdded but on the caller's thread through runBlocking,
        // independent of scope. runBlocking throws InterruptedException if that thread is
        // interrupted, hence the @Throws for Java callers.
        runBlocking {
            val dao = psDatabase.vodDao() as VodDaoImpl
            val query = RoomSQLiteQuery.acquire(
                "SELECT * From VodModel WHERE connectionId = ? AND name NOT LIKE '%xxx%' AND name NOT LIKE '%xx%' AND name NOT LIKE '%adult%' AND name NOT LIKE '%porn%' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY added DESC LIMIT ?",
                3
            )
            query.bindLong(1, connectionModel.uid)
            query.bindLong(2, if (isExcludeHidden) 1L else 0L)
            query.bindLong(3, limit.toLong())
            val list = CoroutinesRoom.execute(
                dao.db,
                false,
                DBUtil.createCancellationSignal(),
                RecentlyAddedCallable(dao, query)
            )
            launchOnMain {
                onDbOperation(list)
            }
        }
    }

    /**
     * Looks up one movie by stream id within the connection and honours the hidden filter;
     * MovieByStreamIdCallable reduces the cursor to the single model given to the callback.
     */
    fun getMovieByStreamId(
        streamId: String,
        isExcludeHidden: Boolean = false,
        onDbOperation: (model: VodModel) -> Unit
    ) {
        scope.launch {
            val dao = psDatabase.vodDao() as VodDaoImpl
            val query = RoomSQLiteQuery.acquire(
                "SELECT * FROM VodModel WHERE connectionId = ? AND stream_id = ? AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END)",
                3
            )
            query.bindLong(1, connectionModel.uid)
            // stream_id is bound as text, matching how the column is read back as a String in the
            // cursor mapping further down.
            query.bindString(2, streamId)
            query.bindLong(3, if (isExcludeHidden) 1L else 0L)
            val model = CoroutinesRoom.execute(
                dao.db,
                false,
                DBUtil.createCancellationSignal(),
                MovieByStreamIdCallable(dao, query)
            )
            launchOnMain {
                onDbOperation(model)
            }
        }
    }

    /**
     * Returns every movie of the connection whose name equals name exactly; no wildcards are added
     * and no hidden filter applies.
     */
    fun getMovieListByName(
        name: String,
        onDbOperation: (model: List<VodModel>) -> Unit
    ) {
        scope.launch {
            val dao = psDatabase.vodDao() as VodDaoImpl
            val query = RoomSQLiteQuery.acquire("SELECT * FROM VodModel WHERE connectionId = ? AND name = ?", 2)
            query.bindLong(1, connectionModel.uid)
            query.bindString(2, name)
            val list = CoroutinesRoom.execute(
                dao.db,
                false,
                DBUtil.createCancellationSignal(),
                MovieListByNameCallable(dao, query)
            )
            launchOnMain {
                onDbOperation(list)
            }
        }
    }

    /**
     * Uses the same SQL as getMovieListByName, but MovieByNameCallable reduces the result to one
     * VodModel for the callback.
     */
    fun getMovieByName(
        name: String,
        onDbOperation: (model: VodModel) -> Unit
    ) {
        scope.launch {
            val dao = psDatabase.vodDao() as VodDaoImpl
            val query = RoomSQLiteQuery.acquire("SELECT * FROM VodModel WHERE connectionId = ? AND name = ?", 2)
            query.bindLong(1, connectionModel.uid)
            query.bindString(2, name)
            val model = CoroutinesRoom.execute(
                dao.db,
                false,
                DBUtil.createCancellationSignal(),
                MovieByNameCallable(dao, query)
            )
            launchOnMain {
                onDbOperation(model)
            }
        }
    }

    /**
     * Narrows an exact name match by an equality test on tmdb_id, within the current connection
     * only.
     */
    fun getMovieByNameAndId(
        name: String,
        id: String?,
        onDbOperation: (model: VodModel) -> Unit
    ) {
        scope.launch {
            val dao = psDatabase.vodDao() as VodDaoImpl
            val query = RoomSQLiteQuery.acquire(
                "SELECT * FROM VodModel WHERE connectionId = ? AND name = ? AND tmdb_id =?",
                3
            )
            query.bindLong(1, connectionModel.uid)
            query.bindString(2, name)
            if (id == null) {
                query.bindNull(3)
            } else {
                query.bindString(3, id)
            }
            val model = CoroutinesRoom.execute(
                dao.db,
                false,
                DBUtil.createCancellationSignal(),
                MovieByNameAndIdCallable(dao, query)
            )
            launchOnMain {
                onDbOperation(model)
            }
        }
    }

    /**
     * Works like getMovieByNameAndId but matches on the year column, which is bound as text.
     */
    fun getMovieByNameAndYear(
        name: String,
        year: String?,
        onDbOperation: (model: VodModel) -> Unit
    ) {
        scope.launch {
            val dao = psDatabase.vodDao() as VodDaoImpl
            val query = RoomSQLiteQuery.acquire(
                "SELECT * FROM VodModel WHERE connectionId = ? AND name = ? AND year =?",
                3
            )
            query.bindLong(1, connectionModel.uid)
            query.bindString(2, name)
            if (year == null) {
                query.bindNull(3)
            } else {
                query.bindString(3, year)
            }
            val model = CoroutinesRoom.execute(
                dao.db,
                false,
                DBUtil.createCancellationSignal(),
                MovieByNameAndYearCallable(dao, query)
            )
            launchOnMain {
                onDbOperation(model)
            }
        }
    }

    // Looks up movies by stream id across all connections; the callback runs on the launching coroutine.
    fun getExistingMoviesFromDbByStreamIds(
        streamIds: List<String>,
        onDbOperation: (model: List<VodModel>) -> Unit
    ) {

        scope.launch {
            val dao = psDatabase.vodDao() as VodDaoImpl
            // The SQL is assembled at run time because the IN list needs one ? per stream id; size
            // is then given to acquire so the placeholder count matches the binds below.
            val builder = StringUtil.newStringBuilder()
            builder.append("SELECT * FROM VodModel WHERE stream_id IN (")
            val size = streamIds.size
            StringUtil.appendPlaceholders(builder, size)
            builder.append(")")
            val query = RoomSQLiteQuery.acquire(builder.toString(), size)
            // Binding walks the list in order from index 1, so the n-th id fills the n-th
            // placeholder. A duplicated id is bound twice but still matches its rows only once.
            var argIndex = 1
            for (streamId in streamIds) {
                query.bindString(argIndex, streamId)
                argIndex++
            }
            // Checked before the direct cursor query, which bypasses CoroutinesRoom.execute and
            // runs on whatever dispatcher scope uses.
            dao.db.assertNotSuspendingTransaction()
            val cursor = DBUtil.query(dao.db, query, false, null)
            val idsFound = try {
                // Column positions are resolved once by name before the loop so each row is read
                // by index; a missing column makes getColumnIndexOrThrow fail before any row is
                // mapped.
                val uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid")
                val connectionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "connectionId")
                val numIndex = CursorUtil.getColumnIndexOrThrow(cursor, "num")
                val channelCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "channel_count_per_group")
                val defaultCategoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "default_category_index")
                val categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category_id")
                val categoryNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category_name")
                val streamTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stream_type")
                val streamIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stream_id")
                val nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name")
                val streamIconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stream_icon")
                val yearIndex = CursorUtil.getColumnIndexOrThrow(cursor, "year")
                val ratingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rating")
                val rating5BasedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rating_5based")
                val addedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "added")
                val customSidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "custom_sid")
                val containerExtensionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "container_extension")
                val directSourceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "direct_source")
                val userAgentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userAgent")
                val isAdultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_adult")
                val parentalControlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parental_control")
                val favouriteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favourite")
                val hiddenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hidden")
                val archiveIndex = CursorUtil.getColumnIndexOrThrow(cursor, "archive")
                val tmdbIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tmdb_id")
                val tmdbLogoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tmdb_logo")
                val tmdbBackdropIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tmdb_backdrop")
                val genreIndex = CursorUtil.getColumnIndexOrThrow(cursor, "genre")
                // The list is presized to the cursor's row count; when no ids match, the loop
                // never runs and an empty list reaches the callback.
                val movies = ArrayList<VodModel>(cursor.count)
                while (cursor.moveToNext()) {
                    // Text columns are checked with isNull first so SQL NULL becomes Kotlin null.
                    // The five flag columns are read as integers where any non-zero value maps to
                    // true, so 1 becomes true and 0 false. The argument order must follow
                    // VodModel's constructor.
                    movies.add(
                        VodModel(
                            cursor.getLong(uidIndex),
                            cursor.getLong(connectionIdIndex),
                            cursor.getLong(numIndex),
                            cursor.getInt(channelCountIndex),
                            cursor.getInt(defaultCategoryIndex),
                            if (cursor.isNull(categoryIdIndex)) null else cursor.getString(categoryIdIndex),
                            if (cursor.isNull(categoryNameIndex)) null else cursor.getString(categoryNameIndex),
                            if (cursor.isNull(streamTypeIndex)) null else cursor.getString(streamTypeIndex),
                            if (cursor.isNull(streamIdIndex)) null else cursor.getString(streamIdIndex),
                            if (cursor.isNull(nameIndex)) null else cursor.getString(nameIndex),
                            if (cursor.isNull(streamIconIndex)) null else cursor.getString(streamIconIndex),
                            if (cursor.isNull(yearIndex)) null else cursor.getString(yearIndex),
                            if (cursor.isNull(ratingIndex)) null else cursor.getString(ratingIndex),
                            if (cursor.isNull(rating5BasedIndex)) null else cursor.getString(rating5BasedIndex),
                            if (cursor.isNull(addedIndex)) null else cursor.getString(addedIndex),
                            if (cursor.isNull(customSidIndex)) null else cursor.getString(customSidIndex),
                            if (cursor.isNull(containerExtensionIndex)) null else cursor.getString(containerExtensionIndex),
                            if (cursor.isNull(directSourceIndex)) null else cursor.getString(directSourceIndex),
                            if (cursor.isNull(userAgentIndex)) null else cursor.getString(userAgentIndex),
                            cursor.getInt(isAdultIndex) != 0,
                            cursor.getInt(parentalControlIndex) != 0,
                            cursor.getInt(favouriteIndex) != 0,
                            cursor.getInt(hiddenIndex) != 0,
                            cursor.getInt(archiveIndex) != 0,
                            if (cursor.isNull(tmdbIdIndex)) null else cursor.getString(tmdbIdIndex),
                            if (cursor.isNull(tmdbLogoIndex)) null else cursor.getString(tmdbLogoIndex),
                            if (cursor.isNull(tmdbBackdropIndex)) null else cursor.getString(tmdbBackdropIndex),
                            if (cursor.isNull(genreIndex)) null else cursor.getString(genreIndex)
                        )
                    )
                }
                // This is the last expression of the try, so idsFound holds the mapped movies
                // rather than ids.
                movies
            } finally {
                // finally closes the cursor and releases the pooled query even if mapping throws;
                // in that case the callback is skipped and the exception ends the coroutine.
                cursor.close()
                query.release()
            }
            onDbOperation(idsFound)
        }
    }

    /**
     * Writes tmdbLogo onto one movie row inside a transaction. The uid parameter is the movie
     * row's uid, and connectionModel.uid is passed to the callable as well.
     */
    fun updateTmdbLogo(
        uid: Long,
        tmdbLogo: String,
        onDbOperation: () -> Unit
    ) {

        scope.launch {
            val dao = psDatabase.vodDao() as VodDaoImpl
            // This execute overload takes no cancellation signal; the callback is scheduled only
            // after the write returns.
            CoroutinesRoom.execute(
                dao.db,
                true,
                TmdbLogoCallable(dao, tmdbLogo, connectionModel.uid, uid)
            )
            launchOnMain {
                onDbOperation()
            }
        }
    }

    /**
     * Clears the connection's movies in a transaction and takes no callback, so callers cannot
     * tell when the work completes or whether it failed.
     */
    fun deleteAllVodByConnectionId() {
        scope.launch {
            val dao = psDatabase.vodDao() as VodDaoImpl
            CoroutinesRoom.execute(dao.db, true, VodClearCallable(dao, connectionModel.uid))
        }
    }

    // Blocks the calling thread until the query and the callback have finished.
    @Throws(InterruptedException::class)
    fun getMovieByStreamIdScopeOff(
        streamId: String,
        isExcludeHidden: Boolean = false,
        onDbOperation: (model: VodModel) -> Unit
    ) {

        // Blocking twin of getMovieByStreamId with the same SQL and binds; because it ignores
        // scope, it still runs after that scope is cancelled.
        runBlocking {
            val dao = psDatabase.vodDao() as VodDaoImpl
            val query = RoomSQLiteQuery.acquire(
                "SELECT * FROM VodModel WHERE connectionId = ? AND stream_id = ? AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END)",
                3
            )
            query.bindLong(1, connectionModel.uid)
            query.bindString(2, streamId)
            query.bindLong(3, if (isExcludeHidden) 1L else 0L)
            val model = CoroutinesRoom.execute(
                dao.db,
                false,
                DBUtil.createCancellationSignal(),
                MovieByStreamIdCallable(dao, query)
            )
            launchOnMain {
                onDbOperation(model)
            }
        }
    }

    /**
     * Sets or clears the favourite flag of the movie with this stream id through the DAO; the
     * callback receives no result.
     */
    fun updateFavourite(
        streamId: String,
        isFavourite: Boolean,
        onDbOperation: () -> Unit
    ) {
        scope.launch {
            (psDatabase.vodDao() as VodDaoImpl)
                .updateFavouriteVod(
                    connectionModel.uid,
                    streamId,
                    isFavourite
                )
            launchOnMain {
                onDbOperation()
            }
        }
    }

    /**
     * Applies isHidden in two steps: first the VOD category rows through the category DAO, then
     * the movies of that category. Each step is its own transaction, so a failure in the second
     * leaves the first already written. The callback runs only after both succeed.
     */
    fun updateHidden(
        categoryId: String,
        isHidden: Boolean,
        onDbOperation: () -> Unit
    ) {
        scope.launch {
            val streamDao = psDatabase.categoryDao() as CategoryDaoImpl
            CoroutinesRoom.execute(
                streamDao.db,
                true,
                HiddenStreamCallable(streamDao, isHidden, connectionModel.uid, categoryId, PSStreamType.VOD)
            )
            val vodDao = psDatabase.vodDao() as VodDaoImpl
            CoroutinesRoom.execute(
                vodDao.db,
                true,
                HiddenCallable(vodDao, isHidden, connectionModel.uid, categoryId)
            )
            launchOnMain {
                onDbOperation()
            }
        }
    }

    /**
     * Follows the same two-step pattern as updateHidden for the parental-control flag: category
     * rows first, then that category's movies, each in its own transaction, with the callback only
     * after both.
     */
    fun updateParentalControl(
        categoryId: String,
        isParentalControlOn: Boolean,
        onDbOperation: () -> Unit
    ) {
        scope.launch {
            val streamDao = psDatabase.categoryDao() as CategoryDaoImpl
            CoroutinesRoom.execute(
                streamDao.db,
                true,
                ParentalStreamCallable(
                    streamDao,
                    isParentalControlOn,
                    connectionModel.uid,
                    categoryId,
                    PSStreamType.VOD
                )
            )
            val vodDao = psDatabase.vodDao() as VodDaoImpl
            CoroutinesRoom.execute(
                vodDao.db,
                true,
                ParentalControlCallable(vodDao, isParentalControlOn, connectionModel.uid, categoryId)
            )
            launchOnMain {
                onDbOperation()
            }
        }
    }

    /**
     * Resets favourites for the current connection in one transaction, passing false and the
     * connection uid to ResetFavouriteCallable.
     */
    fun resetFavouriteVod(onDbOperation: () -> Unit) {
        scope.launch {
            val dao = psDatabase.vodDao() as VodDaoImpl
            CoroutinesRoom.execute(dao.db, true, ResetFavouriteCallable(dao, false, connectionModel.uid))
            launchOnMain {
                onDbOperation()
            }
        }
    }

    /**
     * Overload that adds a genre filter, and passing genre by name selects this version. genre is
     * wrapped like the search text, so 'Drama' is sent as '%Drama%'. This DAO method takes
     * isExcludeHidden before sortOption.name.
     */
    fun searchAndSortByCategory(
        categoryId: String,
        searchQuery: String = "",
        genre: String = "",
        sortOption: PSSortOption = PSSortOption.DEFAULT,
        isExcludeHidden: Boolean = false,
        onDbOperation: (list: List<VodModel>) -> Unit
    ) {
        scope.launch {
            (psDatabase.vodDao() as VodDaoImpl)
                .searchAndSortByCategoryWithGenre(
                    connectionModel.uid,
                    categoryId,
                    "%$searchQuery%",
                    "%$genre%",
                    isExcludeHidden,
                    sortOption.name
                ).also {
                    launchOnMain {
                        onDbOperation(it)
                    }
                }
        }
    }

    /**
     * Count counterpart of the genre-filtered searchAndSortByCategory, taking the same category,
     * search, genre and hidden arguments so that totals match that list.
     */
    fun searchAndSortByCategoryCount(
        categoryId: String,
        searchQuery: String = "",
        genre: String = "",
        isExcludeHidden: Boolean = false,
        onDbOperation: (count: Long) -> Unit
    ) {
        scope.launch {
            (psDatabase.vodDao() as VodDaoImpl)
                .searchAndSortByCategoryCountWithGenre(
                    connectionModel.uid,
                    categoryId,
                    "%$searchQuery%",
                    "%$genre%",
                    isExcludeHidden
                ).also {
                    launchOnMain {
                        onDbOperation(it)
                    }
                }
        }
    }

    /**
     * Returns one page of the genre-filtered category list; pageSize and pageIndex go to the DAO
     * unchanged, and the DAO decides how they map to rows.
     */
    fun searchAndSortByCategoryPage(
        categoryId: String,
        pageSize: Int,
        pageIndex: Int,
        searchQuery: String = "",
        genre: String = "",
        sortOption: PSSortOption = PSSortOption.DEFAULT,
        isExcludeHidden: Boolean = false,
        onDbOperation: (list: List<VodModel>) -> Unit
    ) {
        scope.launch {
            (psDatabase.vodDao() as VodDaoImpl)
                .searchAndSortByCategoryPageWithGenre(
                    connectionModel.uid,
                    categoryId,
                    pageSize,
                    pageIndex,
                    "%$searchQuery%",
                    "%$genre%",
                    isExcludeHidden,
                    sortOption.name
                ).also {
                    launchOnMain {
                        onDbOperation(it)
                    }
                }
        }
    }


    /**
     * Page variant without genre. Here the DAO receives the search pattern before pageSize and
     * pageIndex, whereas the genre version takes the genre pattern between them.
     */
    fun searchAndSortByCategoryPage(
        categoryId: String,
        pageSize: Int,
        pageIndex: Int,
        searchQuery: String = "",
        sortOption: PSSortOption = PSSortOption.DEFAULT,
        isExcludeHidden: Boolean = false,
        onDbOperation: (list: List<VodModel>) -> Unit
    ) {
        scope.launch {
            (psDatabase.vodDao() as VodDaoImpl)
                .searchAndSortByCategoryPage(
                    connectionModel.uid,
                    categoryId,
                    "%$searchQuery%",
                    pageSize,
                    pageIndex,
                    isExcludeHidden,
                    sortOption.name
                ).also {
                    launchOnMain {
                        onDbOperation(it)
                    }
                }
        }
    }

    /**
     * Pages through the whole connection regardless of category, with the same argument order as
     * searchAndSortByCategoryPage without the categoryId.
     */
    fun searchAndSortPage(
        pageSize: Int,
        pageIndex: Int,
        searchQuery: String = "",
        sortOption: PSSortOption = PSSortOption.DEFAULT,
        isExcludeHidden: Boolean = false,
        onDbOperation: (list: List<VodModel>) -> Unit
    ) {
        scope.launch {
            (psDatabase.vodDao() as VodDaoImpl)
                .searchAndSortPage(
                    connectionModel.uid,
                    "%$searchQuery%",
                    pageSize,
                    pageIndex,
                    isExcludeHidden,
                    sortOption.name
                ).also {
                    launchOnMain {
                        onDbOperation(it)
                    }
                }
        }
    }



}
