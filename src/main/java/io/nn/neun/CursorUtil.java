// Forwards to androidx.room.util.CursorUtil, a Kotlin file facade that Kotlin sources cannot name.
package io.nn.neun;

import android.database.Cursor;

public final class CursorUtil {
    /**
     * Returns the column's index in c; Room throws instead of returning -1 when the column is
     * absent.
     */
    public static int getColumnIndexOrThrow(Cursor c, String name) {
        return androidx.room.util.CursorUtil.getColumnIndexOrThrow(c, name);
    }
}
