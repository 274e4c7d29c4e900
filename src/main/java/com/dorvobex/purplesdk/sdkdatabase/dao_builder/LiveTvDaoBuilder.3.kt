package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import io.nn.neun.LiveChannelByStreamIdCallable
import io.nn.neun.LiveChannelCountCallable
import io.nn.neun.LiveChannelDaoImpl
import io.nn.neun.RandomLiveChannelsCallable
import io.nn.neun.RecentlyAddedLiveChannelsCallable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Runs live-channel queries for the connection given at construction. Every query binds its uid as
 * connectionId, so rows of other connections are never returned.
 */
class LiveTvDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel
) {


    @Deprecated("Deprecated after v-1.1.99 : Use {@link #searchAndSortByCategoryCount}")
    fun getLiveTvByCategoryDateSortedCount(category_id: String, onDbOperation: (Long) -> Unit) {
        scope.launch {
            val liveTvDao = psDatabase.liveChannelDao() as LiveChannelDaoImpl
            val uid = connectionModel.uid
            val statement = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) From LiveChannelModel WHERE category_id = ? AND connectionId = ?",
                2
            )
            if (category_id == null) {
                statement.bindNull(1)
            } else {
                statement.bindString(1, category_id)
            }
            // The count is scoped to this connection. A category_id shared by several connections
            // is counted only for this one.
            statement.bindLong(2, uid)
            val countResult = CoroutinesRoom.execute(
                liveTvDao.database,
                false,
                DBUtil.createCancellationSignal(),
                LiveChannelCountCallable(liveTvDao, statement)
            )
            // The query runs inside the scope coroutine. Only the callback is handed to
            // launchOnMain.
            launchOnMain {
                onDbOperation(countResult)
            }
        }
    }

    fun getLiveTvByStreamId(
        streamId: String,
        isExcludeHidden: Boolean,
        onDbOperation: (LiveChannelModel?) -> Unit
    ) {
        scope.launch {
            val liveTvDao = psDatabase.liveChannelDao() as LiveChannelDaoImpl
            val uid = connectionModel.uid
            val statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM LiveChannelModel WHERE connectionId = ? AND stream_id = ? AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END)",
                3
            )
            statement.bindLong(1, uid)
            if (streamId == null) {
                statement.bindNull(2)
            } else {
                statement.bindString(2, streamId)
            }
            // Binding 1 keeps only rows with hidden = 0. Binding 0 accepts hidden 0 or 1, so rows
            // with any other hidden value, including NULL, are still left out.
            statement.bindLong(3, if (isExcludeHidden) 1L else 0L)
            val liveChannelModel = CoroutinesRoom.execute(
                liveTvDao.database,
                false,
                DBUtil.createCancellationSignal(),
                LiveChannelByStreamIdCallable(liveTvDao, statement)
            )
            launchOnMain {
                onDbOperation(liveChannelModel)
            }
        }
    }

    @Throws(InterruptedException::class)
    fun getLiveTvByStreamIdScopeOff(
        streamId: String,
        isExcludeHidden: Boolean,
        onDbOperation: (LiveChannelModel?) -> Unit
    ) {
        // Blocks the calling thread until the query finishes. The result still reaches the
        // callback through launchOnMain rather than by a direct call.
        runBlocking {
            val liveTvDao = psDatabase.liveChannelDao() as LiveChannelDaoImpl
            val uid = connectionModel.uid
            val statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM LiveChannelModel WHERE connectionId = ? AND stream_id = ? AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END)",
                3
            )
            statement.bindLong(1, uid)
            if (streamId == null) {
                statement.bindNull(2)
            } else {
                statement.bindString(2, streamId)
            }
            statement.bindLong(3, if (isExcludeHidden) 1L else 0L)
            val liveChannelModel = CoroutinesRoom.execute(
                liveTvDao.database,
                false,
                DBUtil.createCancellationSignal(),
                LiveChannelByStreamIdCallable(liveTvDao, statement)
            )
            launchOnMain {
                onDbOperation(liveChannelModel)
            }
        }
    }

    fun getRandom(limit: Int, isCatchup: Boolean, onDbOperation: (List<LiveChannelModel>) -> Unit) {
        scope.launch {
            val liveTvDao = psDatabase.liveChannelDao() as LiveChannelDaoImpl
            val uid = connectionModel.uid
            val statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM LiveChannelModel WHERE connectionId = ? AND (CASE WHEN (?) THEN tv_archive = '1' ELSE tv_archive = '1' OR tv_archive = '0' END) ORDER BY RANDOM() LIMIT ?",
                3
            )
            statement.bindLong(1, uid)
            // tv_archive is compared as text. Binding 1 keeps only '1' rows, while binding 0
            // accepts '1' or '0', so a NULL or other value is never returned.
            statement.bindLong(2, if (isCatchup) 1L else 0L)
            // SQLite treats a negative LIMIT as no limit, so limit = -1 returns every matching row
            // in random order. Each call may return a different set.
            statement.bindLong(3, limit.toLong())
            val randomChannelList = CoroutinesRoom.execute(
                liveTvDao.database,
                false,
                DBUtil.createCancellationSignal(),
                RandomLiveChannelsCallable(liveTvDao, statement)
            )
            launchOnMain {
                onDbOperation(randomChannelList)
            }
        }
    }

    fun getRecentlyAdded(
        limit: Int,
        isCatchup: Boolean,
        isExcludeHidden: Boolean,
        onDbOperation: (List<LiveChannelModel>) -> Unit
    ) {
        scope.launch {
            val liveTvDao = psDatabase.liveChannelDao() as LiveChannelDaoImpl
            val uid = connectionModel.uid
            // Adult-content names are filtered out of the recently added list
            val statement = RoomSQLiteQuery.acquire(
                "SELECT * From LiveChannelModel WHERE connectionId = ? AND name NOT LIKE '%xxx%' AND name NOT LIKE '%xx%' AND name NOT LIKE '%adult%' AND name NOT LIKE '%porn%' AND (CASE WHEN (?) THEN tv_archive = '1' ELSE tv_archive = '1' OR tv_archive = '0' END) AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY added DESC LIMIT ?",
                4
            )
            // Four placeholders are bound in query order: uid, catchup flag, hidden flag, then
            // limit. SQLite LIKE ignores ASCII case, so a name such as "Adult Movies" is also
            // excluded. Rows come newest added first.
            statement.bindLong(1, uid)
            statement.bindLong(2, if (isCatchup) 1L else 0L)
            statement.bindLong(3, if (isExcludeHidden) 1L else 0L)
            statement.bindLong(4, limit.toLong())
            val liveChannelList = CoroutinesRoom.execute(
                liveTvDao.database,
                false,
                DBUtil.createCancellationSignal(),
                RecentlyAddedLiveChannelsCallable(liveTvDao, statement)
            )
            launchOnMain {
                onDbOperation(liveChannelList)
            }
        }
    }
}
