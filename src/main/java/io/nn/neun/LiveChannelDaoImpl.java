/*
 * Builds and runs the SQL behind LiveChannelDao for the live-channel table. Each read creates a
 * positional query, fills its ? marks in order, and hands it with a matching Callable to Room's
 * coroutine executor, which runs it and resumes the caller's coroutine with the result. Reads that
 * return channels with EPG data rely on fetchEpgModels and fetchEpgDescriptions, which the
 * callables call inside their own transaction to fill per-id lists. Writes go through insert
 * adapters and statements created once in the constructor and kept in public fields that the
 * callables read. Most list queries share one WHERE pattern and one ORDER BY pattern keyed on the
 * sort name.
 */
package io.nn.neun;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.ArrayMap;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import com.dorvobex.purplesdk.sdkdatabase.PSDatabase;
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModel;
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription;
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import androidx.room.util.StringUtil;
import androidx.room.CoroutinesRoom;

/**
 * Queries and batch reads over the LiveChannelModel, EPGModel and EPGModelDescription tables.
 * Every channel query is scoped to one connectionId, and the numeric argument passed with each SQL
 * string equals its count of ? marks.
 */
public final class LiveChannelDaoImpl implements LiveChannelDao {
    /**
     * Public so the callables can open transactions and run queries on the same database the DAO
     * uses.
     */
    public final RoomDatabase database;
    /**
     * SaveChannelsCallable writes channel lists through this adapter.
     */
    public final LiveChannelInsertAdapter insertionAdapterOfLiveChannel;
    public final EpgInsertAdapter insertionAdapterOfEpg;
    public final EpgDescriptionInsertAdapter insertionAdapterOfEpgDescription;
    /**
     * Built once per DAO and reused by the write callables. deleteChannelStatement backs
     * deleteAllChannelsByConnectionId, and updateCategoryStatement backs setChannelHidden.
     */
    public final DeleteChannelStatement deleteChannelStatement;
    public final UpdateCategoryStatement updateCategoryStatement;
    public final UpdateEpgStatement updateEpgStatement;
    /**
     * updateParentalStatement backs setChannelParental, and updateFavouriteStatement backs
     * setFavourite.
     */
    public final SharedSQLiteStatement updateParentalStatement;
    public final SharedSQLiteStatement updateFavouriteStatement;
    /**
     * Has no category or stream condition, so one execution sets favourite on every channel of a
     * connection.
     */
    public final SharedSQLiteStatement resetFavouriteStatement;

    /**
     * All insert adapters and update or delete statements are built on the same database instance
     * passed in here.
     */
    public LiveChannelDaoImpl(PSDatabase database) {
        // The PSDatabase is kept under its RoomDatabase type, which is all the DAO and the
        // callables use.
        this.database = database;
        insertionAdapterOfLiveChannel = new LiveChannelInsertAdapter(database);
        insertionAdapterOfEpg = new EpgInsertAdapter(database);
        insertionAdapterOfEpgDescription = new EpgDescriptionInsertAdapter(database);
        deleteChannelStatement = new DeleteChannelStatement(database);
        updateCategoryStatement = new UpdateCategoryStatement(database);
        updateEpgStatement = new UpdateEpgStatement(database);
        // Three marks: the flag, connectionId, then category_id. One execution therefore changes
        // every channel in a category.
        updateParentalStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE LiveChannelModel SET parental_control = ? WHERE connectionId = ? AND category_id = ?";
            }
        };
        // Matches on stream_id within one connection, so it changes every row of that connection
        // with that stream id.
        updateFavouriteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE LiveChannelModel SET favourite = ? WHERE connectionId = ? AND stream_id = ?";
            }
        };
        // Only two marks, the flag and connectionId, so favourite is set for the whole connection
        // at once.
        resetFavouriteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE LiveChannelModel SET favourite = ? WHERE connectionId = ?";
            }
        };
    }

    /**
     * Backs LiveChannelDao.getChannelsPaged, where the parameters have other names: limit is
     * pageLimit, offset is pageIndex, isHidden is isExcludeHidden and archiveEnable is isCatchup.
     */
    public final Object getChannelsPaged(long connectionId, String searchQuery, int limit, int offset, boolean isHidden, String sortType, boolean archiveEnable, Continuation continuation) {
        // A null searchQuery makes "name LIKE NULL" yield NULL, so no row matches. The pattern is
        // used as given: callers add % for substring matching, and without wildcards it acts as an
        // ASCII case-insensitive equality. A null or unrecognised sortType leaves every ORDER BY
        // key NULL, so row order, and therefore page contents, is unspecified.
        rx9 query = rx9.g("SELECT * From LiveChannelModel WHERE connectionId = ? AND name LIKE ? AND (CASE WHEN (?) THEN tv_archive = '1' ELSE tv_archive = '1' OR tv_archive = '0' END) AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY CASE WHEN (? == 'DEFAULT') THEN num END, CASE WHEN (? == 'RECENTLY_ADDED') THEN added END DESC, CASE WHEN (? == 'AtoZ') THEN name END ASC, CASE WHEN (? == 'ZtoA') THEN name END DESC LIMIT ? OFFSET ?",
                10);
        // Positions follow the ? marks left to right. Adding or removing a condition means
        // renumbering everything after it and changing the count of 10.
        query.z1(1, connectionId);
        if (searchQuery == null) {
            query.U1(2);
        } else {
            query.k1(2, searchQuery);
        }
        // The flag is given as 1 or 0, and the CASE tests it as a boolean. With 1, only tv_archive
        // = '1' passes. With 0, '1' or '0' passes. Any other value, or NULL, is excluded either
        // way.
        query.z1(3, (long) (archiveEnable ? 1 : 0));
        // With isHidden set, only rows where hidden = 0 are returned. Otherwise, hidden may be 0
        // or 1. Rows with NULL hidden never match.
        query.z1(4, (long) (isHidden ? 1 : 0));
        // Each CASE in ORDER BY has its own ?, so sortType is placed four times, at positions 5 to
        // 8. Only the CASE whose name matches yields values; the others are NULL for every row and
        // tie.
        if (sortType == null) {
            query.U1(5);
        } else {
            query.k1(5, sortType);
        }
        if (sortType == null) {
            query.U1(6);
        } else {
            query.k1(6, sortType);
        }
        if (sortType == null) {
            query.U1(7);
        } else {
            query.k1(7, sortType);
        }
        if (sortType == null) {
            query.U1(8);
        } else {
            query.k1(8, sortType);
        }
        // Offset counts rows, not pages. A limit of 20 with offset 40 returns rows 41 to 60 of the
        // ordered result.
        query.z1(9, limit);
        query.z1(10, offset);
        // Example: with sortType 'AtoZ', the first two keys are NULL for every row and tie, so
        // name ascending alone orders the page. With 'DEFAULT', num ascending decides first, and
        // the later keys, all NULL, change nothing.
        CancellationSignal signal = DBUtil.createCancellationSignal();
        // false means no outer transaction is opened. ChannelsPagedCallable only maps channel
        // rows, so no EPG queries follow.
        return CoroutinesRoom.execute(database, false, signal, new ChannelsPagedCallable(this, query.query), continuation);
    }

    /**
     * Uses the same WHERE clause as getChannelsPaged, so totals agree with the pages. Note the
     * different argument order: continuation comes before the two flags.
     */
    public final Object countChannels(long connectionId, String searchQuery, boolean isHidden, boolean archiveEnable, Continuation continuation) {
        // COUNT(*) without GROUP BY always returns exactly one row, so when nothing matches the
        // result is 0 rather than no row.
        rx9 query = rx9.g("SELECT COUNT(*) From LiveChannelModel WHERE connectionId = ? AND name LIKE ? AND (CASE WHEN (?) THEN tv_archive = '1' ELSE tv_archive = '1' OR tv_archive = '0' END) AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END)",
                4);
        query.z1(1, connectionId);
        if (searchQuery == null) {
            query.U1(2);
        } else {
            query.k1(2, searchQuery);
        }
        query.z1(3, (long) (archiveEnable ? 1 : 0));
        // With isHidden false, a row with hidden = 1 is counted. With true it is not, exactly as
        // in getChannelsPaged.
        query.z1(4, (long) (isHidden ? 1 : 0));
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new ChannelCountCallable(this, query.query), continuation);
    }

    /**
     * A null categoryId makes "category_id = NULL" yield NULL, so no rows are returned.
     */
    public final Object getCategoryChannelsPaged(long connectionId, String searchQuery, String categoryId, int limit, int offset, boolean isHidden, String sortType, boolean archiveEnable, Continuation continuation) {
        rx9 query = rx9.g("SELECT * From LiveChannelModel WHERE connectionId = ? AND name LIKE ? AND category_id = ? AND (CASE WHEN (?) THEN tv_archive = '1' ELSE tv_archive = '1' OR tv_archive = '0' END) AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY CASE WHEN (? == 'DEFAULT') THEN num END, CASE WHEN (? == 'RECENTLY_ADDED') THEN added END DESC, CASE WHEN (? == 'AtoZ') THEN name END ASC, CASE WHEN (? == 'ZtoA') THEN name END DESC LIMIT ? OFFSET ?",
                11);
        query.z1(1, connectionId);
        if (searchQuery == null) {
            query.U1(2);
        } else {
            query.k1(2, searchQuery);
        }
        if (categoryId == null) {
            query.U1(3);
        } else {
            query.k1(3, categoryId);
        }
        // The archive and hidden flags sit at positions 4 and 5 because category_id takes position
        // 3.
        query.z1(4, (long) (archiveEnable ? 1 : 0));
        query.z1(5, (long) (isHidden ? 1 : 0));
        if (sortType == null) {
            query.U1(6);
        } else {
            query.k1(6, sortType);
        }
        if (sortType == null) {
            query.U1(7);
        } else {
            query.k1(7, sortType);
        }
        if (sortType == null) {
            query.U1(8);
        } else {
            query.k1(8, sortType);
        }
        if (sortType == null) {
            query.U1(9);
        } else {
            query.k1(9, sortType);
        }
        // LIMIT and OFFSET are the last two positions, 10 and 11.
        query.z1(10, limit);
        query.z1(11, offset);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        // countCategoryChannels uses the same WHERE clause, so its total matches the rows these
        // pages are cut from.
        return CoroutinesRoom.execute(database, false, signal, new CategoryChannelsPagedCallable(this, query.query), continuation);
    }

    /**
     * Favourites are matched as the text '1'. This query has no archive filter and no paging.
     */
    public final Object getFavouriteChannels(long connectionId, String searchQuery, String sortType, boolean isHidden, Continuation continuation) {
        // With no LIMIT, every favourite of the connection is loaded. FavouriteChannelsCallable
        // then queries the programme and description tables for all their EPG ids, 999 ids per
        // query.
        rx9 query = rx9.g("SELECT * From LiveChannelModel WHERE connectionId = ? AND name LIKE ? AND favourite = '1' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY CASE WHEN (? == 'DEFAULT') THEN num END, CASE WHEN (? == 'RECENTLY_ADDED') THEN added END DESC, CASE WHEN (? == 'AtoZ') THEN name END ASC, CASE WHEN (? == 'ZtoA') THEN name END DESC",
                7);
        query.z1(1, connectionId);
        if (searchQuery == null) {
            query.U1(2);
        } else {
            query.k1(2, searchQuery);
        }
        // Only three marks come before the sort names, because this query has neither a category
        // condition nor an archive condition.
        query.z1(3, (long) (isHidden ? 1 : 0));
        if (sortType == null) {
            query.U1(4);
        } else {
            query.k1(4, sortType);
        }
        if (sortType == null) {
            query.U1(5);
        } else {
            query.k1(5, sortType);
        }
        if (sortType == null) {
            query.U1(6);
        } else {
            query.k1(6, sortType);
        }
        if (sortType == null) {
            query.U1(7);
        } else {
            query.k1(7, sortType);
        }
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new FavouriteChannelsCallable(this, query.query), continuation);
    }

    /**
     * Besides the usual filters, epg_channel_id must be neither the text 'null' nor empty. A SQL
     * NULL id also fails the != tests and is excluded.
     */
    public final Object getCategoryEpgChannelsWithAgeSort(long connectionId, String searchQuery, String categoryId, String sortType, boolean isHidden, Continuation continuation) {
        // Besides the four common keys, NEWEST_TO_OLDEST orders by num ascending and
        // OLDEST_TO_NEWEST by num descending. RECENTLY_ADDED still orders by added.
        rx9 query = rx9.g("SELECT * From LiveChannelModel WHERE connectionId = ? AND name LIKE ? AND category_id = ? AND epg_channel_id != 'null' AND epg_channel_id != '' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY CASE WHEN (? == 'DEFAULT') THEN num END, CASE WHEN (? == 'NEWEST_TO_OLDEST') THEN num END, CASE WHEN (? == 'OLDEST_TO_NEWEST') THEN num END DESC, CASE WHEN (? == 'RECENTLY_ADDED') THEN added END DESC, CASE WHEN (? == 'AtoZ') THEN name END ASC, CASE WHEN (? == 'ZtoA') THEN name END DESC",
                10);
        query.z1(1, connectionId);
        if (searchQuery == null) {
            query.U1(2);
        } else {
            query.k1(2, searchQuery);
        }
        if (categoryId == null) {
            query.U1(3);
        } else {
            query.k1(3, categoryId);
        }
        // The EPG id tests take no marks, so the hidden flag comes right after category_id, at
        // position 4.
        query.z1(4, (long) (isHidden ? 1 : 0));
        // Six sort keys mean sortType is placed six times, at positions 5 to 10.
        if (sortType == null) {
            query.U1(5);
        } else {
            query.k1(5, sortType);
        }
        if (sortType == null) {
            query.U1(6);
        } else {
            query.k1(6, sortType);
        }
        if (sortType == null) {
            query.U1(7);
        } else {
            query.k1(7, sortType);
        }
        if (sortType == null) {
            query.U1(8);
        } else {
            query.k1(8, sortType);
        }
        if (sortType == null) {
            query.U1(9);
        } else {
            query.k1(9, sortType);
        }
        if (sortType == null) {
            query.U1(10);
        } else {
            query.k1(10, sortType);
        }
        CancellationSignal signal = DBUtil.createCancellationSignal();
        // Every row returned has a non-empty epg_channel_id, so each channel adds a key to the EPG
        // lookups that CategoryEpgChannelsWithAgeSortCallable runs.
        return CoroutinesRoom.execute(database, false, signal, new CategoryEpgChannelsWithAgeSortCallable(this, query.query), continuation);
    }

    /**
     * Same filters as getCategoryChannelsPaged, but all matching rows are returned without LIMIT
     * or OFFSET.
     */
    public final Object getCategoryChannelsByArchive(long connectionId, String searchQuery, String categoryId, boolean isHidden, String sortType, boolean archiveEnable, Continuation continuation) {
        // Nine marks: the five filter positions of getCategoryChannelsPaged plus its four sort
        // positions, without LIMIT and OFFSET.
        rx9 query = rx9.g("SELECT * From LiveChannelModel WHERE connectionId = ? AND name LIKE ? AND category_id = ? AND (CASE WHEN (?) THEN tv_archive = '1' ELSE tv_archive = '1' OR tv_archive = '0' END) AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY CASE WHEN (? == 'DEFAULT') THEN num END, CASE WHEN (? == 'RECENTLY_ADDED') THEN added END DESC, CASE WHEN (? == 'AtoZ') THEN name END ASC, CASE WHEN (? == 'ZtoA') THEN name END DESC",
                9);
        query.z1(1, connectionId);
        if (searchQuery == null) {
            query.U1(2);
        } else {
            query.k1(2, searchQuery);
        }
        if (categoryId == null) {
            query.U1(3);
        } else {
            query.k1(3, categoryId);
        }
        query.z1(4, (long) (archiveEnable ? 1 : 0));
        query.z1(5, (long) (isHidden ? 1 : 0));
        if (sortType == null) {
            query.U1(6);
        } else {
            query.k1(6, sortType);
        }
        if (sortType == null) {
            query.U1(7);
        } else {
            query.k1(7, sortType);
        }
        if (sortType == null) {
            query.U1(8);
        } else {
            query.k1(8, sortType);
        }
        if (sortType == null) {
            query.U1(9);
        } else {
            query.k1(9, sortType);
        }
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new CategoryChannelsByArchiveCallable(this, query.query), continuation);
    }

    /**
     * Returns only the first limit rows in the chosen order. In SQLite, a negative LIMIT removes
     * the cap.
     */
    public final Object getChannelsWithLimit(long connectionId, String searchQuery, boolean isHidden, String sortType, boolean archiveEnable, int limit, Continuation continuation) {
        rx9 query = rx9.g("SELECT * From LiveChannelModel WHERE connectionId = ? AND name LIKE ? AND (CASE WHEN (?) THEN tv_archive = '1' ELSE tv_archive = '1' OR tv_archive = '0' END) AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY CASE WHEN (? == 'DEFAULT') THEN num END, CASE WHEN (? == 'RECENTLY_ADDED') THEN added END DESC, CASE WHEN (? == 'AtoZ') THEN name END ASC, CASE WHEN (? == 'ZtoA') THEN name END DESC LIMIT ?",
                9);
        query.z1(1, connectionId);
        if (searchQuery == null) {
            query.U1(2);
        } else {
            query.k1(2, searchQuery);
        }
        query.z1(3, (long) (archiveEnable ? 1 : 0));
        query.z1(4, (long) (isHidden ? 1 : 0));
        if (sortType == null) {
            query.U1(5);
        } else {
            query.k1(5, sortType);
        }
        if (sortType == null) {
            query.U1(6);
        } else {
            query.k1(6, sortType);
        }
        if (sortType == null) {
            query.U1(7);
        } else {
            query.k1(7, sortType);
        }
        if (sortType == null) {
            query.U1(8);
        } else {
            query.k1(8, sortType);
        }
        // limit is the ninth and last mark. A limit of 0 returns no rows.
        query.z1(9, limit);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new ChannelsWithLimitCallable(this, query.query), continuation);
    }

    /**
     * Six sort keys take positions 5 to 10. The archive and hidden flags take positions 3 and 4.
     */
    public final Object getFavouriteChannelsWithAgeSort(long connectionId, String searchQuery, boolean isHidden, String sortType, boolean archiveEnable, Continuation continuation) {
        rx9 query = rx9.g("SELECT * From LiveChannelModel WHERE connectionId = ? AND name LIKE ? AND favourite = '1' AND (CASE WHEN (?) THEN tv_archive = '1' ELSE tv_archive = '1' OR tv_archive = '0' END) AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY CASE WHEN (? == 'DEFAULT') THEN num END, CASE WHEN (? == 'NEWEST_TO_OLDEST') THEN num END, CASE WHEN (? == 'OLDEST_TO_NEWEST') THEN num END DESC, CASE WHEN (? == 'RECENTLY_ADDED') THEN added END DESC, CASE WHEN (? == 'AtoZ') THEN name END ASC, CASE WHEN (? == 'ZtoA') THEN name END DESC",
                10);
        query.z1(1, connectionId);
        if (searchQuery == null) {
            query.U1(2);
        } else {
            query.k1(2, searchQuery);
        }
        query.z1(3, (long) (archiveEnable ? 1 : 0));
        query.z1(4, (long) (isHidden ? 1 : 0));
        if (sortType == null) {
            query.U1(5);
        } else {
            query.k1(5, sortType);
        }
        if (sortType == null) {
            query.U1(6);
        } else {
            query.k1(6, sortType);
        }
        if (sortType == null) {
            query.U1(7);
        } else {
            query.k1(7, sortType);
        }
        if (sortType == null) {
            query.U1(8);
        } else {
            query.k1(8, sortType);
        }
        if (sortType == null) {
            query.U1(9);
        } else {
            query.k1(9, sortType);
        }
        if (sortType == null) {
            query.U1(10);
        } else {
            query.k1(10, sortType);
        }
        CancellationSignal signal = DBUtil.createCancellationSignal();
        // Only plain channels come back: FavouriteChannelsWithAgeSortCallable maps the rows
        // without fetching EPG data.
        return CoroutinesRoom.execute(database, false, signal, new FavouriteChannelsWithAgeSortCallable(this, query.query), continuation);
    }

    /**
     * Fills each list in the map with the EPGModel rows whose epg_channel_id equals that list's
     * key. Nothing is returned; results arrive only through the lists the map holds. An empty map
     * issues no query.
     */
    public final void fetchEpgModels(ArrayMap epgByChannelId) {
        Set set = epgByChannelId.keySet();
        if (set.isEmpty()) {
            return;
        }
        // Large key sets are processed in batches of 999 keys.
        if (epgByChannelId.size() > 999) {
            // The batch maps hold the caller's own ArrayList objects, not copies, so rows added
            // during a recursive call land in the lists the caller reads afterwards.
            ArrayMap batch = new ArrayMap<>(999);
            int size = epgByChannelId.size();
            int index = 0;
            int batchCount = 0;
            while (index < size) {
                batch.put((String) epgByChannelId.keyAt(index), (ArrayList) epgByChannelId.valueAt(index));
                index++;
                // Batches are flushed as they reach 999 keys, so 2500 keys run as 999, 999 and
                // then 502. No batch exceeds 999, so the recursive call never splits again.
                if (++batchCount == 999) {
                    fetchEpgModels(batch);
                    batch = new ArrayMap<>(999);
                    batchCount = 0;
                }
            }
            // Sends the final partial batch, if any. When the key count is an exact multiple of
            // 999, nothing is left over here.
            if (batchCount > 0) {
                fetchEpgModels(batch);
            }
            return;
        }
        StringBuilder builder = StringUtil.newStringBuilder();
        // The getLong and getString indices below, 0 to 5, follow this column order. Reordering
        // the select list means updating them too.
        builder.append("SELECT `uid`,`connectionId`,`epg_channel_id`,`programme_title`,`start_time`,`end_time` FROM `EPGModel` WHERE `epg_channel_id` IN (");
        // Example: 3 keys produce IN (?,?,?), and the keys fill marks 1 to 3 in keySet order.
        int size = set.size();
        StringUtil.appendPlaceholders(builder, size);
        rx9 query = rx9.g(builder.append(")").toString(), size + 0);
        int argIndex = 1;
        // The key order only decides which mark each key fills. Any order yields the same rows.
        for (String key : (Set<String>) set) {
            // A null key is still given a position so the numbering stays aligned. Under SQL
            // rules, IN never matches NULL, so that key's list stays empty.
            if (key == null) {
                query.U1(argIndex);
            } else {
                query.k1(argIndex, key);
            }
            argIndex++;
        }
        // No cancellation signal and no transaction are opened here. When the EPG callables call
        // this, it runs inside their transaction.
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // The id column is found by name for the map lookup, while the model's fields are read
            // by fixed index.
            int columnIndex = CursorUtil.getColumnIndex(cursor, "epg_channel_id");
            // Returning here still runs the finally block, so the cursor is closed on this path
            // too.
            if (columnIndex == -1) {
                return;
            }
            while (cursor.moveToNext()) {
                // Rows whose epg_channel_id is NULL cannot be looked up in the map and are
                // skipped.
                if (!cursor.isNull(columnIndex)) {
                    // A row with epg_channel_id 'ch1' is added to the list stored under 'ch1'. If
                    // two channels share that id, both see the row, because they hold the same
                    // list.
                    ArrayList list = (ArrayList) epgByChannelId.get(cursor.getString(columnIndex));
                    // The map lookup is exact, so a row whose id differs from every key, even by
                    // case, adds nothing.
                    if (list != null) {
                        long uid = cursor.getLong(0);
                        long connectionId = cursor.getLong(1);
                        String epgChannelId = cursor.isNull(2) ? null : cursor.getString(2);
                        String programmeTitle = cursor.isNull(3) ? null : cursor.getString(3);
                        long startTime = cursor.getLong(4);
                        long endTime = cursor.getLong(5);
                        EPGModel model;
                        model = new EPGModel(uid, connectionId, epgChannelId, programmeTitle, startTime, endTime);
                        // Rows are appended in cursor order. The query has no ORDER BY, so the
                        // order within each list is whatever SQLite returns.
                        list.add(model);
                    }
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Favourites that carry an EPG id. Both the text 'null' and the empty string are rejected,
     * along with SQL NULL.
     */
    public final Object getFavouriteEpgChannels(long connectionId, String searchQuery, String sortType, boolean isHidden, Continuation continuation) {
        // Same filters as getFavouriteChannels plus the EPG id tests, so for the same arguments
        // the result is a subset of that method's result.
        rx9 query = rx9.g("SELECT * From LiveChannelModel WHERE connectionId = ? AND name LIKE ? AND favourite = '1' AND epg_channel_id != 'null' AND epg_channel_id != '' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY CASE WHEN (? == 'DEFAULT') THEN num END, CASE WHEN (? == 'RECENTLY_ADDED') THEN added END DESC, CASE WHEN (? == 'AtoZ') THEN name END ASC, CASE WHEN (? == 'ZtoA') THEN name END DESC",
                7);
        query.z1(1, connectionId);
        if (searchQuery == null) {
            query.U1(2);
        } else {
            query.k1(2, searchQuery);
        }
        query.z1(3, (long) (isHidden ? 1 : 0));
        if (sortType == null) {
            query.U1(4);
        } else {
            query.k1(4, sortType);
        }
        if (sortType == null) {
            query.U1(5);
        } else {
            query.k1(5, sortType);
        }
        if (sortType == null) {
            query.U1(6);
        } else {
            query.k1(6, sortType);
        }
        if (sortType == null) {
            query.U1(7);
        } else {
            query.k1(7, sortType);
        }
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new FavouriteEpgChannelsCallable(this, query.query), continuation);
    }

    /**
     * Channels of one category, with no archive filter and no paging. A null categoryId matches
     * nothing.
     */
    public final Object getCategoryChannels(long connectionId, String searchQuery, String categoryId, String sortType, boolean isHidden, Continuation continuation) {
        // CategoryChannelsCallable then attaches EPG rows. Channels with a NULL id get empty
        // lists, while an id of 'null' or '' is still looked up.
        rx9 query = rx9.g("SELECT * From LiveChannelModel WHERE connectionId = ? AND name LIKE ? AND category_id = ? AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY CASE WHEN (? == 'DEFAULT') THEN num END, CASE WHEN (? == 'RECENTLY_ADDED') THEN added END DESC, CASE WHEN (? == 'AtoZ') THEN name END ASC, CASE WHEN (? == 'ZtoA') THEN name END DESC",
                8);
        query.z1(1, connectionId);
        if (searchQuery == null) {
            query.U1(2);
        } else {
            query.k1(2, searchQuery);
        }
        if (categoryId == null) {
            query.U1(3);
        } else {
            query.k1(3, categoryId);
        }
        query.z1(4, (long) (isHidden ? 1 : 0));
        if (sortType == null) {
            query.U1(5);
        } else {
            query.k1(5, sortType);
        }
        if (sortType == null) {
            query.U1(6);
        } else {
            query.k1(6, sortType);
        }
        if (sortType == null) {
            query.U1(7);
        } else {
            query.k1(7, sortType);
        }
        if (sortType == null) {
            query.U1(8);
        } else {
            query.k1(8, sortType);
        }
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new CategoryChannelsCallable(this, query.query), continuation);
    }

    /**
     * COUNT(*) returns a single row, so the ORDER BY cannot change the result. Its four ? marks
     * still need values so that the count of 9 stays correct.
     */
    public final Object countCategoryChannels(long connectionId, String searchQuery, String categoryId, boolean isHidden, String sortType, boolean archiveEnable, Continuation continuation) {
        rx9 query = rx9.g("SELECT COUNT(*) From LiveChannelModel WHERE connectionId = ? AND name LIKE ? AND category_id = ? AND (CASE WHEN (?) THEN tv_archive = '1' ELSE tv_archive = '1' OR tv_archive = '0' END) AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY CASE WHEN (? == 'DEFAULT') THEN num END, CASE WHEN (? == 'RECENTLY_ADDED') THEN added END DESC, CASE WHEN (? == 'AtoZ') THEN name END ASC, CASE WHEN (? == 'ZtoA') THEN name END DESC",
                9);
        query.z1(1, connectionId);
        if (searchQuery == null) {
            query.U1(2);
        } else {
            query.k1(2, searchQuery);
        }
        if (categoryId == null) {
            query.U1(3);
        } else {
            query.k1(3, categoryId);
        }
        query.z1(4, (long) (archiveEnable ? 1 : 0));
        query.z1(5, (long) (isHidden ? 1 : 0));
        if (sortType == null) {
            query.U1(6);
        } else {
            query.k1(6, sortType);
        }
        if (sortType == null) {
            query.U1(7);
        } else {
            query.k1(7, sortType);
        }
        if (sortType == null) {
            query.U1(8);
        } else {
            query.k1(8, sortType);
        }
        if (sortType == null) {
            query.U1(9);
        } else {
            query.k1(9, sortType);
        }
        // For the same arguments, this count equals the number of rows
        // getCategoryChannelsByArchive returns, since both use the same WHERE clause and neither
        // has a LIMIT.
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new CategoryChannelCountCallable(this, query.query), continuation);
    }

    /**
     * A single-row count. All six sort positions must still be filled to satisfy the count of 10.
     */
    public final Object countFavouriteChannels(long connectionId, String searchQuery, boolean isHidden, String sortType, boolean archiveEnable, Continuation continuation) {
        // Counts exactly the rows getFavouriteChannelsWithAgeSort returns for the same arguments,
        // since both share the WHERE clause and neither has a LIMIT.
        rx9 query = rx9.g("SELECT COUNT(*) From LiveChannelModel WHERE connectionId = ? AND name LIKE ? AND favourite = '1' AND (CASE WHEN (?) THEN tv_archive = '1' ELSE tv_archive = '1' OR tv_archive = '0' END) AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY CASE WHEN (? == 'DEFAULT') THEN num END, CASE WHEN (? == 'NEWEST_TO_OLDEST') THEN num END, CASE WHEN (? == 'OLDEST_TO_NEWEST') THEN num END DESC, CASE WHEN (? == 'RECENTLY_ADDED') THEN added END DESC, CASE WHEN (? == 'AtoZ') THEN name END ASC, CASE WHEN (? == 'ZtoA') THEN name END DESC",
                10);
        query.z1(1, connectionId);
        if (searchQuery == null) {
            query.U1(2);
        } else {
            query.k1(2, searchQuery);
        }
        query.z1(3, (long) (archiveEnable ? 1 : 0));
        query.z1(4, (long) (isHidden ? 1 : 0));
        if (sortType == null) {
            query.U1(5);
        } else {
            query.k1(5, sortType);
        }
        if (sortType == null) {
            query.U1(6);
        } else {
            query.k1(6, sortType);
        }
        if (sortType == null) {
            query.U1(7);
        } else {
            query.k1(7, sortType);
        }
        if (sortType == null) {
            query.U1(8);
        } else {
            query.k1(8, sortType);
        }
        if (sortType == null) {
            query.U1(9);
        } else {
            query.k1(9, sortType);
        }
        if (sortType == null) {
            query.U1(10);
        } else {
            query.k1(10, sortType);
        }
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new FavouriteChannelCountCallable(this, query.query), continuation);
    }

    /**
     * Same batching and fill rules as fetchEpgModels, applied to EPGModelDescription rows. Here
     * the fixed indices run from 0 to 7.
     */
    public final void fetchEpgDescriptions(ArrayMap descriptionsByChannelId) {
        Set set = descriptionsByChannelId.keySet();
        if (set.isEmpty()) {
            return;
        }
        // Large key sets are processed in batches of 999 keys.
        if (descriptionsByChannelId.size() > 999) {
            // As in fetchEpgModels, each batch holds the caller's own lists, so the recursive
            // calls fill them directly.
            ArrayMap batch = new ArrayMap<>(999);
            int size = descriptionsByChannelId.size();
            int index = 0;
            int batchCount = 0;
            while (index < size) {
                batch.put((String) descriptionsByChannelId.keyAt(index), (ArrayList) descriptionsByChannelId.valueAt(index));
                index++;
                // Exactly 1998 keys give two full batches. batchCount is then 0, so the check
                // after the loop sends nothing more.
                if (++batchCount == 999) {
                    fetchEpgDescriptions(batch);
                    batch = new ArrayMap<>(999);
                    batchCount = 0;
                }
            }
            if (batchCount > 0) {
                fetchEpgDescriptions(batch);
            }
            return;
        }
        StringBuilder builder = StringUtil.newStringBuilder();
        // Indices 0 to 7 below follow this column order.
        builder.append("SELECT `uid`,`connectionId`,`epg_channel_id`,`programme_date`,`start_time`,`end_time`,`programme_title`,`programme_desc` FROM `EPGModelDescription` WHERE `epg_channel_id` IN (");
        int size = set.size();
        StringUtil.appendPlaceholders(builder, size);
        // One mark per key. After the batching above, this is never more than 999.
        rx9 query = rx9.g(builder.append(")").toString(), size + 0);
        int argIndex = 1;
        for (String key : (Set<String>) set) {
            // A null key matches no row, because IN never matches NULL.
            if (key == null) {
                query.U1(argIndex);
            } else {
                query.k1(argIndex, key);
            }
            argIndex++;
        }
        // Runs on the caller's connection, inside the transaction the EPG callables opened, with
        // no cancellation signal.
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            int columnIndex = CursorUtil.getColumnIndex(cursor, "epg_channel_id");
            // The cursor is closed in the finally block even on this early return.
            if (columnIndex == -1) {
                return;
            }
            while (cursor.moveToNext()) {
                if (!cursor.isNull(columnIndex)) {
                    ArrayList list = (ArrayList) descriptionsByChannelId.get(cursor.getString(columnIndex));
                    if (list != null) {
                        long uid = cursor.getLong(0);
                        long connectionId = cursor.getLong(1);
                        String epgChannelId = cursor.isNull(2) ? null : cursor.getString(2);
                        // programme_date is read as text, while start_time and end_time are read
                        // as longs.
                        String programmeDate = cursor.isNull(3) ? null : cursor.getString(3);
                        long startTime = cursor.getLong(4);
                        long endTime = cursor.getLong(5);
                        String programmeTitle = cursor.isNull(6) ? null : cursor.getString(6);
                        String programmeDesc = cursor.isNull(7) ? null : cursor.getString(7);
                        EPGModelDescription description;
                        description = new EPGModelDescription(uid, connectionId, epgChannelId, programmeDate, startTime, endTime, programmeTitle, programmeDesc);
                        // Rows are appended in cursor order. The query has no ORDER BY, so
                        // descriptions are not sorted by start_time.
                        list.add(description);
                    }
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Position 3 is the hidden flag. Positions 4 to 9 carry sortType, once for each of the six
     * sort keys.
     */
    public final Object getFavouriteEpgChannelsWithAgeSort(long connectionId, String searchQuery, String sortType, boolean isHidden, Continuation continuation) {
        // Unlike getFavouriteChannelsWithAgeSort, there is no archive condition, and the callable
        // attaches description rows only.
        rx9 query = rx9.g("SELECT * From LiveChannelModel WHERE connectionId = ? AND name LIKE ? AND favourite = '1' AND epg_channel_id != 'null' AND epg_channel_id != '' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY CASE WHEN (? == 'DEFAULT') THEN num END, CASE WHEN (? == 'NEWEST_TO_OLDEST') THEN num END, CASE WHEN (? == 'OLDEST_TO_NEWEST') THEN num END DESC, CASE WHEN (? == 'RECENTLY_ADDED') THEN added END DESC, CASE WHEN (? == 'AtoZ') THEN name END ASC, CASE WHEN (? == 'ZtoA') THEN name END DESC",
                9);
        query.z1(1, connectionId);
        if (searchQuery == null) {
            query.U1(2);
        } else {
            query.k1(2, searchQuery);
        }
        query.z1(3, (long) (isHidden ? 1 : 0));
        if (sortType == null) {
            query.U1(4);
        } else {
            query.k1(4, sortType);
        }
        if (sortType == null) {
            query.U1(5);
        } else {
            query.k1(5, sortType);
        }
        if (sortType == null) {
            query.U1(6);
        } else {
            query.k1(6, sortType);
        }
        if (sortType == null) {
            query.U1(7);
        } else {
            query.k1(7, sortType);
        }
        if (sortType == null) {
            query.U1(8);
        } else {
            query.k1(8, sortType);
        }
        if (sortType == null) {
            query.U1(9);
        } else {
            query.k1(9, sortType);
        }
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new FavouriteEpgChannelsWithAgeSortCallable(this, query.query), continuation);
    }

    /**
     * Like getCategoryChannels, but limited to channels with a usable EPG id.
     */
    public final Object getCategoryEpgChannels(long connectionId, String searchQuery, String categoryId, String sortType, boolean isHidden, Continuation continuation) {
        // CategoryEpgChannelsCallable attaches only description rows. The items are therefore
        // LiveChannelWithEpgDescModel, rather than the full EPG pairing of getCategoryChannels.
        rx9 query = rx9.g("SELECT * From LiveChannelModel WHERE connectionId = ? AND name LIKE ? AND category_id = ? AND epg_channel_id != 'null' AND epg_channel_id != '' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY CASE WHEN (? == 'DEFAULT') THEN num END, CASE WHEN (? == 'RECENTLY_ADDED') THEN added END DESC, CASE WHEN (? == 'AtoZ') THEN name END ASC, CASE WHEN (? == 'ZtoA') THEN name END DESC",
                8);
        query.z1(1, connectionId);
        if (searchQuery == null) {
            query.U1(2);
        } else {
            query.k1(2, searchQuery);
        }
        if (categoryId == null) {
            query.U1(3);
        } else {
            query.k1(3, categoryId);
        }
        query.z1(4, (long) (isHidden ? 1 : 0));
        if (sortType == null) {
            query.U1(5);
        } else {
            query.k1(5, sortType);
        }
        if (sortType == null) {
            query.U1(6);
        } else {
            query.k1(6, sortType);
        }
        if (sortType == null) {
            query.U1(7);
        } else {
            query.k1(7, sortType);
        }
        if (sortType == null) {
            query.U1(8);
        } else {
            query.k1(8, sortType);
        }
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new CategoryEpgChannelsCallable(this, query.query), continuation);
    }

    /**
     * Returns one row per category_id, with channel_count_per_group holding the number of filtered
     * channels in that category.
     */
    public final Object getCategoriesWithChannelCount(long connectionId, String searchQuery, boolean isHidden, String sortType, boolean archiveEnable, Continuation continuation) {
        // Here the search pattern is matched against category_name, not the channel name. With
        // GROUP BY, SQLite takes the other selected columns, and so the sort keys, from one row of
        // each group.
        rx9 query = rx9.g("SELECT *,COUNT(*) as channel_count_per_group From LiveChannelModel WHERE connectionId = ? AND category_name LIKE ? AND (CASE WHEN (?) THEN tv_archive = '1' ELSE tv_archive = '1' OR tv_archive = '0' END) AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) GROUP BY category_id ORDER BY CASE WHEN (? == 'DEFAULT') THEN default_category_index END, CASE WHEN (? == 'RECENTLY_ADDED') THEN added END DESC, CASE WHEN (? == 'AtoZ') THEN category_name END ASC, CASE WHEN (? == 'ZtoA') THEN category_name END DESC",
                8);
        // channel_count_per_group is computed after the WHERE filters. A category with 10
        // channels, 3 of them hidden, reports 7 when isHidden is true and 10 when it is false. A
        // category whose channels all fail the filters does not appear.
        query.z1(1, connectionId);
        if (searchQuery == null) {
            query.U1(2);
        } else {
            query.k1(2, searchQuery);
        }
        query.z1(3, (long) (archiveEnable ? 1 : 0));
        query.z1(4, (long) (isHidden ? 1 : 0));
        // With 'DEFAULT', categories follow default_category_index. 'AtoZ' and 'ZtoA' sort on
        // category_name rather than the channel name.
        if (sortType == null) {
            query.U1(5);
        } else {
            query.k1(5, sortType);
        }
        if (sortType == null) {
            query.U1(6);
        } else {
            query.k1(6, sortType);
        }
        if (sortType == null) {
            query.U1(7);
        } else {
            query.k1(7, sortType);
        }
        if (sortType == null) {
            query.U1(8);
        } else {
            query.k1(8, sortType);
        }
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new CategoriesWithChannelCountCallable(this, query.query), continuation);
    }

    /**
     * The second argument asks Room to run the callable inside a transaction. Writes pass no
     * cancellation signal.
     */
    public final Object deleteAllChannelsByConnectionId(long connectionId, Continuation continuation) {
        return CoroutinesRoom.execute(database, true, new LiveStreamClearCallable(this, connectionId), continuation);
    }

    /**
     * Inserts or replaces the channels in one transaction; used in batches by the sync.
     */
    public final Object saveAllChannels(List<LiveChannelModel> channels, Continuation<? super Unit> continuation) {
        // SaveChannelsCallable also opens its own transaction. It nests inside the outer one, so
        // the rows are committed when the outer transaction ends.
        return CoroutinesRoom.execute(database, true, new SaveChannelsCallable(this, channels), continuation);
    }

    /**
     * Counts the catch-up channels (tv_archive = '1') of one category.
     */
    public final Object getArchiveCategory(long connectionId, String categoryId, Continuation continuation) {
        // Ignores the hidden flag and any search, so hidden catch-up channels are counted too.
        rx9 query = rx9.g("SELECT COUNT(*) From LiveChannelModel WHERE connectionId = ? AND category_id = ? AND tv_archive = '1'",
                2);
        query.z1(1, connectionId);
        if (categoryId == null) {
            query.U1(2);
        } else {
            query.k1(2, categoryId);
        }
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new LiveChannelCountCallable(this, query.query), continuation);
    }

    /**
     * Catch-up channels of one category, newest added first. pageIndex is the number of rows
     * skipped.
     */
    public final Object getCatchupByCategoryDateSortedPageData(String categoryId, long connectionId, int pageLimit, int pageIndex, Continuation continuation) {
        // categoryId is mark 1 and connectionId mark 2, the reverse of the other queries.
        // pageIndex fills OFFSET directly, so it counts rows.
        rx9 query = rx9.g("SELECT * From LiveChannelModel WHERE category_id = ? AND connectionId = ? AND tv_archive = '1' ORDER BY added DESC LIMIT ? OFFSET ?",
                4);
        if (categoryId == null) {
            query.U1(1);
        } else {
            query.k1(1, categoryId);
        }
        query.z1(2, connectionId);
        query.z1(3, pageLimit);
        query.z1(4, pageIndex);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new CatchupChannelsPagedCallable(this, query.query), continuation);
    }

    /**
     * Counts across all categories, and hidden channels are included.
     */
    public final Object getTotalCatchupTV(long connectionId, Continuation continuation) {
        rx9 query = rx9.g("SELECT COUNT(*) From LiveChannelModel WHERE connectionId = ? AND tv_archive = '1'",
                1);
        query.z1(1, connectionId);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new LiveChannelCountCallable(this, query.query), continuation);
    }

    /**
     * Gives the same count as getArchiveCategory for the same arguments. Only the order of the
     * conditions differs; both bind connectionId at mark 1 and categoryId at mark 2.
     */
    public final Object getTotalCatchupTVForCat(long connectionId, String categoryId, Continuation continuation) {
        rx9 query = rx9.g("SELECT COUNT(*) From LiveChannelModel WHERE connectionId = ? AND tv_archive = '1' AND category_id = ?",
                2);
        query.z1(1, connectionId);
        if (categoryId == null) {
            query.U1(2);
        } else {
            query.k1(2, categoryId);
        }
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new LiveChannelCountCallable(this, query.query), continuation);
    }

    /**
     * Counts the channels with a usable EPG id (neither the text 'null' nor empty).
     */
    public final Object getTotalEpgTV(long connectionId, Continuation continuation) {
        // Applies no hidden, favourite or archive filter. Channels whose id is NULL fail the !=
        // tests and are not counted.
        rx9 query = rx9.g("SELECT COUNT(*) From LiveChannelModel WHERE connectionId = ? AND epg_channel_id != 'null' AND epg_channel_id != ''",
                1);
        query.z1(1, connectionId);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new LiveChannelCountCallable(this, query.query), continuation);
    }

    /**
     * Newest added channels without adult names, at most limit rows.
     */
    public final Object getRecentlyAdded(long connectionId, boolean isHidden, boolean archiveEnable, int limit, Continuation continuation) {
        // NOT LIKE ignores ASCII case, so a name containing 'ADULT' is dropped as well. A name is
        // kept only when none of the four patterns occurs in it, and a NULL name fails every test
        // and is dropped.
        rx9 query = rx9.g("SELECT * From LiveChannelModel WHERE connectionId = ? AND name NOT LIKE '%xxx%' AND name NOT LIKE '%xx%' AND name NOT LIKE '%adult%' AND name NOT LIKE '%porn%' AND (CASE WHEN (?) THEN tv_archive = '1' ELSE tv_archive = '1' OR tv_archive = '0' END) AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY added DESC LIMIT ?",
                4);
        query.z1(1, connectionId);
        query.z1(2, (long) (archiveEnable ? 1 : 0));
        query.z1(3, (long) (isHidden ? 1 : 0));
        // Only limit follows the two flags. There is no search, category or sort input.
        query.z1(4, limit);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new RecentlyAddedLiveChannelsCallable(this, query.query), continuation);
    }

    /**
     * Newest added channels with a usable EPG id and without adult names, with their programmes.
     */
    public final Object getRecentlyAddedEPG(long connectionId, boolean isHidden, int limit, Continuation continuation) {
        // Same exclusions as getRecentlyAdded, but without the archive condition, so there are
        // only three marks.
        rx9 query = rx9.g("SELECT * From LiveChannelModel WHERE connectionId = ? AND epg_channel_id != 'null' AND epg_channel_id != '' AND name NOT LIKE '%xxx%' AND name NOT LIKE '%xx%' AND name NOT LIKE '%adult%' AND name NOT LIKE '%porn%' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY added DESC LIMIT ?",
                3);
        query.z1(1, connectionId);
        query.z1(2, (long) (isHidden ? 1 : 0));
        query.z1(3, limit);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new RecentlyAddedEpgChannelsCallable(this, query.query), continuation);
    }

    /**
     * Same rows as getRecentlyAddedEPG, with the programme descriptions only.
     */
    public final Object getRecentlyAddedEPGDesc(long connectionId, boolean isHidden, int limit, Continuation continuation) {
        // Same SQL as getRecentlyAddedEPG. Only the callable differs: EpgGroupCallable attaches
        // description rows alone.
        rx9 query = rx9.g("SELECT * From LiveChannelModel WHERE connectionId = ? AND epg_channel_id != 'null' AND epg_channel_id != '' AND name NOT LIKE '%xxx%' AND name NOT LIKE '%xx%' AND name NOT LIKE '%adult%' AND name NOT LIKE '%porn%' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY added DESC LIMIT ?",
                3);
        query.z1(1, connectionId);
        query.z1(2, (long) (isHidden ? 1 : 0));
        query.z1(3, limit);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, signal, new EpgGroupCallable(this, query.query), continuation);
    }

    /**
     * updateFavouriteStatement takes a single stream id, so ListFavouriteCallable builds its own
     * UPDATE with an IN list for each chunk.
     */
    public final Object setListFavourite(long connectionId, List<String> streamIds, boolean isFavourite, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new ListFavouriteCallable(this, connectionId, streamIds, isFavourite), continuation);
    }

    /**
     * The channel is found by stream_id; names is not part of the match.
     */
    public final Object setFavourite(long connectionId, String streamId, boolean isFavourite, String names, Continuation continuation) {
        return CoroutinesRoom.execute(database, true, new ChannelFavouriteCallable(this, isFavourite, connectionId, streamId), continuation);
    }

    /**
     * The category id is the key passed to updateCategoryStatement.
     */
    public final Object setChannelHidden(long connectionId, boolean isHidden, String categoryId, Continuation continuation) {
        return CoroutinesRoom.execute(database, true, new ChannelHiddenCallable(this, isHidden, connectionId, categoryId), continuation);
    }

    /**
     * Parental control is set for every channel of the category in this connection.
     */
    public final Object setChannelParental(long connectionId, boolean isParentalControl, String categoryId, Continuation continuation) {
        return CoroutinesRoom.execute(database, true, new ChannelParentalCallable(this, isParentalControl, connectionId, categoryId), continuation);
    }
}
