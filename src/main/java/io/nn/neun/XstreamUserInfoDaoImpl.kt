/*
 * Data access for Xtream account-info rows keyed by connection, written directly against Room's
 * runtime helpers. A read builds a RoomSQLiteQuery, binds the connection id and passes
 * XstreamUserInfoCallable to CoroutinesRoom.execute, which maps the first cursor row. A write goes
 * through XstreamUserInfoInsertCallable, which wraps the DAO's single insertion adapter in an
 * explicit transaction. Both callables take the DAO and read its database and adapter fields.
 * Column order lives in one place, the INSERT text and its bind indexes, while reads match columns
 * by name.
 */
package io.nn.neun

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.db.SupportSQLiteStatement
import com.dorvobex.purplesdk.sdkmodels.entity_models.XstreamUserInfoModel
import java.util.concurrent.Callable

class XstreamUserInfoDaoImpl(@JvmField val database: RoomDatabase) : XstreamUserInfoDao {
    val db: RoomDatabase
        get() = database

    /**
     * One adapter per DAO. EntityInsertionAdapter compiles createQuery's SQL once and reuses that
     * statement for every insert.
     */
    val insertionAdapterOfUserInfo: EntityInsertionAdapter<XstreamUserInfoModel> = object : EntityInsertionAdapter<XstreamUserInfoModel>(database) {
        // With INSERT OR REPLACE, a row that conflicts on a unique key is replaced instead of the
        // insert failing. The 18 columns listed must stay in the same order as the bind indexes
        // below.
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `XstreamUserInfoModel` (`uid`,`connectionId`,`username`,`password`,`account_status`,`expiry_date`,`set_is_trial`,`active_connection`,`created_at`,`max_connection`,`timezone`,`port`,`https_port`,`server_protocol`,`rtmp_port`,`timestamp_now`,`time_now`,`url`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: XstreamUserInfoModel) {
            val uid = entity.uid
            // A null uid binds SQL NULL. For an INTEGER PRIMARY KEY column, SQLite then assigns
            // the next rowid; connectionId below is handled the same way.
            if (uid == null) {
                statement.bindNull(1)
            } else {
                statement.bindLong(1, uid)
            }
            val connectionId = entity.connectionId
            if (connectionId == null) {
                statement.bindNull(2)
            } else {
                statement.bindLong(2, connectionId)
            }
            // Indexes 3 to 18 follow the column list of createQuery one for one. Moving a column
            // there means renumbering every index after it here.
            statement.bindText(3, entity.username)
            statement.bindText(4, entity.password)
            statement.bindText(5, entity.account_status)
            statement.bindText(6, entity.expiry_date)
            statement.bindText(7, entity.set_is_trial)
            statement.bindText(8, entity.active_connection)
            statement.bindText(9, entity.created_at)
            statement.bindText(10, entity.max_connection)
            statement.bindText(11, entity.timezone)
            statement.bindText(12, entity.port)
            statement.bindText(13, entity.https_port)
            statement.bindText(14, entity.server_protocol)
            statement.bindText(15, entity.rtmp_port)
            statement.bindText(16, entity.timestamp_now)
            statement.bindText(17, entity.time_now)
            statement.bindText(18, entity.url)
        }
    }

    override suspend fun getXstreamUserInfo(connectionId: Long): XstreamUserInfoModel? {
        // The second argument is the number of ? placeholders, 1 here; acquire takes the query
        // object from Room's shared pool.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM XstreamUserInfoModel WHERE connectionId = ? LIMIT 1", 1)
        query.bindLong(1, connectionId)
        // false marks a non-transactional read. The cancellation signal lets a cancelled coroutine
        // abort the running query.
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), XstreamUserInfoCallable(this, query))
    }

    override suspend fun insert(model: XstreamUserInfoModel) {
        // true sends the callable to the database's transaction executor; the transaction itself
        // is opened inside the callable.
        CoroutinesRoom.execute(database, true, XstreamUserInfoInsertCallable(this, model))
    }
}

/**
 * read gets the cursor and returns the model of its first row, or null.
 */
class XstreamUserInfoCallable(dao: XstreamUserInfoDaoImpl, query: RoomSQLiteQuery) :
    CursorCallable<XstreamUserInfoModel?>(dao.database, query) {
    override fun read(cursor: Cursor): XstreamUserInfoModel? {
        // Column positions are resolved by name before the cursor moves, so a table missing any of
        // these columns throws IllegalArgumentException even when no row matches.
        val uid = getColumnIndexOrThrow(cursor, "uid")
        val connectionId = getColumnIndexOrThrow(cursor, "connectionId")
        val username = getColumnIndexOrThrow(cursor, "username")
        val password = getColumnIndexOrThrow(cursor, "password")
        val accountStatus = getColumnIndexOrThrow(cursor, "account_status")
        val expiryDate = getColumnIndexOrThrow(cursor, "expiry_date")
        val setIsTrial = getColumnIndexOrThrow(cursor, "set_is_trial")
        val activeConnection = getColumnIndexOrThrow(cursor, "active_connection")
        val createdAt = getColumnIndexOrThrow(cursor, "created_at")
        val maxConnection = getColumnIndexOrThrow(cursor, "max_connection")
        val timezone = getColumnIndexOrThrow(cursor, "timezone")
        val port = getColumnIndexOrThrow(cursor, "port")
        val httpsPort = getColumnIndexOrThrow(cursor, "https_port")
        val serverProtocol = getColumnIndexOrThrow(cursor, "server_protocol")
        val rtmpPort = getColumnIndexOrThrow(cursor, "rtmp_port")
        val timestampNow = getColumnIndexOrThrow(cursor, "timestamp_now")
        val timeNow = getColumnIndexOrThrow(cursor, "time_now")
        val url = getColumnIndexOrThrow(cursor, "url")
        // No row for this connectionId gives null instead of an exception.
        if (!cursor.moveToFirst()) {
            return null
        }
        // isNull is checked before getLong so that a NULL uid or connectionId stays null in the
        // model instead of becoming a number.
        return XstreamUserInfoModel(
            uid = if (cursor.isNull(uid)) null else cursor.getLong(uid),
            connectionId = if (cursor.isNull(connectionId)) null else cursor.getLong(connectionId),
            username = cursor.textOrNull(username),
            password = cursor.textOrNull(password),
            account_status = cursor.textOrNull(accountStatus),
            expiry_date = cursor.textOrNull(expiryDate),
            set_is_trial = cursor.textOrNull(setIsTrial),
            active_connection = cursor.textOrNull(activeConnection),
            created_at = cursor.textOrNull(createdAt),
            max_connection = cursor.textOrNull(maxConnection),
            timezone = cursor.textOrNull(timezone),
            port = cursor.textOrNull(port),
            https_port = cursor.textOrNull(httpsPort),
            server_protocol = cursor.textOrNull(serverProtocol),
            rtmp_port = cursor.textOrNull(rtmpPort),
            timestamp_now = cursor.textOrNull(timestampNow),
            time_now = cursor.textOrNull(timeNow),
            url = cursor.textOrNull(url),
        )
    }
}

/**
 * Runs one insert inside an explicit transaction, so the write either commits as a whole or not at
 * all.
 */
class XstreamUserInfoInsertCallable(
    private val dao: XstreamUserInfoDaoImpl,
    private val model: XstreamUserInfoModel,
) : Callable<Unit> {
    override fun call() {
        dao.database.beginTransaction()
        try {
            // The adapter binds model through bind above and executes its shared statement.
            dao.insertionAdapterOfUserInfo.insert(model)
            dao.database.setTransactionSuccessful()
        } finally {
            // endTransaction always runs. It commits only if setTransactionSuccessful was reached,
            // so an exception from insert rolls the write back and propagates to the caller of
            // insert.
            dao.database.endTransaction()
        }
    }
}
