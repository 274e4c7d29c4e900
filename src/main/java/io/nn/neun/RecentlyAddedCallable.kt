/*
 * Builds the callables that run a recently-added query for movies or series. Reading the rows is
 * left to the VOD or series list callable, bound to the DAO's database.
 */
package io.nn.neun

import androidx.room.RoomSQLiteQuery
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import java.util.concurrent.Callable

// The VOD and series builders both use this name, each with its own row type, so it is a pair of
// factory functions rather than one class.

/** Reads the recently added movies of the bound query. */
fun RecentlyAddedCallable(dao: VodDaoImpl, query: RoomSQLiteQuery): Callable<MutableList<VodModel>> =
    RecentlyAddedVodCallable(dao, query)

/** Reads the recently added series of the bound query. */
fun RecentlyAddedCallable(dao: SeriesDaoImpl, query: RoomSQLiteQuery): Callable<MutableList<SeriesModel>> =
    RecentlyAddedSeriesCallable(dao, query)

/**
 * Adds nothing to VodListCallable beyond passing on the DAO's database and the query; the series
 * class does the same with SeriesListCallable.
 */
class RecentlyAddedVodCallable(dao: VodDaoImpl, query: RoomSQLiteQuery) : VodListCallable(dao.database, query)

class RecentlyAddedSeriesCallable(dao: SeriesDaoImpl, query: RoomSQLiteQuery) : SeriesListCallable(dao.database, query)
