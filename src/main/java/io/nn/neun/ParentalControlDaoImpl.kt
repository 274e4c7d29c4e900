/*
 * Runs the two category-name queries of ParentalControlDao as raw Room queries. Each method takes
 * a pooled RoomSQLiteQuery and binds its arguments by index. It then hands the query and a
 * cancellation signal to CoroutinesRoom.execute, with a callable built over this DAO's database.
 * The four callable classes at the end each tie a Room list callable to that same database.
 */
package io.nn.neun

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal

class ParentalControlDaoImpl(@JvmField val database: RoomDatabase) : ParentalControlDao {
    val db: RoomDatabase
        get() = database

    override suspend fun getCategories(connectionId: Long, parental: Boolean): List<String> {
        // GROUP BY returns each category name once, however many channels share it; the 2 is the
        // number of ? placeholders.
        val query = RoomSQLiteQuery.acquire("SELECT category_name FROM LiveChannelModel WHERE connectionId = ? AND parental_control = ? GROUP BY category_name", 2)
        query.bindLong(1, connectionId)
        query.bindFlag(2, parental)
        // inTransaction is false, and cancelling the calling coroutine cancels the query through
        // the signal.
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), ParentalCategoryNamesCallable(this, query))
    }

    override suspend fun getParentalCategories(connectionId: Long): List<String> {
        // parental_control is fixed to 1 in the SQL, so only connectionId is bound and the count
        // is 1.
        val query = RoomSQLiteQuery.acquire("SELECT category_name FROM SeriesModel WHERE connectionId = ? AND parental_control = 1 GROUP BY category_name", 1)
        query.bindLong(1, connectionId)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), ParentalCategoryNamesCallable(this, query))
    }
}

class ParentalCategoryNamesCallable(dao: ParentalControlDaoImpl, query: RoomSQLiteQuery) : TextListCallable(dao.database, query)

class LiveParentalControlCallable(dao: ParentalControlDaoImpl, query: RoomSQLiteQuery) : LiveChannelListCallable(dao.database, query)

class VodParentalControlCallable(dao: ParentalControlDaoImpl, query: RoomSQLiteQuery) : VodListCallable(dao.database, query)

class SeriesParentalControlCallable(dao: ParentalControlDaoImpl, query: RoomSQLiteQuery) : SeriesListCallable(dao.database, query)
