// Forwards to androidx.room.CoroutinesRoom.execute (b = execute(db, inTransaction, cancellationSignal, callable), c = execute(db, inTransaction, callable)).
package io.nn.neun

import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import java.util.concurrent.Callable

object rv1 {
    @JvmStatic
    suspend fun <R> b(db: RoomDatabase, inTransaction: Boolean, cancellationSignal: CancellationSignal?, callable: Callable<R>): R =
        CoroutinesRoom.execute(db, inTransaction, cancellationSignal, callable)

    @JvmStatic
    suspend fun <R> c(db: RoomDatabase, inTransaction: Boolean, callable: Callable<R>): R =
        CoroutinesRoom.execute(db, inTransaction, callable)
}
