/*
 * Keeps the catch-up schedule rows of one connection in the LiveChannelModelForSc table. Every
 * method launches on the given scope and runs its SQL through CoroutinesRoom.execute. Only after
 * that work returns does it hand the result to its callback through launchOnMain. Writes run
 * inside a transaction and the read does not. Every statement either stamps or filters rows with
 * connectionModel.uid, so one builder never touches another connection's rows. The uid that insert
 * or getAll yields is the key that updateStatus and delete expect.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModelForSc
import io.nn.neun.CursorUtil
import io.nn.neun.DBUtil
import io.nn.neun.bindFlag
import io.nn.neun.bindText
import io.nn.neun.textOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.Callable

/**
 * Scheduled catch-up programmes (a channel plus one programme and a status) of the connection given
 * at construction; the table keys the connection as connection_id.
 */
class LiveTvForScDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel
) {

    /**
     * Stores the entry under this connection; its uid is set to the new row's.
     */
    fun insert(model: LiveChannelModelForSc, onDbOperation: () -> Unit) {
        scope.launch {
            // Stamped before binding, so the row always belongs to this builder's connection
            // whatever the caller set; the caller's model object is changed as well.
            model.connection_id = connectionModel.uid
            // The true argument runs the Callable inside a transaction, and the coroutine suspends
            // until it has finished.
            CoroutinesRoom.execute(psDatabase, true, Callable {
                // The column list has 28 placeholders, matching binds 1 to 28 in order; uid is not
                // among them, so SQLite assigns it.
                psDatabase.compileStatement(
                    "INSERT INTO LiveChannelModelForSc (channelUid, connection_id, category_id, channel_count_per_group, category_name, num, name, stream_type, stream_id, stream_icon, epg_channel_id, user_agent, added, custom_sid, tv_archive, direct_source, tv_archive_duration, parental_control, favourite, default_category_index, set_as_default, archive, channelarchive, programme_title, programme_desc, start_time, end_time, status) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                ).use { statement ->
                    statement.bindLong(1, model.channelUid)
                    statement.bindLong(2, model.connection_id)
                    statement.bindText(3, model.category_id)
                    // Int fields are widened for bindLong, and getAll narrows them back with
                    // toInt.
                    statement.bindLong(4, model.channel_count_per_group.toLong())
                    statement.bindText(5, model.category_name)
                    statement.bindLong(6, model.num)
                    statement.bindText(7, model.name)
                    statement.bindText(8, model.stream_type)
                    statement.bindText(9, model.stream_id)
                    statement.bindText(10, model.stream_icon)
                    statement.bindText(11, model.epg_channel_id)
                    statement.bindText(12, model.user_agent)
                    statement.bindText(13, model.added)
                    statement.bindText(14, model.custom_sid)
                    statement.bindText(15, model.tv_archive)
                    statement.bindText(16, model.direct_source)
                    statement.bindText(17, model.tv_archive_duration)
                    // Boolean fields go through bindFlag; getAll reads any non-zero value in these
                    // columns as true.
                    statement.bindFlag(18, model.parental_control)
                    statement.bindFlag(19, model.favourite)
                    statement.bindLong(20, model.default_category_index.toLong())
                    statement.bindFlag(21, model.set_as_default)
                    statement.bindFlag(22, model.archive)
                    statement.bindFlag(23, model.channelarchive)
                    statement.bindText(24, model.programme_title)
                    statement.bindText(25, model.programme_desc)
                    statement.bindLong(26, model.start_time)
                    statement.bindLong(27, model.end_time)
                    statement.bindString(28, model.status)
                    // executeInsert returns the new row id, or -1 when no row was inserted; the
                    // caller can read it from model.uid once the callback runs.
                    model.uid = statement.executeInsert()
                }
            })
            // Runs only after the transaction has returned, so model.uid is already set when the
            // callback sees the model.
            launchOnMain { onDbOperation() }
        }
    }

    /**
     * Every entry of this connection, earliest programme first.
     */
    fun getAll(onDbOperation: (List<LiveChannelModelForSc>) -> Unit) {
        scope.launch {
            // The 1 is the number of bind arguments, here only the connection uid; rows with equal
            // start_time come back in no set order.
            val query = RoomSQLiteQuery.acquire("SELECT * FROM LiveChannelModelForSc WHERE connection_id = ? ORDER BY start_time", 1)
            query.bindLong(1, connectionModel.uid)
            // The false argument makes this a plain read without a transaction.
            val entries = CoroutinesRoom.execute(psDatabase, false, DBUtil.createCancellationSignal(), Callable {
                val cursor = DBUtil.query(psDatabase, query, false, null)
                try {
                    // Sized to the row count, so a connection with no rows yields an empty list,
                    // never null.
                    val list = ArrayList<LiveChannelModelForSc>(cursor.count)
                    while (cursor.moveToNext()) {
                        // Both helpers look up the column index by name again for every row and
                        // every field.
                        fun text(column: String) = cursor.textOrNull(CursorUtil.getColumnIndexOrThrow(cursor, column))
                        fun long(column: String) = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, column))
                        // Integer flags become true for any non-zero value, and status falls back
                        // to an empty string when text yields null, while the other text fields
                        // keep null.
                        list.add(
                            LiveChannelModelForSc(
                                uid = long("uid"),
                                channelUid = long("channelUid"),
                                connection_id = long("connection_id"),
                                category_id = text("category_id"),
                                channel_count_per_group = long("channel_count_per_group").toInt(),
                                category_name = text("category_name"),
                                num = long("num"),
                                name = text("name"),
                                stream_type = text("stream_type"),
                                stream_id = text("stream_id"),
                                stream_icon = text("stream_icon"),
                                epg_channel_id = text("epg_channel_id"),
                                user_agent = text("user_agent"),
                                added = text("added"),
                                custom_sid = text("custom_sid"),
                                tv_archive = text("tv_archive"),
                                direct_source = text("direct_source"),
                                tv_archive_duration = text("tv_archive_duration"),
                                parental_control = long("parental_control") != 0L,
                                favourite = long("favourite") != 0L,
                                default_category_index = long("default_category_index").toInt(),
                                set_as_default = long("set_as_default") != 0L,
                                archive = long("archive") != 0L,
                                channelarchive = long("channelarchive") != 0L,
                                programme_title = text("programme_title"),
                                programme_desc = text("programme_desc"),
                                start_time = long("start_time"),
                                end_time = long("end_time"),
                                status = text("status") ?: ""
                            )
                        )
                    }
                    // The list is the Callable's result, which execute returns as entries.
                    list
                } finally {
                    // Closing the cursor and releasing the query back to Room's pool happen even
                    // when building a row throws.
                    cursor.close()
                    query.release()
                }
            })
            launchOnMain { onDbOperation(entries) }
        }
    }

    /**
     * Sets the status of one row of this connection. The affected-row count is discarded, so the
     * callback runs even when nothing matched. For example, uid 7 stored under connection 3, with
     * a builder for connection 5, matches no row.
     */
    fun updateStatus(uid: Long, status: String, onDbOperation: () -> Unit) {
        scope.launch {
            CoroutinesRoom.execute(psDatabase, true, Callable {
                psDatabase.compileStatement("UPDATE LiveChannelModelForSc SET status = ? WHERE connection_id = ? AND uid = ?").use { statement ->
                    statement.bindString(1, status)
                    statement.bindLong(2, connectionModel.uid)
                    statement.bindLong(3, uid)
                    statement.executeUpdateDelete()
                }
            })
            launchOnMain { onDbOperation() }
        }
    }

    /**
     * Removes one row of this connection. As in updateStatus, a uid that belongs to another
     * connection matches nothing, and the callback runs either way.
     */
    fun delete(uid: Long, onDbOperation: () -> Unit) {
        scope.launch {
            CoroutinesRoom.execute(psDatabase, true, Callable {
                psDatabase.compileStatement("DELETE FROM LiveChannelModelForSc WHERE connection_id = ? AND uid = ?").use { statement ->
                    statement.bindLong(1, connectionModel.uid)
                    statement.bindLong(2, uid)
                    statement.executeUpdateDelete()
                }
            })
            launchOnMain { onDbOperation() }
        }
    }
}
