/*
 * Builds a Room query that has one long value bound, for use by the live channel DAO.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder;

import androidx.room.RoomSQLiteQuery;
import io.nn.neun.LiveChannelDaoImpl;

public abstract class StatementFactory {
    /**
     * Calling getClass() on dao throws NullPointerException when the DAO is null. SQLite binding
     * is 1-based, so bindIndex must be between 1 and argCount.
     */
    public static RoomSQLiteQuery create(LiveChannelDaoImpl dao, String query, int argCount, int bindIndex, long value) {
        dao.getClass();
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, argCount);
        statement.bindLong(bindIndex, value);
        return statement;
    }
}
