/*
 * Updates one row's tmdb_logo through either the movie DAO or the series DAO. Each public
 * constructor takes that DAO's database and its updateTmdbLogoStatement, and bindArgs fills the
 * three placeholders.
 */
package io.nn.neun

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteProgram

/** Stores the TMDB logo of one VOD or series row (by uid) of a connection. */
class TmdbLogoCallable private constructor(
    database: RoomDatabase,
    statement: SharedSQLiteStatement,
    private val tmdbLogo: String?,
    private val connectionId: Long,
    private val uid: Long,
) : StatementCallable(database, statement) {
    constructor(dao: VodDaoImpl, tmdbLogo: String?, connectionId: Long, uid: Long) :
        this(dao.database, dao.updateTmdbLogoStatement, tmdbLogo, connectionId, uid)

    constructor(dao: SeriesDaoImpl, tmdbLogo: String?, connectionId: Long, uid: Long) :
        this(dao.database, dao.updateTmdbLogoStatement, tmdbLogo, connectionId, uid)

    /**
     * The order must match the UPDATE, as in VodDaoImpl's statement: the logo, then connectionId,
     * then uid.
     */
    override fun bindArgs(program: SupportSQLiteProgram) {
        program.bindText(1, tmdbLogo)
        program.bindLong(2, connectionId)
        program.bindLong(3, uid)
    }
}
