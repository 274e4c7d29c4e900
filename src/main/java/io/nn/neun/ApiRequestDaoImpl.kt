/*
 * Gives the request-log DAO its Room database and defines the Callable that ApiResponseHandler
 * runs to log one request.
 */
package io.nn.neun

import androidx.room.RoomDatabase
import java.util.concurrent.Callable

class ApiRequestDaoImpl(@JvmField val database: RoomDatabase) : ApiRequestDao {
    /**
     * Another name for database; both return the same object.
     */
    val db: RoomDatabase
        get() = database
}

/** Records an API request. The schema has no table for it, so the call stores nothing. */
class ApiRequestInsertCallable(
    private val dao: ApiRequestDaoImpl,
    private val endpoint: String,
    private val authToken: String,
) : Callable<Unit> {
    override fun call() {
    }
}
