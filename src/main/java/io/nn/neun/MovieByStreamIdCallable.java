/*
 * Runs the bound Room query on the DAO's database and maps its rows through StreamRows.vods; the
 * SQL's own ordering decides which row comes first.
 */
package io.nn.neun;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The first movie matching the bound query, or null when there is none. Written in Java so that
 * callers see a platform type and may pass the result to a non-null callback.
 */
public final class MovieByStreamIdCallable implements Callable<VodModel> {
    private final VodDaoImpl dao;
    private final RoomSQLiteQuery query;

    public MovieByStreamIdCallable(VodDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public VodModel call() {
        Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {
            List<VodModel> movies = StreamRows.vods(cursor);
            return movies.isEmpty() ? null : movies.get(0);
        } finally {
            // Runs even when mapping throws. release returns the query to Room's pool, so a
            // callable serves only one call.
            cursor.close();
            query.release();
        }
    }
}
