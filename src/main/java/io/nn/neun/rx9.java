// Forwards to androidx.room.RoomSQLiteQuery, a final class: rx9.g is acquire, z1/k1/U1 are bindLong/bindString/bindNull,
// and the query itself is handed to Room as the SupportSQLiteQuery it wraps.
package io.nn.neun;

import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Implements SupportSQLiteQuery by delegating to the wrapped query, so an rx9 can be passed
 * wherever Room expects a query.
 */
public final class rx9 implements SupportSQLiteQuery {
    public final RoomSQLiteQuery query;

    private rx9(RoomSQLiteQuery query) {
        this.query = query;
    }

    /**
     * argumentCount is the number of ? placeholders to bind; acquire may hand back a pooled
     * instance.
     */
    public static rx9 g(String sql, int argumentCount) {
        return new rx9(RoomSQLiteQuery.acquire(sql, argumentCount));
    }

    /**
     * Bind indexes are 1-based, as in SQLite.
     */
    public void z1(int index, long value) {
        query.bindLong(index, value);
    }

    public void k1(int index, String value) {
        query.bindString(index, value);
    }

    public void U1(int index) {
        query.bindNull(index);
    }

    /**
     * Returns the wrapped query to Room's pool; this wrapper must not be bound or run afterwards.
     */
    public void release() {
        query.release();
    }

    /**
     * getSql, bindTo and getArgCount read the wrapped query, so values bound through z1, k1 or U1
     * apply when Room binds this object.
     */
    @Override
    public String getSql() {
        return query.getSql();
    }

    @Override
    public void bindTo(SupportSQLiteProgram statement) {
        query.bindTo(statement);
    }

    @Override
    public int getArgCount() {
        return query.getArgCount();
    }
}
