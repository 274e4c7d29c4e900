// Forwards to androidx.room.RoomSQLiteQuery.acquire.
package io.nn.neun;

import androidx.room.RoomSQLiteQuery;

public final class RoomSql {
    public static RoomSQLiteQuery acquire(String query, int argumentCount) {
        return RoomSQLiteQuery.acquire(query, argumentCount);
    }
}
