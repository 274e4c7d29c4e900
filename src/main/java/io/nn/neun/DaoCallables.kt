/*
 * Gives Room DAO code reusable Callable bodies. Cursor readers always close the cursor and release
 * the pooled query. Write callables bind their arguments, run inside a transaction and hand the
 * statement back to its SharedSQLiteStatement. Subclasses supply only read or bindArgs. The
 * helpers at the end map nullable Strings to SQL NULL and Booleans to 1/0.
 */
package io.nn.neun

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteProgram
import java.util.concurrent.Callable

/**
 * Base of the read callables run through CoroutinesRoom.execute: runs the bound query, hands the
 * cursor to read, then closes the cursor and releases the query, as Room's generated code does.
 */
abstract class CursorCallable<R>(
    private val database: RoomDatabase,
    private val statement: RoomSQLiteQuery,
) : Callable<R> {
    /**
     * Receives the cursor before its first row; call closes the cursor, so read needs no cleanup
     * of its own.
     */
    protected abstract fun read(cursor: Cursor): R

    override fun call(): R {
        val cursor = query(database, statement, false, null)
        try {
            return read(cursor)
        } finally {
            cursor.close()
            statement.release()
        }
    }
}

/** Reads the first column of the first row as a Long; 0 when there is no row. */
abstract class CountCallable(database: RoomDatabase, query: RoomSQLiteQuery) :
    CursorCallable<Long>(database, query) {
    /**
     * For example, SELECT COUNT(*) returning 42 gives 42; an empty result gives 0, the same as a
     * count of zero.
     */
    override fun read(cursor: Cursor): Long = if (cursor.moveToFirst()) cursor.getLong(0) else 0L
}

/** Reads the first column of every row as text. */
abstract class TextListCallable(database: RoomDatabase, query: RoomSQLiteQuery) :
    CursorCallable<MutableList<String>>(database, query) {
    override fun read(cursor: Cursor): MutableList<String> {
        val result = ArrayList<String>(cursor.count)
        // Starting from the fresh cursor's position before the first row, moveToNext visits every
        // row, the first included.
        while (cursor.moveToNext()) {
            result.add(cursor.getString(0))
        }
        return result
    }
}

/**
 * Runs a shared statement of the form `SET <flag> = ? WHERE connectionId = ? AND <key> = ?` inside a
 * transaction: the flag as 1/0, then the connection id, then the key.
 */
abstract class FlagUpdateCallable(
    private val database: RoomDatabase,
    private val statement: SharedSQLiteStatement,
    private val flag: Boolean,
    private val connectionId: Long,
    private val key: String?,
) : Callable<Unit> {
    override fun call() {
        // The three placeholders are bound before the transaction starts; for example, flag=true,
        // connectionId=7, key="abc" binds 1, 7, "abc". A null key binds NULL, which `key = ?`
        // never matches.
        val stmt = statement.acquire()
        stmt.bindLong(1, if (flag) 1L else 0L)
        stmt.bindLong(2, connectionId)
        stmt.bindText(3, key)
        try {
            database.beginTransaction()
            try {
                stmt.executeUpdateDelete()
                // This is reached only when the update didn't throw, so endTransaction commits on
                // success and rolls back otherwise.
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            // The outer finally hands the statement back even when beginTransaction or the update
            // throws.
            statement.release(stmt)
        }
    }
}

/**
 * Runs a shared statement whose arguments are bound by bindArgs inside a transaction, e.g. a
 * `DELETE ... WHERE connectionId = ?`.
 */
abstract class StatementCallable(
    private val database: RoomDatabase,
    private val statement: SharedSQLiteStatement,
) : Callable<Unit> {
    /**
     * Binds every placeholder of the acquired statement, starting at index 1; it runs before the
     * transaction begins.
     */
    protected abstract fun bindArgs(program: SupportSQLiteProgram)

    override fun call() {
        val stmt = statement.acquire()
        bindArgs(stmt)
        try {
            database.beginTransaction()
            try {
                stmt.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            statement.release(stmt)
        }
    }
}

/**
 * Binds NULL for a null value, since bindString does not accept null.
 */
internal fun SupportSQLiteProgram.bindText(index: Int, value: String?) {
    if (value == null) {
        bindNull(index)
    } else {
        bindString(index, value)
    }
}

internal fun SupportSQLiteProgram.bindFlag(index: Int, value: Boolean) {
    // Stores true as 1 and false as 0, the same encoding FlagUpdateCallable binds.
    bindLong(index, if (value) 1L else 0L)
}

/**
 * isNull is checked first, so a SQL NULL column becomes Kotlin null without depending on how
 * getString treats NULL.
 */
internal fun Cursor.textOrNull(index: Int): String? = if (isNull(index)) null else getString(index)
