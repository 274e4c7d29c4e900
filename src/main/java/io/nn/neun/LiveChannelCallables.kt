/*
 * Runs the live-channel reads and writes that LiveChannelDaoImpl passes to Room's coroutine
 * executor, one Callable per DAO method. Plain reads extend shared cursor bases and differ only in
 * class name. The EPG variants open a transaction, read the channels and collect their distinct
 * epg_channel_id values into maps of empty lists. They then let the DAO fill those lists in place
 * and pair each channel with its lists. Writes use the statements and insert adapter held in the
 * DAO's public fields, or compile their own SQL.
 */
package io.nn.neun

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.appendPlaceholders
import androidx.room.util.newStringBuilder
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteProgram
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelWithEpgDescModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelWithEpgModel
import java.util.concurrent.Callable

// Callables of LiveChannelDaoImpl and of the live-tv builders. Each read takes the DAO and a bound
// query and releases the query when done.

/** Maps every row of a `SELECT *` over LiveChannelModel. */
abstract class LiveChannelListCallable(database: RoomDatabase, query: RoomSQLiteQuery) :
    CursorCallable<MutableList<LiveChannelModel>>(database, query) {
    /**
     * The return type is non-null, so a query that matches nothing still yields a list.
     */
    override fun read(cursor: Cursor): MutableList<LiveChannelModel> = StreamRows.liveChannels(cursor)
}

/**
 * The subclasses below only name a DAO query. They inherit the row mapping and run on the DAO's
 * database.
 */
class ChannelsPagedCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : LiveChannelListCallable(dao.database, query)

class CategoryChannelsPagedCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : LiveChannelListCallable(dao.database, query)

class CategoryChannelsByArchiveCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : LiveChannelListCallable(dao.database, query)

class ChannelsWithLimitCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : LiveChannelListCallable(dao.database, query)

class FavouriteChannelsWithAgeSortCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : LiveChannelListCallable(dao.database, query)

class CategoriesWithChannelCountCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : LiveChannelListCallable(dao.database, query)

class CatchupCategoriesCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : LiveChannelListCallable(dao.database, query)

class ChannelCategoriesCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : LiveChannelListCallable(dao.database, query)

class CatchupChannelsPagedCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : LiveChannelListCallable(dao.database, query)

class RandomLiveChannelsCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : LiveChannelListCallable(dao.database, query)

class RecentlyAddedLiveChannelsCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : LiveChannelListCallable(dao.database, query)

class EpgCategoryCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : LiveChannelListCallable(dao.database, query)

/** The first matching channel, or null. */
class LiveChannelByStreamIdCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) :
    CursorCallable<LiveChannelModel?>(dao.database, query) {
    // Only the first mapped row is kept. If stream ids repeat, the query's own row order decides
    // which one wins, and an empty result gives null.
    override fun read(cursor: Cursor): LiveChannelModel? = StreamRows.liveChannels(cursor).firstOrNull()
}

class StreamIdsCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : TextListCallable(dao.database, query)

/**
 * The count callables share one base. Several DAO count methods, such as getArchiveCategory,
 * getTotalCatchupTV and getTotalEpgTV, all use LiveChannelCountCallable.
 */
class ChannelCountCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : CountCallable(dao.database, query)

class CategoryChannelCountCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : CountCallable(dao.database, query)

class FavouriteChannelCountCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : CountCallable(dao.database, query)

class LiveChannelCountCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : CountCallable(dao.database, query)

class LiveTvCountCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : CountCallable(dao.database, query)

class EpgFavouriteCountCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : CountCallable(dao.database, query)

class FavouriteCatchupCountCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : CountCallable(dao.database, query)

class FavouriteLiveTvCountCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : CountCallable(dao.database, query)

/**
 * Reads the channels and attaches their EPGModel and EPGModelDescription rows by epg_channel_id,
 * all in one transaction, as Room does for @Relation.
 */
abstract class LiveChannelWithEpgListCallable(
    private val dao: LiveChannelDaoImpl,
    private val statement: RoomSQLiteQuery,
) : Callable<MutableList<LiveChannelWithEpgModel>> {
    override fun call(): MutableList<LiveChannelWithEpgModel> {
        // The channel query and the two EPG queries run inside one transaction, so all three read
        // the same database state.
        val database = dao.database
        database.beginTransaction()
        try {
            val cursor = query(database, statement, true, null)
            try {
                val channels = StreamRows.liveChannels(cursor)
                // One list per distinct id. Two channels with epg_channel_id "ch1" share a single
                // key, so "ch1" is sent once to the IN query and both channels end up holding the
                // same list object.
                val epgByChannelId = ArrayMap<String, ArrayList<EPGModel>>()
                val descriptionsByChannelId = ArrayMap<String, ArrayList<EPGModelDescription>>()
                for (channel in channels) {
                    // A channel with a null id adds no key and later gets its own empty list. An
                    // id of '' or 'null' is still a key and is looked up.
                    val key = channel.epg_channel_id ?: continue
                    if (!epgByChannelId.containsKey(key)) {
                        epgByChannelId[key] = ArrayList()
                    }
                    if (!descriptionsByChannelId.containsKey(key)) {
                        descriptionsByChannelId[key] = ArrayList()
                    }
                }
                // The fetch methods return nothing; they add rows to the lists already stored in
                // the maps. That is why the maps are filled with empty lists first. A key that is
                // not in a map gets no rows at all.
                dao.fetchEpgModels(epgByChannelId)
                dao.fetchEpgDescriptions(descriptionsByChannelId)
                val result = ArrayList<LiveChannelWithEpgModel>(channels.size)
                for (channel in channels) {
                    val key = channel.epg_channel_id
                    // The ?: fallback is reached only for a null id, because every non-null id was
                    // given a list above and the fetches never remove keys.
                    result.add(
                        LiveChannelWithEpgModel(
                            liveChannelModel = channel,
                            epg_list = key?.let { epgByChannelId[it] } ?: ArrayList(),
                            epgModelDescription = key?.let { descriptionsByChannelId[it] } ?: ArrayList(),
                        )
                    )
                }
                // Marked only after every model is built. If a fetch or the mapping throws,
                // endTransaction runs unmarked, the transaction rolls back and the exception
                // reaches the caller.
                database.setTransactionSuccessful()
                return result
            } finally {
                // The cursor is closed and the query released here, before the transaction ends,
                // on both the normal path and the throwing path.
                cursor.close()
                statement.release()
            }
        } finally {
            // Runs on every path, including when the channel query itself throws, so no
            // transaction is left open.
            database.endTransaction()
        }
    }
}

/**
 * Each of these is built by a DAO read that needs channels together with both their programme rows
 * and their description rows.
 */
class FavouriteChannelsCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : LiveChannelWithEpgListCallable(dao, query)

class FavouriteEpgChannelsCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : LiveChannelWithEpgListCallable(dao, query)

class CategoryChannelsCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : LiveChannelWithEpgListCallable(dao, query)

class CategoryEpgChannelsWithAgeSortCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : LiveChannelWithEpgListCallable(dao, query)

class RecentlyAddedEpgChannelsCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : LiveChannelWithEpgListCallable(dao, query)

/** Like LiveChannelWithEpgListCallable, with the EPGModelDescription rows only. */
abstract class LiveChannelWithEpgDescListCallable(
    private val dao: LiveChannelDaoImpl,
    private val statement: RoomSQLiteQuery,
) : Callable<MutableList<LiveChannelWithEpgDescModel>> {
    /**
     * Follows the same steps as LiveChannelWithEpgListCallable.call, but fills only one map, so
     * only the description query runs.
     */
    override fun call(): MutableList<LiveChannelWithEpgDescModel> {
        val database = dao.database
        database.beginTransaction()
        try {
            val cursor = query(database, statement, true, null)
            try {
                val channels = StreamRows.liveChannels(cursor)
                val descriptionsByChannelId = ArrayMap<String, ArrayList<EPGModelDescription>>()
                for (channel in channels) {
                    val key = channel.epg_channel_id ?: continue
                    if (!descriptionsByChannelId.containsKey(key)) {
                        descriptionsByChannelId[key] = ArrayList()
                    }
                }
                // The description rows go into the model's epg_list. In this model, epg_list
                // therefore holds EPGModelDescription rows, not EPGModel rows.
                dao.fetchEpgDescriptions(descriptionsByChannelId)
                val result = ArrayList<LiveChannelWithEpgDescModel>(channels.size)
                for (channel in channels) {
                    val key = channel.epg_channel_id
                    result.add(
                        LiveChannelWithEpgDescModel(
                            liveChannelModel = channel,
                            epg_list = key?.let { descriptionsByChannelId[it] } ?: ArrayList(),
                        )
                    )
                }
                database.setTransactionSuccessful()
                return result
            } finally {
                cursor.close()
                statement.release()
            }
        } finally {
            database.endTransaction()
        }
    }
}

class CategoryEpgChannelsCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : LiveChannelWithEpgDescListCallable(dao, query)

class FavouriteEpgChannelsWithAgeSortCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : LiveChannelWithEpgDescListCallable(dao, query)

class EpgGroupCallable(dao: LiveChannelDaoImpl, query: RoomSQLiteQuery) : LiveChannelWithEpgDescListCallable(dao, query)

/** Deletes every channel of the connection (DeleteChannelStatement). */
class LiveStreamClearCallable(dao: LiveChannelDaoImpl, private val connectionId: Long) :
    StatementCallable(dao.database, dao.deleteChannelStatement) {
    /**
     * connectionId fills the first ? mark of the DAO's deleteChannelStatement.
     */
    override fun bindArgs(program: SupportSQLiteProgram) {
        program.bindLong(1, connectionId)
    }
}

/**
 * Inserts the whole list under one transaction. A failure on any row rolls back every row of the
 * same call, and an empty list commits an empty transaction.
 */
class SaveChannelsCallable(
    private val dao: LiveChannelDaoImpl,
    private val channels: List<LiveChannelModel>,
) : Callable<Unit> {
    override fun call() {
        dao.database.beginTransaction()
        try {
            dao.insertionAdapterOfLiveChannel.insert(channels)
            dao.database.setTransactionSuccessful()
        } finally {
            dao.database.endTransaction()
        }
    }
}

/**
 * FlagUpdateCallable receives the flag, connectionId and a key, in the same order as the three ?
 * marks of the parental and favourite statements. Here the key passed is the category id.
 */
class ChannelHiddenCallable(dao: LiveChannelDaoImpl, isHidden: Boolean, connectionId: Long, categoryId: String?) :
    FlagUpdateCallable(dao.database, dao.updateCategoryStatement, isHidden, connectionId, categoryId)

/**
 * updateParentalStatement matches on category_id, so one call sets the flag for every channel of
 * that category in the connection.
 */
class ChannelParentalCallable(dao: LiveChannelDaoImpl, isParentalControl: Boolean, connectionId: Long, categoryId: String?) :
    FlagUpdateCallable(dao.database, dao.updateParentalStatement, isParentalControl, connectionId, categoryId)

/**
 * updateFavouriteStatement matches on stream_id, so the key here is a stream id, not a category
 * id.
 */
class ChannelFavouriteCallable(dao: LiveChannelDaoImpl, isFavourite: Boolean, connectionId: Long, streamId: String?) :
    FlagUpdateCallable(dao.database, dao.updateFavouriteStatement, isFavourite, connectionId, streamId)

/**
 * Sets favourite on the listed stream ids of one connection, 999 ids per statement so that no
 * statement exceeds SQLite's default limit of host parameters.
 */
class ListFavouriteCallable(
    private val dao: LiveChannelDaoImpl,
    private val connectionId: Long,
    private val streamIds: List<String>,
    private val isFavourite: Boolean,
) : Callable<Unit> {
    override fun call() {
        val database = dao.database
        database.beginTransaction()
        try {
            // chunked keeps the original order and makes every chunk 999 long except the last:
            // 2100 ids run as 999, 999 and 102. An empty list yields no chunks, so no UPDATE runs
            // and an empty transaction commits.
            for (chunk in streamIds.chunked(999)) {
                val builder = newStringBuilder()
                builder.append("UPDATE LiveChannelModel SET favourite = ? WHERE connectionId = ? AND stream_id IN (")
                // The IN list gets one ? per id in this chunk, so the shorter final chunk needs a
                // shorter statement. That is why the SQL is rebuilt for each chunk instead of
                // being compiled once.
                appendPlaceholders(builder, chunk.size)
                builder.append(")")
                // use closes each compiled statement when its chunk is done, including when
                // binding or executing throws.
                database.compileStatement(builder.toString()).use { statement ->
                    statement.bindFlag(1, isFavourite)
                    statement.bindLong(2, connectionId)
                    // Ids start at position 3 because positions 1 and 2 hold the favourite flag
                    // and connectionId.
                    var argIndex = 3
                    for (streamId in chunk) {
                        statement.bindString(argIndex, streamId)
                        argIndex++
                    }
                    // The count of affected rows is not used. Ids that match no row of this
                    // connection change nothing.
                    statement.executeUpdateDelete()
                }
            }
            // Reached only when every chunk has succeeded. A failure in a later chunk rolls back
            // the earlier chunks too.
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}
