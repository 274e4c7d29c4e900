/*
 * A hand-written Room DAO for the playlist table. Reads acquire a RoomSQLiteQuery, bind its
 * arguments and run a CursorCallable subclass through CoroutinesRoom.execute outside a
 * transaction. Every SELECT * goes through readConnections, the one place that maps columns to
 * ConnectionInfoModel fields. Writes run inside a transaction. Updates and deletes use a
 * StatementCallable subclass that binds arguments into one of the DAO's shared statements, and
 * inserts use ConnectionInsertCallable with the insertion adapter. Boolean columns are written
 * with bindFlag and read as nonzero integers.
 */
package io.nn.neun

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteStatement
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSConnectionType
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSPlaylistType
import java.util.concurrent.Callable

/** ConnectionInfoModel queries. Enum columns are stored by their enum name. */
class ConnectionInfoDaoImpl(@JvmField val database: RoomDatabase) : ConnectionInfoDao {
    /**
     * Another name for database; both return the same instance.
     */
    val db: RoomDatabase
        get() = database

    /**
     * nullif(?, 0) stores NULL in uid when the model's uid is 0, which leaves the key to the
     * table, while a nonzero uid replaces the row with that uid. The 39 columns match bind's
     * indexes 1 to 39 in order.
     */
    val insertionAdapterOfConnection: EntityInsertionAdapter<ConnectionInfoModel> = object : EntityInsertionAdapter<ConnectionInfoModel>(database) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `ConnectionInfoModel` (`uid`,`playlistName`,`type`,`online`,`domainUrl`,`epgUrl`,`vodUrl`,`username`,`password`,`epgMode`,`createdDate`,`lastLoginDate`,`expireDate`,`epgOffset`,`group_channel_numbering`,`lastLogin`,`userAgent`,`resolveBeforeDomain`,`codeLoginData`,`codeModeToken`,`isDefaultLoginProfile`,`isMainProfile`,`isSubProfile`,`parentProfileId`,`subProfileId`,`subProfileName`,`isDefaultSubLoginProfile`,`lastSubProfileLogin`,`subProfileIcName`,`deletedFromLocal`,`isDeletedFromServer`,`loginType`,`playlistType`,`loginCode`,`playlistId`,`profileColor`,`userId`,`userPlaylistType`,`resellerCode`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: ConnectionInfoModel) {
            statement.bindLong(1, entity.uid)
            statement.bindText(2, entity.playlistName)
            // If a PSConnectionType, PSLoginType or PSPlaylistType constant is renamed, valueOf in
            // readConnections throws IllegalArgumentException for rows written before the rename.
            statement.bindString(3, entity.type.name)
            // Booleans go through bindFlag and are read back as getInt != 0.
            statement.bindFlag(4, entity.online)
            statement.bindText(5, entity.domainUrl)
            statement.bindText(6, entity.epgUrl)
            statement.bindText(7, entity.vodUrl)
            statement.bindText(8, entity.username)
            statement.bindText(9, entity.password)
            statement.bindText(10, entity.epgMode)
            // The three dates are stored as plain longs and read back with getLong.
            statement.bindLong(11, entity.createdDate)
            statement.bindLong(12, entity.lastLoginDate)
            statement.bindLong(13, entity.expireDate)
            statement.bindText(14, entity.epgOffset)
            statement.bindText(15, entity.group_channel_numbering)
            // lastLogin is a boolean flag, separate from the numeric lastLoginDate.
            statement.bindFlag(16, entity.lastLogin)
            statement.bindText(17, entity.userAgent)
            statement.bindText(18, entity.resolveBeforeDomain)
            statement.bindText(19, entity.codeLoginData)
            statement.bindText(20, entity.codeModeToken)
            statement.bindFlag(21, entity.isDefaultLoginProfile)
            statement.bindFlag(22, entity.isMainProfile)
            statement.bindFlag(23, entity.isSubProfile)
            statement.bindLong(24, entity.parentProfileId)
            statement.bindText(25, entity.subProfileId)
            statement.bindText(26, entity.subProfileName)
            statement.bindFlag(27, entity.isDefaultSubLoginProfile)
            statement.bindFlag(28, entity.lastSubProfileLogin)
            statement.bindText(29, entity.subProfileIcName)
            // deletedFromLocal is the soft-delete stamp: NULL or empty means active, and anything
            // else means deleted locally.
            statement.bindText(30, entity.deletedFromLocal)
            statement.bindFlag(31, entity.isDeletedFromServer)
            statement.bindString(32, entity.loginType.name)
            statement.bindString(33, entity.playlistType.name)
            statement.bindText(34, entity.loginCode)
            statement.bindText(35, entity.playlistId)
            statement.bindText(36, entity.profileColor)
            statement.bindText(37, entity.userId)
            statement.bindText(38, entity.userPlaylistType)
            statement.bindText(39, entity.resellerCode)
        }
    }

    /**
     * A hard delete removes the row, unlike deleteLocalStatement, which only stamps it.
     */
    val deleteStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM ConnectionInfoModel WHERE uid = ?"
    }

    /**
     * Placeholder 1 is the stamp and placeholder 2 the uid; ConnectionDeleteLocalCallable binds
     * them in that order.
     */
    val deleteLocalStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE ConnectionInfoModel SET deletedFromLocal = ? WHERE uid = ?"
    }

    /**
     * Clearing the stamp to NULL moves the row from getDeletedConnections back to
     * getActiveConnections.
     */
    val restoreStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE ConnectionInfoModel SET deletedFromLocal = NULL WHERE uid = ?"
    }

    /**
     * Bound by DomainUrlUpdateCallable: placeholder 1 is the new domain and placeholder 2 the uid.
     */
    val domainUrlStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE ConnectionInfoModel SET domainUrl = ? WHERE uid = ?"
    }

    /**
     * Bound by CredentialUpdateCallable in the order domain, username, password, uid.
     */
    val credentialStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE ConnectionInfoModel SET domainUrl = ?, username = ?, password = ? WHERE uid = ?"
    }

    override suspend fun getAllConnections(): List<ConnectionInfoModel> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM ConnectionInfoModel", 0)
        // Rows come back in table order, since there is no ORDER BY.
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), ConnectionListCallable(this, query))
    }

    override suspend fun getActiveConnections(): List<ConnectionInfoModel> {
        // NULL and '' both count as active, so deleteConnectionLocal("", uid) keeps the row in
        // this list and out of getDeletedConnections.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM ConnectionInfoModel WHERE deletedFromLocal IS NULL OR deletedFromLocal = ''", 0)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), ConnectionListCallable(this, query))
    }

    override suspend fun getActiveConnectionsFromServer(): List<ConnectionInfoModel> {
        // Filters on the server flag alone, so a row stamped deletedFromLocal still appears here
        // while its flag is false.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM ConnectionInfoModel WHERE isDeletedFromServer = 0", 0)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), ConnectionListCallable(this, query))
    }

    override suspend fun getDeletedConnections(): List<ConnectionInfoModel> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM ConnectionInfoModel WHERE deletedFromLocal IS NOT NULL AND deletedFromLocal != ''", 0)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), ConnectionListCallable(this, query))
    }

    override suspend fun countConnections(): Long {
        // Counts every row, including those deleted locally or on the server.
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM ConnectionInfoModel", 0)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), ConnectionCountCallable(this, query))
    }

    override suspend fun deleteConnectionLocal(deletedFromLocal: String, uid: Long) {
        CoroutinesRoom.execute(database, true, ConnectionDeleteLocalCallable(this, deletedFromLocal, uid))
    }

    override suspend fun deleteConnection(uid: Long) {
        // Runs through CoroutinesRoom inside a transaction, whereas deleteConnectionOnMainThread
        // runs the same callable directly, without one.
        CoroutinesRoom.execute(database, true, ConnectionDeleteCallable(this, uid))
    }

    override fun deleteConnectionOnMainThread(uid: Long) {
        // Throws when called from inside a suspending transaction; otherwise the DELETE runs
        // synchronously on the calling thread.
        database.assertNotSuspendingTransaction()
        ConnectionDeleteCallable(this, uid).call()
    }

    override suspend fun restoreConnection(uid: Long) {
        CoroutinesRoom.execute(database, true, ConnectionRestoreCallable(this, uid))
    }

    override suspend fun getLoginTypes(): List<PSLoginType> {
        // DISTINCT returns each stored login type once, so five rows that share two login types
        // give a two-item list.
        val query = RoomSQLiteQuery.acquire("SELECT DISTINCT loginType FROM ConnectionInfoModel", 0)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), LoginTypesCallable(this, query))
    }

    override suspend fun getOneStreamLoginTypeWithConnectionId(uid: Long, loginType: PSLoginType, playlistType: PSPlaylistType): List<ConnectionInfoModel> {
        // All three conditions must match; the enum arguments are bound by name so that they
        // compare with the stored names.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM ConnectionInfoModel WHERE uid = ? AND loginType = ? AND playlistType = ?", 3)
        query.bindLong(1, uid)
        query.bindString(2, loginType.name)
        query.bindString(3, playlistType.name)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), ConnectionListCallable(this, query))
    }

    override suspend fun insertConnection(model: ConnectionInfoModel) {
        CoroutinesRoom.execute(database, true, ConnectionInsertCallable(this, model))
    }

    override suspend fun getConnectionInfo(uid: Long): ConnectionInfoModel {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM ConnectionInfoModel WHERE uid = ?", 1)
        query.bindLong(1, uid)
        val connection = CoroutinesRoom.execute(database, false, createCancellationSignal(), ConnectionByUidCallable(this, query))
        // When no row matches, error throws IllegalStateException, so callers must pass a uid that
        // exists.
        return connection
            ?: error("The query result was empty, but expected a single row to return a NON-NULL object of type <ConnectionInfoModel>.")
    }

    companion object {
        /** Maps every row of a `SELECT *` over ConnectionInfoModel. */
        @JvmStatic
        fun readConnections(cursor: Cursor): MutableList<ConnectionInfoModel> {
            // Each index is looked up once by name before the loop, and a missing column throws
            // before any row is built.
            val uid = getColumnIndexOrThrow(cursor, "uid")
            val playlistName = getColumnIndexOrThrow(cursor, "playlistName")
            val type = getColumnIndexOrThrow(cursor, "type")
            val online = getColumnIndexOrThrow(cursor, "online")
            val domainUrl = getColumnIndexOrThrow(cursor, "domainUrl")
            val epgUrl = getColumnIndexOrThrow(cursor, "epgUrl")
            val vodUrl = getColumnIndexOrThrow(cursor, "vodUrl")
            val username = getColumnIndexOrThrow(cursor, "username")
            val password = getColumnIndexOrThrow(cursor, "password")
            val epgMode = getColumnIndexOrThrow(cursor, "epgMode")
            val createdDate = getColumnIndexOrThrow(cursor, "createdDate")
            val lastLoginDate = getColumnIndexOrThrow(cursor, "lastLoginDate")
            val expireDate = getColumnIndexOrThrow(cursor, "expireDate")
            val epgOffset = getColumnIndexOrThrow(cursor, "epgOffset")
            val groupChannelNumbering = getColumnIndexOrThrow(cursor, "group_channel_numbering")
            val lastLogin = getColumnIndexOrThrow(cursor, "lastLogin")
            val userAgent = getColumnIndexOrThrow(cursor, "userAgent")
            val resolveBeforeDomain = getColumnIndexOrThrow(cursor, "resolveBeforeDomain")
            val codeLoginData = getColumnIndexOrThrow(cursor, "codeLoginData")
            val codeModeToken = getColumnIndexOrThrow(cursor, "codeModeToken")
            val isDefaultLoginProfile = getColumnIndexOrThrow(cursor, "isDefaultLoginProfile")
            val isMainProfile = getColumnIndexOrThrow(cursor, "isMainProfile")
            val isSubProfile = getColumnIndexOrThrow(cursor, "isSubProfile")
            val parentProfileId = getColumnIndexOrThrow(cursor, "parentProfileId")
            val subProfileId = getColumnIndexOrThrow(cursor, "subProfileId")
            val subProfileName = getColumnIndexOrThrow(cursor, "subProfileName")
            val isDefaultSubLoginProfile = getColumnIndexOrThrow(cursor, "isDefaultSubLoginProfile")
            val lastSubProfileLogin = getColumnIndexOrThrow(cursor, "lastSubProfileLogin")
            val subProfileIcName = getColumnIndexOrThrow(cursor, "subProfileIcName")
            val deletedFromLocal = getColumnIndexOrThrow(cursor, "deletedFromLocal")
            val isDeletedFromServer = getColumnIndexOrThrow(cursor, "isDeletedFromServer")
            val loginType = getColumnIndexOrThrow(cursor, "loginType")
            val playlistType = getColumnIndexOrThrow(cursor, "playlistType")
            val loginCode = getColumnIndexOrThrow(cursor, "loginCode")
            val playlistId = getColumnIndexOrThrow(cursor, "playlistId")
            val profileColor = getColumnIndexOrThrow(cursor, "profileColor")
            val userId = getColumnIndexOrThrow(cursor, "userId")
            val userPlaylistType = getColumnIndexOrThrow(cursor, "userPlaylistType")
            val resellerCode = getColumnIndexOrThrow(cursor, "resellerCode")
            // cursor.count only presizes the list; moveToNext starts from before the first row, so
            // an empty cursor gives an empty list.
            val result = ArrayList<ConnectionInfoModel>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(
                    ConnectionInfoModel(
                        uid = cursor.getLong(uid),
                        playlistName = cursor.textOrNull(playlistName),
                        type = PSConnectionType.valueOf(cursor.getString(type)),
                        online = cursor.getInt(online) != 0,
                        domainUrl = cursor.textOrNull(domainUrl),
                        epgUrl = cursor.textOrNull(epgUrl),
                        vodUrl = cursor.textOrNull(vodUrl),
                        username = cursor.textOrNull(username),
                        password = cursor.textOrNull(password),
                        epgMode = cursor.textOrNull(epgMode),
                        createdDate = cursor.getLong(createdDate),
                        lastLoginDate = cursor.getLong(lastLoginDate),
                        expireDate = cursor.getLong(expireDate),
                        epgOffset = cursor.textOrNull(epgOffset),
                        group_channel_numbering = cursor.textOrNull(groupChannelNumbering),
                        lastLogin = cursor.getInt(lastLogin) != 0,
                        userAgent = cursor.textOrNull(userAgent),
                        resolveBeforeDomain = cursor.textOrNull(resolveBeforeDomain),
                        codeLoginData = cursor.textOrNull(codeLoginData),
                        codeModeToken = cursor.textOrNull(codeModeToken),
                        isDefaultLoginProfile = cursor.getInt(isDefaultLoginProfile) != 0,
                        isMainProfile = cursor.getInt(isMainProfile) != 0,
                        isSubProfile = cursor.getInt(isSubProfile) != 0,
                        parentProfileId = cursor.getLong(parentProfileId),
                        subProfileId = cursor.textOrNull(subProfileId),
                        subProfileName = cursor.textOrNull(subProfileName),
                        isDefaultSubLoginProfile = cursor.getInt(isDefaultSubLoginProfile) != 0,
                        lastSubProfileLogin = cursor.getInt(lastSubProfileLogin) != 0,
                        subProfileIcName = cursor.textOrNull(subProfileIcName),
                        deletedFromLocal = cursor.textOrNull(deletedFromLocal),
                        isDeletedFromServer = cursor.getInt(isDeletedFromServer) != 0,
                        loginType = PSLoginType.valueOf(cursor.getString(loginType)),
                        playlistType = PSPlaylistType.valueOf(cursor.getString(playlistType)),
                        loginCode = cursor.textOrNull(loginCode),
                        playlistId = cursor.textOrNull(playlistId),
                        profileColor = cursor.textOrNull(profileColor),
                        userId = cursor.textOrNull(userId),
                        userPlaylistType = cursor.textOrNull(userPlaylistType),
                        resellerCode = cursor.textOrNull(resellerCode),
                    )
                )
            }
            return result
        }
    }
}

class ConnectionListCallable(dao: ConnectionInfoDaoImpl, query: RoomSQLiteQuery) :
    CursorCallable<MutableList<ConnectionInfoModel>>(dao.database, query) {
    /**
     * Every list query shares this mapping, so each of them must select all the columns that
     * readConnections looks up.
     */
    override fun read(cursor: Cursor): MutableList<ConnectionInfoModel> = ConnectionInfoDaoImpl.readConnections(cursor)
}

/** The connection of the bound uid, or null. */
class ConnectionByUidCallable(dao: ConnectionInfoDaoImpl, query: RoomSQLiteQuery) :
    CursorCallable<ConnectionInfoModel?>(dao.database, query) {
    /**
     * Only the first mapped row is kept, and an empty result gives null, which getConnectionInfo
     * turns into an exception.
     */
    override fun read(cursor: Cursor): ConnectionInfoModel? = ConnectionInfoDaoImpl.readConnections(cursor).firstOrNull()
}

class ConnectionCountCallable(dao: ConnectionInfoDaoImpl, query: RoomSQLiteQuery) : CountCallable(dao.database, query)

class LoginTypesCallable(dao: ConnectionInfoDaoImpl, query: RoomSQLiteQuery) :
    CursorCallable<MutableList<PSLoginType>>(dao.database, query) {
    override fun read(cursor: Cursor): MutableList<PSLoginType> {
        val result = ArrayList<PSLoginType>(cursor.count)
        while (cursor.moveToNext()) {
            // Reads column 0, the only one the DISTINCT query selects; a name that PSLoginType
            // does not know makes valueOf throw.
            result.add(PSLoginType.valueOf(cursor.getString(0)))
        }
        return result
    }
}

class ConnectionInsertCallable(
    private val dao: ConnectionInfoDaoImpl,
    private val model: ConnectionInfoModel,
) : Callable<Unit> {
    override fun call() {
        dao.database.beginTransaction()
        try {
            // Writes the id that the insert returns back into the caller's model, so a new model
            // with uid 0 comes back holding the table's key. A throw before
            // setTransactionSuccessful rolls the insert back.
            model.uid = dao.insertionAdapterOfConnection.insertAndReturnId(model)
            dao.database.setTransactionSuccessful()
        } finally {
            dao.database.endTransaction()
        }
    }
}

/**
 * Used by both deleteConnection and deleteConnectionOnMainThread; the removed row also leaves
 * every count and list.
 */
class ConnectionDeleteCallable(dao: ConnectionInfoDaoImpl, private val uid: Long) :
    StatementCallable(dao.database, dao.deleteStatement) {
    override fun bindArgs(program: SupportSQLiteProgram) {
        program.bindLong(1, uid)
    }
}

class ConnectionDeleteLocalCallable(
    dao: ConnectionInfoDaoImpl,
    private val deletedFromLocal: String?,
    private val uid: Long,
) : StatementCallable(dao.database, dao.deleteLocalStatement) {
    override fun bindArgs(program: SupportSQLiteProgram) {
        // The SET value is placeholder 1 and the WHERE uid is placeholder 2, so the bind order
        // matters.
        program.bindText(1, deletedFromLocal)
        program.bindLong(2, uid)
    }
}

/**
 * Undoes ConnectionDeleteLocalCallable by clearing the stamp; it leaves isDeletedFromServer
 * unchanged.
 */
class ConnectionRestoreCallable(dao: ConnectionInfoDaoImpl, private val uid: Long) :
    StatementCallable(dao.database, dao.restoreStatement) {
    override fun bindArgs(program: SupportSQLiteProgram) {
        program.bindLong(1, uid)
    }
}

/**
 * Changes only the domain of one connection, while CredentialUpdateCallable also rewrites the
 * username and password.
 */
class DomainUrlUpdateCallable(
    dao: ConnectionInfoDaoImpl,
    private val domainUrl: String?,
    private val uid: Long,
) : StatementCallable(dao.database, dao.domainUrlStatement) {
    override fun bindArgs(program: SupportSQLiteProgram) {
        program.bindText(1, domainUrl)
        program.bindLong(2, uid)
    }
}

class CredentialUpdateCallable(
    dao: ConnectionInfoDaoImpl,
    private val domainUrl: String?,
    private val username: String?,
    private val password: String?,
    private val uid: Long,
) : StatementCallable(dao.database, dao.credentialStatement) {
    override fun bindArgs(program: SupportSQLiteProgram) {
        // The indexes follow the SET list, with uid last in the WHERE clause.
        program.bindText(1, domainUrl)
        program.bindText(2, username)
        program.bindText(3, password)
        program.bindLong(4, uid)
    }
}
