// Forwards to androidx.room.util.DBUtil (a = createCancellationSignal, b = dropFtsSyncTriggers, f = query).
package io.nn.neun;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

public final class c12 {
    public static CancellationSignal a() {
        return DBUtil.createCancellationSignal();
    }

    public static void b(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
    }

    public static Cursor f(RoomDatabase db, SupportSQLiteQuery sqLiteQuery, boolean maybeCopy, CancellationSignal signal) {
        return DBUtil.query(db, sqLiteQuery, maybeCopy, signal);
    }
}
