/*
 * Room-backed favourites DAO. Each read acquires a pooled RoomSQLiteQuery, binds the connection id
 * to its single slot, and runs a FavouriteNamesCallable through CoroutinesRoom off the main
 * thread. The insert hands a one-item list to the insert callable together with this DAO's
 * CloudMediaFavouriteInsertAdapter, so that single compiled statement is reused for every call.
 * The small classes at the end give the typed list callables this DAO's database.
 */
package io.nn.neun

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import com.dorvobex.purplesdk.sdkmodels.entity_models.CloudMediaFavouriteModel

class FavouriteDaoImpl(@JvmField val database: RoomDatabase) : FavouriteDao {
    val db: RoomDatabase
        get() = database

    val insertionAdapterOfCloudMediaFavourite = CloudMediaFavouriteInsertAdapter(database)

    override suspend fun streamFavouritesNames(connectionId: Long): List<String> {
        // A row matches only when its favourite column equals '1' and its connectionId equals the
        // bound id.
        val query = RoomSQLiteQuery.acquire("SELECT name FROM LiveChannelModel WHERE connectionId = ? AND favourite = '1'", 1)
        query.bindLong(1, connectionId)
        // false runs the read outside a transaction. The cancellation signal lets a cancelled
        // coroutine abort the query.
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), FavouriteNamesCallable(this, query))
    }

    override suspend fun getFavouriteSeriesNames(connectionId: Long): List<String> {
        val query = RoomSQLiteQuery.acquire("SELECT name FROM SeriesModel WHERE connectionId = ? AND favourite = '1'", 1)
        query.bindLong(1, connectionId)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), FavouriteNamesCallable(this, query))
    }

    override suspend fun insertFavourite(model: CloudMediaFavouriteModel) {
        // true wraps the write in a transaction.
        CoroutinesRoom.execute(database, true, CloudMediaFavouriteInsertCallable(database, insertionAdapterOfCloudMediaFavourite, listOf(model)))
    }
}

class FavouriteNamesCallable(dao: FavouriteDaoImpl, query: RoomSQLiteQuery) : TextListCallable(dao.database, query)

class LiveFavouriteCallable(dao: FavouriteDaoImpl, query: RoomSQLiteQuery) : LiveChannelListCallable(dao.database, query)

class VodFavouriteCallable(dao: FavouriteDaoImpl, query: RoomSQLiteQuery) : VodListCallable(dao.database, query)

class SeriesFavouriteCallable(dao: FavouriteDaoImpl, query: RoomSQLiteQuery) : SeriesListCallable(dao.database, query)
