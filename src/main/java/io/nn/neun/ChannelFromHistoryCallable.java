/*
 * Runs a bound channel query on the thread that calls it and maps the rows through
 * StreamRows.liveChannels. It returns only the first channel, or null when no row matches.
 */
package io.nn.neun;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The first channel matching the bound query, or null when there is none. Written in Java so that
 * callers see a platform type and may pass the result to a non-null callback.
 */
public final class ChannelFromHistoryCallable implements Callable<LiveChannelModel> {
    private final LiveChannelDaoImpl dao;
    private final RoomSQLiteQuery query;

    public ChannelFromHistoryCallable(LiveChannelDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public LiveChannelModel call() {
        Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {
            List<LiveChannelModel> channels = StreamRows.liveChannels(cursor);
            return channels.isEmpty() ? null : channels.get(0);
        } finally {
            cursor.close();
            query.release();
        }
    }
}
