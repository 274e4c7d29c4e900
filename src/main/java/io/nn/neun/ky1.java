// Forwards to androidx.room.util.CursorUtil.getColumnIndex.
package io.nn.neun;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

public final class ky1 {
    public static int d(Cursor cursor, String name) {
        return CursorUtil.getColumnIndex(cursor, name);
    }
}
