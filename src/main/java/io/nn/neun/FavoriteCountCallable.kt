/*
 * Both public constructors pull the database out of a VOD or series DAO and keep only that.
 * CountCallable therefore runs the count against the same database the DAO uses.
 */
package io.nn.neun

import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery

/** A favourite count over the VOD or series table of the given DAO. */
class FavoriteCountCallable private constructor(database: RoomDatabase, query: RoomSQLiteQuery) :
    CountCallable(database, query) {
    constructor(dao: VodDaoImpl, query: RoomSQLiteQuery) : this(dao.database, query)

    constructor(dao: SeriesDaoImpl, query: RoomSQLiteQuery) : this(dao.database, query)
}
