/*
 * Implements MediaMUserProfileDao with Room. Each write builds a Callable that runs one adapter or
 * shared statement inside a transaction. Each read builds a query whose cursor ProfilesCallable
 * turns into profile objects. The suspend methods hand these callables to CoroutinesRoom.execute,
 * where true marks a write that runs in Room's transaction context. COLUMNS, bindProfile and the
 * cursor reader all follow one 17-column layout, so adding a column means changing all three.
 */
package io.nn.neun

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteStatement
import com.dorvobex.purplesdk.sdkmodels.entity_models.MediaMCounts
import com.dorvobex.purplesdk.sdkmodels.entity_models.MediaMUserProfileModel
import java.util.concurrent.Callable

/**
 * The table's column order as the insert statements write it. The nested favorite_ and history_
 * counts are stored flattened as six Int columns.
 */
private const val COLUMNS =
    "`_id`,`activate_profile`,`last_used`,`parental_pin`,`pin`,`playlist_id`,`profile_id`,`profile_image`,`profile_name`,`user_id`,`deviceId`,`favorite_live_tv`,`favorite_movie`,`favorite_show`,`history_live_tv`,`history_movie`,`history_show`"

/** Binds the 17 columns in table order, starting at index 1. */
private fun bindProfile(statement: SupportSQLiteStatement, entity: MediaMUserProfileModel) {
    // _id is bound with bindString because the update statement also matches rows by it, at
    // placeholder 18.
    statement.bindString(1, entity._id)
    statement.bindLong(2, entity.activate_profile.toLong())
    statement.bindText(3, entity.last_used)
    statement.bindText(4, entity.parental_pin)
    statement.bindText(5, entity.pin)
    statement.bindText(6, entity.playlist_id)
    statement.bindText(7, entity.profile_id)
    statement.bindText(8, entity.profile_image)
    statement.bindText(9, entity.profile_name)
    statement.bindText(10, entity.user_id)
    statement.bindText(11, entity.deviceId)
    // Indexes 12 to 17 unpack the two MediaMCounts objects in the order live TV, movie, show.
    statement.bindLong(12, entity.favorite_.live_tv.toLong())
    statement.bindLong(13, entity.favorite_.movie.toLong())
    statement.bindLong(14, entity.favorite_.show.toLong())
    statement.bindLong(15, entity.history_.live_tv.toLong())
    statement.bindLong(16, entity.history_.movie.toLong())
    statement.bindLong(17, entity.history_.show.toLong())
}

/**
 * database is exposed so the callables below can reach it through the dao; db returns the same
 * object.
 */
class MediaMUserProfileDaoImpl(@JvmField val database: RoomDatabase) : MediaMUserProfileDao {
    val db: RoomDatabase
        get() = database

    /**
     * Inserting a profile whose _id already exists replaces the whole row.
     */
    val insertionAdapterOfProfile: EntityInsertionAdapter<MediaMUserProfileModel> = object : EntityInsertionAdapter<MediaMUserProfileModel>(database) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `MediaMUserProfileModel` ($COLUMNS) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: MediaMUserProfileModel) = bindProfile(statement, entity)
    }

    /**
     * OR ABORT makes a constraint failure undo this statement and throw. An _id with no matching
     * row updates nothing.
     */
    val updateAdapterOfProfile: EntityDeletionOrUpdateAdapter<MediaMUserProfileModel> = object : EntityDeletionOrUpdateAdapter<MediaMUserProfileModel>(database) {
        override fun createQuery(): String =
            "UPDATE OR ABORT `MediaMUserProfileModel` SET `_id` = ?,`activate_profile` = ?,`last_used` = ?,`parental_pin` = ?,`pin` = ?,`playlist_id` = ?,`profile_id` = ?,`profile_image` = ?,`profile_name` = ?,`user_id` = ?,`deviceId` = ?,`favorite_live_tv` = ?,`favorite_movie` = ?,`favorite_show` = ?,`history_live_tv` = ?,`history_movie` = ?,`history_show` = ? WHERE `_id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: MediaMUserProfileModel) {
            bindProfile(statement, entity)
            // bindProfile fills 1 to 17, including setting _id to the value it already has; 18 is
            // the WHERE key.
            statement.bindString(18, entity._id)
        }
    }

    /**
     * The upsertion adapter first tries the plain INSERT. When that fails on a unique constraint,
     * it runs updateAdapterOfProfile for that entity, so an existing row is updated in place
     * rather than deleted and reinserted.
     */
    val upsertionAdapterOfProfile: EntityUpsertionAdapter<MediaMUserProfileModel> = EntityUpsertionAdapter(
        object : EntityInsertionAdapter<MediaMUserProfileModel>(database) {
            // A plain INSERT without OR REPLACE, so an existing _id raises the constraint error
            // that sends the upsert to the update.
            override fun createQuery(): String =
                "INSERT INTO `MediaMUserProfileModel` ($COLUMNS) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            override fun bind(statement: SupportSQLiteStatement, entity: MediaMUserProfileModel) = bindProfile(statement, entity)
        },
        updateAdapterOfProfile,
    )

    /**
     * Shared statements are compiled once and reused; each use must acquire the statement and then
     * release it.
     */
    val deleteAllStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM MediaMUserProfileModel"
    }

    /**
     * Placeholder 1 is the new name and placeholder 2 is the _id, the order in which
     * ProfileRenameCallable binds them.
     */
    val renameStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE MediaMUserProfileModel SET profile_name = ? WHERE _id = ?"
    }

    /**
     * No WHERE clause: every row is deactivated, and ProfileActivateCallable then runs
     * activateStatement right after.
     */
    val deactivateAllStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE MediaMUserProfileModel SET activate_profile = 0"
    }

    val activateStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE MediaMUserProfileModel SET activate_profile = 1 WHERE _id = ?"
    }

    /**
     * true makes Room run the callable as a write in its transaction context; the callable also
     * opens its own transaction inside it.
     */
    override suspend fun insertProfile(model: MediaMUserProfileModel) {
        CoroutinesRoom.execute(database, true, InsertProfileCallable(this, model))
    }

    override suspend fun updateProfile(model: MediaMUserProfileModel) {
        CoroutinesRoom.execute(database, true, UpdateProfileCallable(this, model))
    }

    override suspend fun deleteProfiles() {
        CoroutinesRoom.execute(database, true, ProfileDeleteAllCallable(this))
    }

    override suspend fun renameProfileUpdate(profileName: String, profileId: String) {
        CoroutinesRoom.execute(database, true, ProfileRenameCallable(this, profileName, profileId))
    }

    /**
     * Models whose _id is not stored are skipped without error.
     */
    override suspend fun updateProfiles(models: List<MediaMUserProfileModel>) {
        CoroutinesRoom.execute(database, true, UpdateProfilesCallable(this, models))
    }

    override suspend fun upsertProfiles(models: List<MediaMUserProfileModel>) {
        CoroutinesRoom.execute(database, true, UpsertProfilesCallable(this, models))
    }

    override suspend fun profiles(): List<MediaMUserProfileModel> {
        // acquire takes a pooled query with 0 arguments. The cancellation signal lets a cancelled
        // coroutine stop the read.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM MediaMUserProfileModel", 0)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), ProfilesCallable(this, query))
    }

    override suspend fun activateProfile(): MediaMUserProfileModel? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM MediaMUserProfileModel WHERE activate_profile = 1 LIMIT 1", 0)
        // LIMIT 1 returns at most one row, so firstOrNull gives that profile or null. If several
        // rows were active, which one comes back is unspecified, since the query has no ORDER BY.
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), ProfilesCallable(this, query)).firstOrNull()
    }

    override suspend fun activateProfileUpdate(profileId: String) {
        CoroutinesRoom.execute(database, true, ProfileActivateCallable(this, profileId))
    }
}

/**
 * Reads the rows of a SELECT on MediaMUserProfileModel into models; both profiles() and
 * activateProfile() use it.
 */
class ProfilesCallable(dao: MediaMUserProfileDaoImpl, query: RoomSQLiteQuery) :
    CursorCallable<MutableList<MediaMUserProfileModel>>(dao.database, query) {
    override fun read(cursor: Cursor): MutableList<MediaMUserProfileModel> {
        // Column indexes are looked up once, by name. The reader therefore works with SELECT * in
        // any column order, and a missing column throws IllegalArgumentException.
        val id = getColumnIndexOrThrow(cursor, "_id")
        val activateProfile = getColumnIndexOrThrow(cursor, "activate_profile")
        val lastUsed = getColumnIndexOrThrow(cursor, "last_used")
        val parentalPin = getColumnIndexOrThrow(cursor, "parental_pin")
        val pin = getColumnIndexOrThrow(cursor, "pin")
        val playlistId = getColumnIndexOrThrow(cursor, "playlist_id")
        val profileId = getColumnIndexOrThrow(cursor, "profile_id")
        val profileImage = getColumnIndexOrThrow(cursor, "profile_image")
        val profileName = getColumnIndexOrThrow(cursor, "profile_name")
        val userId = getColumnIndexOrThrow(cursor, "user_id")
        val deviceId = getColumnIndexOrThrow(cursor, "deviceId")
        val favoriteLiveTv = getColumnIndexOrThrow(cursor, "favorite_live_tv")
        val favoriteMovie = getColumnIndexOrThrow(cursor, "favorite_movie")
        val favoriteShow = getColumnIndexOrThrow(cursor, "favorite_show")
        val historyLiveTv = getColumnIndexOrThrow(cursor, "history_live_tv")
        val historyMovie = getColumnIndexOrThrow(cursor, "history_movie")
        val historyShow = getColumnIndexOrThrow(cursor, "history_show")
        // The list is sized to the row count, so it does not grow while filling. An empty result
        // gives an empty list, never null.
        val result = ArrayList<MediaMUserProfileModel>(cursor.count)
        // The cursor starts before the first row, so moveToNext visits each row exactly once.
        while (cursor.moveToNext()) {
            // _id and the six counts are read without a null check; the other text columns go
            // through textOrNull.
            result.add(
                MediaMUserProfileModel(
                    _id = cursor.getString(id),
                    activate_profile = cursor.getInt(activateProfile),
                    last_used = cursor.textOrNull(lastUsed),
                    parental_pin = cursor.textOrNull(parentalPin),
                    pin = cursor.textOrNull(pin),
                    playlist_id = cursor.textOrNull(playlistId),
                    profile_id = cursor.textOrNull(profileId),
                    profile_image = cursor.textOrNull(profileImage),
                    profile_name = cursor.textOrNull(profileName),
                    user_id = cursor.textOrNull(userId),
                    favorite_ = MediaMCounts(cursor.getInt(favoriteLiveTv), cursor.getInt(favoriteMovie), cursor.getInt(favoriteShow)),
                    history_ = MediaMCounts(cursor.getInt(historyLiveTv), cursor.getInt(historyMovie), cursor.getInt(historyShow)),
                    deviceId = cursor.textOrNull(deviceId),
                )
            )
        }
        return result
    }
}

/** Runs one adapter write of MediaMUserProfileDaoImpl inside a transaction. */
abstract class ProfileWriteCallable(private val dao: MediaMUserProfileDaoImpl) : Callable<Unit> {
    /**
     * Subclasses put their adapter call here, and call() wraps it in the transaction.
     */
    protected abstract fun write(dao: MediaMUserProfileDaoImpl)

    /**
     * setTransactionSuccessful is reached only if write returns, so an exception rolls back
     * everything written in this call, while endTransaction always runs.
     */
    override fun call() {
        dao.database.beginTransaction()
        try {
            write(dao)
            dao.database.setTransactionSuccessful()
        } finally {
            dao.database.endTransaction()
        }
    }
}

/**
 * This goes through INSERT OR REPLACE, so it also overwrites a stored profile with the same _id.
 */
class InsertProfileCallable(dao: MediaMUserProfileDaoImpl, private val model: MediaMUserProfileModel) : ProfileWriteCallable(dao) {
    override fun write(dao: MediaMUserProfileDaoImpl) {
        dao.insertionAdapterOfProfile.insert(model)
    }
}

class UpdateProfileCallable(dao: MediaMUserProfileDaoImpl, private val model: MediaMUserProfileModel) : ProfileWriteCallable(dao) {
    override fun write(dao: MediaMUserProfileDaoImpl) {
        dao.updateAdapterOfProfile.handle(model)
    }
}

/**
 * handleMultiple updates each model in turn within the one transaction; an exception on any of
 * them rolls back all.
 */
class UpdateProfilesCallable(dao: MediaMUserProfileDaoImpl, private val models: List<MediaMUserProfileModel>) : ProfileWriteCallable(dao) {
    override fun write(dao: MediaMUserProfileDaoImpl) {
        dao.updateAdapterOfProfile.handleMultiple(models)
    }
}

/**
 * Each model with a new _id is inserted and each existing one is updated. A failure rolls back the
 * whole list.
 */
class UpsertProfilesCallable(dao: MediaMUserProfileDaoImpl, private val models: List<MediaMUserProfileModel>) : ProfileWriteCallable(dao) {
    override fun write(dao: MediaMUserProfileDaoImpl) {
        dao.upsertionAdapterOfProfile.upsert(models)
    }
}

/**
 * The delete takes no arguments, so bindArgs binds nothing.
 */
class ProfileDeleteAllCallable(dao: MediaMUserProfileDaoImpl) : StatementCallable(dao.database, dao.deleteAllStatement) {
    override fun bindArgs(program: SupportSQLiteProgram) {
    }
}

class ProfileRenameCallable(
    dao: MediaMUserProfileDaoImpl,
    private val profileName: String,
    private val profileId: String,
) : StatementCallable(dao.database, dao.renameStatement) {
    /**
     * The new name goes at 1 and the _id at 2, matching renameStatement's placeholders.
     */
    override fun bindArgs(program: SupportSQLiteProgram) {
        program.bindString(1, profileName)
        program.bindString(2, profileId)
    }
}

/** Clears activate_profile on every profile, then sets it on one, in one transaction. */
class ProfileActivateCallable(
    private val dao: MediaMUserProfileDaoImpl,
    private val profileId: String,
) : Callable<Unit> {
    /**
     * Both statements are acquired before the transaction and released in the outer finally, so
     * they return to their shared pools whether or not the update succeeds.
     */
    override fun call() {
        val deactivate = dao.deactivateAllStatement.acquire()
        val activate = dao.activateStatement.acquire()
        activate.bindString(1, profileId)
        try {
            dao.database.beginTransaction()
            try {
                // Order matters: deactivating after activating would leave no profile active. An
                // unknown profileId leaves every profile inactive, because the deactivate still
                // commits.
                deactivate.executeUpdateDelete()
                activate.executeUpdateDelete()
                dao.database.setTransactionSuccessful()
            } finally {
                dao.database.endTransaction()
            }
        } finally {
            dao.deactivateAllStatement.release(deactivate)
            dao.activateStatement.release(activate)
        }
    }
}
