/*
 * Runs a DAO's shared reset-favourite statement through StatementCallable with two values bound:
 * the favourite flag and the connection id.
 */
package io.nn.neun

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteProgram

/** Sets favourite on every row of one connection, in the live, VOD or series table of the given DAO. */
class ResetFavouriteCallable private constructor(
    database: RoomDatabase,
    statement: SharedSQLiteStatement,
    private val isFavourite: Boolean,
    private val connectionId: Long,
) : StatementCallable(database, statement) {
    /**
     * Each public constructor picks one DAO's database and resetFavouriteStatement; the private
     * constructor keeps the rest of the class independent of the table.
     */
    constructor(dao: LiveChannelDaoImpl, isFavourite: Boolean, connectionId: Long) :
        this(dao.database, dao.resetFavouriteStatement, isFavourite, connectionId)

    constructor(dao: VodDaoImpl, isFavourite: Boolean, connectionId: Long) :
        this(dao.database, dao.resetFavouriteStatement, isFavourite, connectionId)

    constructor(dao: SeriesDaoImpl, isFavourite: Boolean, connectionId: Long) :
        this(dao.database, dao.resetFavouriteStatement, isFavourite, connectionId)

    override fun bindArgs(program: SupportSQLiteProgram) {
        // Position 1 takes the flag and position 2 the connection id.
        program.bindFlag(1, isFavourite)
        program.bindLong(2, connectionId)
    }
}
