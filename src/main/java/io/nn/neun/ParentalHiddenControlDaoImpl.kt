/*
 * Hand-written Room access for ParentalHiddenControlModel. Three adapters and one shared statement
 * hold the SQL, and each DAO method wraps one of them in a callable that CoroutinesRoom.execute
 * runs. Every adapter binds rows through bindControl, so COLUMNS, the placeholders and the bind
 * indices must stay in step. Each callable opens its own transaction around its write, so a batch
 * commits whole or not at all.
 */
package io.nn.neun

import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteStatement
import com.dorvobex.purplesdk.sdkmodels.entity_models.ParentalHiddenControlModel
import java.util.concurrent.Callable

/**
 * This order is the order of placeholders 1 to 10 in every statement; adding or moving a column
 * means changing bindControl to match.
 */
private const val COLUMNS =
    "`_id`,`category_id`,`category_title`,`content_id`,`content_type`,`content_url`,`control_id`,`hide`,`lock`,`profile_id`"

/** Binds the 10 columns in table order, starting at index 1. */
private fun bindControl(statement: SupportSQLiteStatement, entity: ParentalHiddenControlModel) {
    statement.bindString(1, entity._id)
    statement.bindText(2, entity.category_id)
    statement.bindText(3, entity.category_title)
    statement.bindText(4, entity.content_id)
    statement.bindText(5, entity.content_type)
    statement.bindText(6, entity.content_url)
    statement.bindText(7, entity.control_id)
    // hide and lock are nullable: null is stored as SQL NULL, and any other value goes through
    // bindFlag.
    val hide = entity.hide
    if (hide == null) {
        statement.bindNull(8)
    } else {
        statement.bindFlag(8, hide)
    }
    val lock = entity.lock
    if (lock == null) {
        statement.bindNull(9)
    } else {
        statement.bindFlag(9, lock)
    }
    statement.bindText(10, entity.profile_id)
}

class ParentalHiddenControlDaoImpl(@JvmField val database: RoomDatabase) : ParentalHiddenControlDao {
    val db: RoomDatabase
        get() = database

    /**
     * When a primary key clashes, OR REPLACE deletes the old row and inserts this one, so every
     * column is overwritten, including those left null.
     */
    val insertionAdapterOfControl: EntityInsertionAdapter<ParentalHiddenControlModel> = object : EntityInsertionAdapter<ParentalHiddenControlModel>(database) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `ParentalHiddenControlModel` ($COLUMNS) VALUES (?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: ParentalHiddenControlModel) = bindControl(statement, entity)
    }

    /**
     * Binds the 10 SET values, then binds _id again as the 11th value for the WHERE. A model whose
     * _id matches no row changes nothing. OR ABORT undoes this statement on a constraint error.
     */
    val updateAdapterOfControl: EntityDeletionOrUpdateAdapter<ParentalHiddenControlModel> = object : EntityDeletionOrUpdateAdapter<ParentalHiddenControlModel>(database) {
        override fun createQuery(): String =
            "UPDATE OR ABORT `ParentalHiddenControlModel` SET `_id` = ?,`category_id` = ?,`category_title` = ?,`content_id` = ?,`content_type` = ?,`content_url` = ?,`control_id` = ?,`hide` = ?,`lock` = ?,`profile_id` = ? WHERE `_id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: ParentalHiddenControlModel) {
            bindControl(statement, entity)
            statement.bindString(11, entity._id)
        }
    }

    /**
     * The upsert first tries a plain INSERT with no conflict clause, so a duplicate key fails; on
     * that key conflict, EntityUpsertionAdapter falls back to the update adapter for the same
     * model.
     */
    val upsertionAdapterOfControl: EntityUpsertionAdapter<ParentalHiddenControlModel> = EntityUpsertionAdapter(
        object : EntityInsertionAdapter<ParentalHiddenControlModel>(database) {
            override fun createQuery(): String =
                "INSERT INTO `ParentalHiddenControlModel` ($COLUMNS) VALUES (?,?,?,?,?,?,?,?,?,?)"

            override fun bind(statement: SupportSQLiteStatement, entity: ParentalHiddenControlModel) = bindControl(statement, entity)
        },
        updateAdapterOfControl,
    )

    /**
     * SharedSQLiteStatement compiles the DELETE once and reuses it across calls; there is no
     * WHERE, so all rows are removed.
     */
    val deleteAllStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM ParentalHiddenControlModel"
    }

    override suspend fun insert(model: ParentalHiddenControlModel) {
        // true makes Room run the callable on its transaction executor; the transaction itself is
        // opened by the callable.
        CoroutinesRoom.execute(database, true, InsertParentalHiddenControlCallable(this, model))
    }

    override suspend fun insertAll(models: List<ParentalHiddenControlModel>) {
        CoroutinesRoom.execute(database, true, InsertParentalHiddenControlListCallable(this, models))
    }

    override suspend fun deleteAll() {
        CoroutinesRoom.execute(database, true, DeleteParentalHiddenControlCallable(this))
    }
}

/** Runs one adapter write of ParentalHiddenControlDaoImpl inside a transaction. */
abstract class ParentalHiddenControlWriteCallable(private val dao: ParentalHiddenControlDaoImpl) : Callable<Unit> {
    protected abstract fun write(dao: ParentalHiddenControlDaoImpl)

    /**
     * If write throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
     * back. With five models where the third fails, the first two are undone too, and the
     * exception still reaches the caller.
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

class InsertParentalHiddenControlCallable(dao: ParentalHiddenControlDaoImpl, private val model: ParentalHiddenControlModel) :
    ParentalHiddenControlWriteCallable(dao) {
    override fun write(dao: ParentalHiddenControlDaoImpl) {
        dao.insertionAdapterOfControl.insert(model)
    }
}

class InsertParentalHiddenControlListCallable(dao: ParentalHiddenControlDaoImpl, private val models: List<ParentalHiddenControlModel>) :
    ParentalHiddenControlWriteCallable(dao) {
    override fun write(dao: ParentalHiddenControlDaoImpl) {
        // insert(list) runs the statement once per model, inside the transaction opened by call().
        dao.insertionAdapterOfControl.insert(models)
    }
}

class UpdateParentalHiddenControlCallable(dao: ParentalHiddenControlDaoImpl, private val model: ParentalHiddenControlModel) :
    ParentalHiddenControlWriteCallable(dao) {
    override fun write(dao: ParentalHiddenControlDaoImpl) {
        dao.updateAdapterOfControl.handle(model)
    }
}

class UpdateParentalHiddenControlListCallable(dao: ParentalHiddenControlDaoImpl, private val models: List<ParentalHiddenControlModel>) :
    ParentalHiddenControlWriteCallable(dao) {
    override fun write(dao: ParentalHiddenControlDaoImpl) {
        // Each model is matched by its own _id, and models with no matching row are passed over.
        dao.updateAdapterOfControl.handleMultiple(models)
    }
}

class UpsertParentalHiddenControlListCallable(dao: ParentalHiddenControlDaoImpl, private val models: List<ParentalHiddenControlModel>) :
    ParentalHiddenControlWriteCallable(dao) {
    override fun write(dao: ParentalHiddenControlDaoImpl) {
        // Each model is inserted, or updated on a duplicate key, one at a time within the shared
        // transaction.
        dao.upsertionAdapterOfControl.upsert(models)
    }
}

/**
 * The DELETE has no ? placeholders, so bindArgs leaves the program untouched.
 */
class DeleteParentalHiddenControlCallable(dao: ParentalHiddenControlDaoImpl) : StatementCallable(dao.database, dao.deleteAllStatement) {
    override fun bindArgs(program: SupportSQLiteProgram) {
    }
}
