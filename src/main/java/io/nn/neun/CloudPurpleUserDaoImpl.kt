/*
 * Reads and writes the cloud user table. getAll runs a SELECT outside a transaction through
 * CloudPurpleUsersCallable, whose read maps each cursor row to a CloudPurpleUserModel. insert runs
 * CloudPurpleUserInsertCallable inside a Room transaction with the DAO's single insertion adapter.
 * Each column is written and read under the same name, so adding a field means changing the INSERT
 * list, bind and read together.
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
import com.dorvobex.purplesdk.sdkmodels.entity_models.CloudPurpleUserModel
import java.util.concurrent.Callable

class CloudPurpleUserDaoImpl(@JvmField val database: RoomDatabase) : CloudPurpleUserDao {
    val db: RoomDatabase
        get() = database

    /**
     * The 22 column names and 22 placeholders must line up one for one with bind's indexes 1 to
     * 22; adding a column shifts every index after it.
     */
    val insertionAdapterOfCloudPurpleUser: EntityInsertionAdapter<CloudPurpleUserModel> = object : EntityInsertionAdapter<CloudPurpleUserModel>(database) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `CloudPurpleUserModel` (`token`,`user_id`,`customer_id`,`user_type`,`first_name`,`last_name`,`email`,`profile_picture`,`phone_no`,`credits`,`unlimited_credits`,`is_unlimited_credit`,`credit_expire_date`,`trial_expire`,`last_login`,`status`,`is_verified`,`is_multi_dns`,`added_by`,`created_at`,`updated_at`,`deleted_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: CloudPurpleUserModel) {
            statement.bindText(1, entity.token)
            // user_id is bound with bindString and read back with getString, unlike the other text
            // columns, which go through bindText and textOrNull.
            statement.bindString(2, entity.userId)
            statement.bindText(3, entity.customerId)
            // Int fields are widened to Long for binding and read back with getInt.
            statement.bindLong(4, entity.userType.toLong())
            statement.bindText(5, entity.firstName)
            statement.bindText(6, entity.lastName)
            statement.bindText(7, entity.email)
            statement.bindText(8, entity.profilePicture)
            statement.bindText(9, entity.phoneNo)
            statement.bindLong(10, entity.credits.toLong())
            statement.bindLong(11, entity.unlimitedCredits.toLong())
            // Booleans go through bindFlag, and read treats any nonzero integer as true.
            statement.bindFlag(12, entity.isUnlimitedCredit)
            statement.bindText(13, entity.creditExpireDate)
            statement.bindText(14, entity.trialExpire)
            statement.bindText(15, entity.lastLogin)
            statement.bindLong(16, entity.status.toLong())
            statement.bindFlag(17, entity.isVerified)
            statement.bindFlag(18, entity.isMultiDns)
            statement.bindText(19, entity.addedBy)
            statement.bindText(20, entity.createdAt)
            statement.bindText(21, entity.updatedAt)
            statement.bindText(22, entity.deletedAt)
        }
    }

    override suspend fun getAll(): List<CloudPurpleUserModel> {
        // The query takes no arguments, hence the bind count of 0; CloudPurpleUsersCallable runs
        // it.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM CloudPurpleUserModel", 0)
        // Runs with inTransaction false and a cancellation signal, so cancelling the calling
        // coroutine can stop the query.
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), CloudPurpleUsersCallable(this, query))
    }

    override suspend fun insert(model: CloudPurpleUserModel) {
        CoroutinesRoom.execute(database, true, CloudPurpleUserInsertCallable(this, model))
    }
}

class CloudPurpleUsersCallable(dao: CloudPurpleUserDaoImpl, query: RoomSQLiteQuery) :
    CursorCallable<MutableList<CloudPurpleUserModel>>(dao.database, query) {
    override fun read(cursor: Cursor): MutableList<CloudPurpleUserModel> {
        // Each column index is looked up by name once, before the loop. getColumnIndexOrThrow
        // throws when a column is missing, so a schema mismatch fails before any row is built.
        val token = getColumnIndexOrThrow(cursor, "token")
        val userId = getColumnIndexOrThrow(cursor, "user_id")
        val customerId = getColumnIndexOrThrow(cursor, "customer_id")
        val userType = getColumnIndexOrThrow(cursor, "user_type")
        val firstName = getColumnIndexOrThrow(cursor, "first_name")
        val lastName = getColumnIndexOrThrow(cursor, "last_name")
        val email = getColumnIndexOrThrow(cursor, "email")
        val profilePicture = getColumnIndexOrThrow(cursor, "profile_picture")
        val phoneNo = getColumnIndexOrThrow(cursor, "phone_no")
        val credits = getColumnIndexOrThrow(cursor, "credits")
        val unlimitedCredits = getColumnIndexOrThrow(cursor, "unlimited_credits")
        val isUnlimitedCredit = getColumnIndexOrThrow(cursor, "is_unlimited_credit")
        val creditExpireDate = getColumnIndexOrThrow(cursor, "credit_expire_date")
        val trialExpire = getColumnIndexOrThrow(cursor, "trial_expire")
        val lastLogin = getColumnIndexOrThrow(cursor, "last_login")
        val status = getColumnIndexOrThrow(cursor, "status")
        val isVerified = getColumnIndexOrThrow(cursor, "is_verified")
        val isMultiDns = getColumnIndexOrThrow(cursor, "is_multi_dns")
        val addedBy = getColumnIndexOrThrow(cursor, "added_by")
        val createdAt = getColumnIndexOrThrow(cursor, "created_at")
        val updatedAt = getColumnIndexOrThrow(cursor, "updated_at")
        val deletedAt = getColumnIndexOrThrow(cursor, "deleted_at")
        // cursor.count only presizes the list; rows come in the table's order because the query
        // has no ORDER BY.
        val result = ArrayList<CloudPurpleUserModel>(cursor.count)
        // moveToNext starts from before the first row, so an empty table gives an empty list.
        while (cursor.moveToNext()) {
            result.add(
                CloudPurpleUserModel(
                    token = cursor.textOrNull(token),
                    userId = cursor.getString(userId),
                    customerId = cursor.textOrNull(customerId),
                    userType = cursor.getInt(userType),
                    firstName = cursor.textOrNull(firstName),
                    lastName = cursor.textOrNull(lastName),
                    email = cursor.textOrNull(email),
                    profilePicture = cursor.textOrNull(profilePicture),
                    phoneNo = cursor.textOrNull(phoneNo),
                    credits = cursor.getInt(credits),
                    unlimitedCredits = cursor.getInt(unlimitedCredits),
                    isUnlimitedCredit = cursor.getInt(isUnlimitedCredit) != 0,
                    creditExpireDate = cursor.textOrNull(creditExpireDate),
                    trialExpire = cursor.textOrNull(trialExpire),
                    lastLogin = cursor.textOrNull(lastLogin),
                    status = cursor.getInt(status),
                    isVerified = cursor.getInt(isVerified) != 0,
                    isMultiDns = cursor.getInt(isMultiDns) != 0,
                    addedBy = cursor.textOrNull(addedBy),
                    createdAt = cursor.textOrNull(createdAt),
                    updatedAt = cursor.textOrNull(updatedAt),
                    deletedAt = cursor.textOrNull(deletedAt),
                )
            )
        }
        return result
    }
}

class CloudPurpleUserInsertCallable(
    private val dao: CloudPurpleUserDaoImpl,
    private val model: CloudPurpleUserModel,
) : Callable<Unit> {
    override fun call() {
        // The steps run in this order: begin, insert, mark successful, then end in finally. If
        // insert throws, the transaction ends without success and the write is rolled back.
        dao.database.beginTransaction()
        try {
            dao.insertionAdapterOfCloudPurpleUser.insert(model)
            dao.database.setTransactionSuccessful()
        } finally {
            dao.database.endTransaction()
        }
    }
}
