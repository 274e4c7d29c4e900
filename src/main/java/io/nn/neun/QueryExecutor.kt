// Forwards to androidx.room.CoroutinesRoom.execute(db, inTransaction, cancellationSignal, callable).
package io.nn.neun

import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import java.util.concurrent.Callable

object QueryExecutor {
    @JvmStatic
    suspend fun <R> execute(db: RoomDatabase, inTransaction: Boolean, cancellationSignal: CancellationSignal?, callable: Callable<R>): R =
        CoroutinesRoom.execute(db, inTransaction, cancellationSignal, callable)
}
