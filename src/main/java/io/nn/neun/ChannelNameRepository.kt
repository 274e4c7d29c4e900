/*
 * Reads the display names of live channels, VOD items or series that carry a given flag for one
 * connection: archive, favourite or parental control. Each method picks a table by stream type,
 * builds a two-parameter Room query and runs it through CoroutinesRoom.execute with the matching
 * DAO's database and a callable. The untyped result list is then reduced to names by type checks.
 * The class keeps no state besides the database, so calls can come in any order.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery

/**
 * Each call looks up its DAO from database afresh; nothing is cached between calls.
 */
class ChannelNameRepository(val database: PSDatabase) {
    /**
     * Selects live rows by the channel_archive column, whereas the LIVE branch of getArchiveNames
     * tests a column named archive, so the two can return different names for the same connection.
     */
    suspend fun getLiveArchiveNames(connectionId: Long): List<String> {
        val filteredList = ArrayList<String>()
        // The cast to ArchiveDaoImpl is what gives access to dao.db; a different DAO
        // implementation would throw ClassCastException here.
        val dao = database.archiveDao() as ArchiveDaoImpl
        // The argument count 2 must equal the number of ? placeholders, or binding index 2 would
        // fall outside the query.
        val query = RoomSQLiteQuery.acquire(
            "SELECT * FROM LiveChannelModel WHERE connectionId =? AND channel_archive =?",
            2
        )
        // Bind indices are 1-based: index 1 is connectionId and index 2 is the flag value, with 1L
        // meaning the flag is set.
        query.bindLong(1, connectionId)
        query.bindLong(2, 1L)
        // The signal is handed to CoroutinesRoom.execute so that cancelling the calling coroutine
        // can also cancel the running SQLite query.
        val signal = DBUtil.createCancellationSignal()
        // Passing false runs the callable outside a transaction; execute suspends until the
        // callable returns, and its result is cast to List<*> because the element type is not
        // known here.
        val archiveNames = CoroutinesRoom.execute(
            dao.db, false, signal, LiveChannelArchiveCallable(dao, query)
        ) as List<*>
        // Elements that are not LiveChannelModel are skipped, and the connectionId check repeats
        // the SQL filter. A null name becomes an empty string, so every kept row yields exactly
        // one entry, in the order the query returned them.
        for (model in archiveNames) {
            if (model is LiveChannelModel && model.connectionId == connectionId) {
                filteredList.add(model.name ?: "")
            }
        }
        return filteredList
    }

    /**
     * Returns an empty list for any stream type other than LIVE, VOD or SERIES; the database is
     * not touched in that case.
     */
    suspend fun getArchiveNames(connectionId: Long, type: PSStreamType): List<String> {
        val filteredList = ArrayList<String>()
        // Every branch evaluates to a List<*>, so the loop below can handle all three model types
        // in one pass.
        val archiveNames = when (type) {
            PSStreamType.LIVE -> {
                // Each branch acquires its own query object; only the table name and callable
                // differ between branches.
                val dao = database.archiveDao() as ArchiveDaoImpl
                val query = RoomSQLiteQuery.acquire(
                    "SELECT * FROM LiveChannelModel WHERE connectionId =? AND archive =?",
                    2
                )
                query.bindLong(1, connectionId)
                query.bindLong(2, 1L)
                val signal = DBUtil.createCancellationSignal()
                CoroutinesRoom.execute(
                    dao.db, false, signal, LiveArchiveCallable(dao, query)
                ) as List<*>
            }
            PSStreamType.VOD -> {
                val dao = database.archiveDao() as ArchiveDaoImpl
                val query = RoomSQLiteQuery.acquire(
                    "SELECT * FROM VodModel WHERE connectionId =? AND archive =?",
                    2
                )
                query.bindLong(1, connectionId)
                query.bindLong(2, 1L)
                val signal = DBUtil.createCancellationSignal()
                CoroutinesRoom.execute(
                    dao.db, false, signal, VodArchiveCallable(dao, query)
                ) as List<*>
            }
            PSStreamType.SERIES -> {
                val dao = database.archiveDao() as ArchiveDaoImpl
                val query = RoomSQLiteQuery.acquire(
                    "SELECT * FROM SeriesModel WHERE connectionId =? AND archive =?",
                    2
                )
                query.bindLong(1, connectionId)
                query.bindLong(2, 1L)
                val signal = DBUtil.createCancellationSignal()
                CoroutinesRoom.execute(
                    dao.db, false, signal, SeriesArchiveCallable(dao, query)
                ) as List<*>
            }
            else -> emptyList<Any>()
        }
        // Rows whose type matches none of the three models are ignored, so a callable returning an
        // unexpected type gives an empty result rather than an error.
        for (model in archiveNames) {
            when (model) {
                is LiveChannelModel -> {
                    if (model.connectionId == connectionId) filteredList.add(
                        model.name ?: ""
                    )
                }
                is VodModel -> {
                    if (model.connectionId == connectionId) filteredList.add(
                        model.name ?: ""
                    )
                }
                is SeriesModel -> {
                    if (model.connectionId == connectionId) filteredList.add(
                        model.name ?: ""
                    )
                }
            }
        }
        return filteredList
    }

    /**
     * When [isSafe] is true only non-hidden favourites are returned, otherwise hidden ones too.
     * At most 500 favourites are read.
     */
    suspend fun getFavouriteNames(
        connectionId: Long,
        type: PSStreamType,
        isSafe: Boolean,
    ): List<String> {
        // The 500-row limit applies to each call separately, so a connection with more favourites
        // gets a truncated list, and the SQL has no ORDER BY deciding which rows are kept.
        val filteredList = ArrayList<String>()
        val favouriteNames = when (type) {
            PSStreamType.LIVE -> {
                val dao = database.favouriteDao() as FavouriteDaoImpl
                // The CASE picks the hidden filter from the second parameter: with 1 bound, only
                // hidden = 0 rows pass; with 0 bound, rows with hidden 0 or 1 pass. A row whose
                // hidden is NULL or any other value is excluded in both modes.
                val query = RoomSQLiteQuery.acquire(
                    "SELECT * FROM LiveChannelModel WHERE connectionId =? AND favourite ='1' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) LIMIT 500",
                    2
                )
                query.bindLong(1, connectionId)
                // SQLite has no boolean type, so isSafe is bound as 1L or 0L to drive the CASE
                // condition.
                query.bindLong(2, if (isSafe) 1L else 0L)
                val signal = DBUtil.createCancellationSignal()
                CoroutinesRoom.execute(
                    dao.db, false, signal, LiveFavouriteCallable(dao, query)
                ) as List<*>
            }
            PSStreamType.VOD -> {
                val dao = database.favouriteDao() as FavouriteDaoImpl
                val query = RoomSQLiteQuery.acquire(
                    "SELECT * FROM VodModel WHERE connectionId =? AND favourite ='1' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) LIMIT 500",
                    2
                )
                query.bindLong(1, connectionId)
                query.bindLong(2, if (isSafe) 1L else 0L)
                val signal = DBUtil.createCancellationSignal()
                CoroutinesRoom.execute(
                    dao.db, false, signal, VodFavouriteCallable(dao, query)
                ) as List<*>
            }
            PSStreamType.SERIES -> {
                val dao = database.favouriteDao() as FavouriteDaoImpl
                val query = RoomSQLiteQuery.acquire(
                    "SELECT * FROM SeriesModel WHERE connectionId =? AND favourite ='1' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) LIMIT 500",
                    2
                )
                query.bindLong(1, connectionId)
                query.bindLong(2, if (isSafe) 1L else 0L)
                val signal = DBUtil.createCancellationSignal()
                CoroutinesRoom.execute(
                    dao.db, false, signal, SeriesFavouriteCallable(dao, query)
                ) as List<*>
            }
            else -> emptyList<Any>()
        }
        // Uses the same null-to-empty-string and connectionId rules as the archive lookup, so
        // names map one to one onto returned favourite rows.
        for (model in favouriteNames) {
            when (model) {
                is LiveChannelModel -> {
                    if (model.connectionId == connectionId) filteredList.add(
                        model.name ?: ""
                    )
                }
                is VodModel -> {
                    if (model.connectionId == connectionId) filteredList.add(
                        model.name ?: ""
                    )
                }
                is SeriesModel -> {
                    if (model.connectionId == connectionId) filteredList.add(
                        model.name ?: ""
                    )
                }
            }
        }
        return filteredList
    }

    /**
     * Selects rows whose parental_control column equals 1, in the table chosen by type; other
     * stream types return an empty list.
     */
    suspend fun getParentalControlNames(connectionId: Long, type: PSStreamType): List<String> {
        val filteredList = ArrayList<String>()
        val parentalNames = when (type) {
            PSStreamType.LIVE -> {
                // Uses parentalControlDao, which must be a ParentalControlDaoImpl to expose db for
                // CoroutinesRoom.execute.
                val dao = database.parentalControlDao() as ParentalControlDaoImpl
                val query = RoomSQLiteQuery.acquire(
                    "SELECT * FROM LiveChannelModel WHERE connectionId =? AND parental_control =?",
                    2
                )
                query.bindLong(1, connectionId)
                query.bindLong(2, 1L)
                val signal = DBUtil.createCancellationSignal()
                CoroutinesRoom.execute(
                    dao.db, false, signal, LiveParentalControlCallable(dao, query)
                ) as List<*>
            }
            PSStreamType.VOD -> {
                val dao = database.parentalControlDao() as ParentalControlDaoImpl
                val query = RoomSQLiteQuery.acquire(
                    "SELECT * FROM VodModel WHERE connectionId =? AND parental_control =?",
                    2
                )
                query.bindLong(1, connectionId)
                query.bindLong(2, 1L)
                val signal = DBUtil.createCancellationSignal()
                CoroutinesRoom.execute(
                    dao.db, false, signal, VodParentalControlCallable(dao, query)
                ) as List<*>
            }
            PSStreamType.SERIES -> {
                val dao = database.parentalControlDao() as ParentalControlDaoImpl
                val query = RoomSQLiteQuery.acquire(
                    "SELECT * FROM SeriesModel WHERE connectionId =? AND parental_control =?",
                    2
                )
                query.bindLong(1, connectionId)
                query.bindLong(2, 1L)
                val signal = DBUtil.createCancellationSignal()
                CoroutinesRoom.execute(
                    dao.db, false, signal, SeriesParentalControlCallable(dao, query)
                ) as List<*>
            }
            else -> emptyList<Any>()
        }
        // Same filtering as the other lookups: wrong types are dropped, and each matching row
        // contributes its name or an empty string.
        for (model in parentalNames) {
            when (model) {
                is LiveChannelModel -> {
                    if (model.connectionId == connectionId) filteredList.add(
                        model.name ?: ""
                    )
                }
                is VodModel -> {
                    if (model.connectionId == connectionId) filteredList.add(
                        model.name ?: ""
                    )
                }
                is SeriesModel -> {
                    if (model.connectionId == connectionId) filteredList.add(
                        model.name ?: ""
                    )
                }
            }
        }
        return filteredList
    }
}
