/*
 * Gives the archive reads their database. ArchiveDaoImpl only holds the RoomDatabase, and each
 * archive callable hands that database and its prepared query to the general live, VOD or series
 * list reader.
 */
package io.nn.neun

import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery

class ArchiveDaoImpl(@JvmField val database: RoomDatabase) : ArchiveDao {
    val db: RoomDatabase
        get() = database
}

class LiveArchiveCallable(dao: ArchiveDaoImpl, query: RoomSQLiteQuery) : LiveChannelListCallable(dao.database, query)

class LiveChannelArchiveCallable(dao: ArchiveDaoImpl, query: RoomSQLiteQuery) : LiveChannelListCallable(dao.database, query)

class VodArchiveCallable(dao: ArchiveDaoImpl, query: RoomSQLiteQuery) : VodListCallable(dao.database, query)

class SeriesArchiveCallable(dao: ArchiveDaoImpl, query: RoomSQLiteQuery) : SeriesListCallable(dao.database, query)
