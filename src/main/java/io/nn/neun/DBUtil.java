// Forwards to androidx.room.util.DBUtil, a Kotlin file facade that Kotlin sources cannot name.
package io.nn.neun;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

public final class DBUtil {
    /**
     * Gives a fresh CancellationSignal that a caller can pass to query to abort it.
     */
    public static CancellationSignal createCancellationSignal() {
        return androidx.room.util.DBUtil.createCancellationSignal();
    }

    /**
     * With maybeCopy true, Room may copy a small result into an in-memory cursor; with false, the
     * database cursor is returned as it is.
     */
    public static Cursor query(RoomDatabase db, SupportSQLiteQuery sqLiteQuery, boolean maybeCopy, CancellationSignal signal) {
        return androidx.room.util.DBUtil.query(db, sqLiteQuery, maybeCopy, signal);
    }
}
