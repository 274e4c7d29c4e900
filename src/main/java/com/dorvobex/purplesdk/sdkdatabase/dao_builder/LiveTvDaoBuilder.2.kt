package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import android.os.CancellationSignal
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelWithEpgDescModel
import com.dorvobex.purplesdk.sdknums.PSSortOption
import io.nn.neun.CancellationHelper
import io.nn.neun.CatchupCategoriesCallable
import io.nn.neun.ChannelCategoriesCallable
import io.nn.neun.ChannelFromHistoryCallable
import io.nn.neun.CoroutineRoom
import io.nn.neun.EpgGroupCallable
import io.nn.neun.LiveChannelDaoImpl
import io.nn.neun.StreamIdsCallable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs each query in a coroutine on scope, limited to rows whose connectionId equals
 * connectionModel.uid, and passes the result to the callback through launchOnMain.
 */
class LiveTvDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel
) {

    @Deprecated("Deprecated after v-1.1.99 : Use {@link #searchAndSortCategoryCatchup}")
    fun getCatchupCategoryList(onDbOperation: (MutableList<LiveChannelModel>) -> Unit) {
        scope.launch {
            val dao = psDatabase.liveChannelDao()
            val uid = connectionModel.uid
            // The cast throws ClassCastException if liveChannelDao() returns any other
            // implementation.
            val channelDao = dao as LiveChannelDaoImpl
            val statement = QueryFactory.acquire(
                channelDao,
                "SELECT *,COUNT(*) as channel_count_per_group FROM LiveChannelModel WHERE connectionId = ? AND tv_archive = '1' GROUP BY category_id ORDER BY default_category_index",
                1, 1, uid
            )
            val signal: CancellationSignal? = CancellationHelper.createCancellationSignal()
            CoroutineRoom.execute(
                channelDao.database, false, signal,
                CatchupCategoriesCallable(channelDao, statement)
            ).also { categories ->
                launchOnMain {
                    onDbOperation(categories)
                }
            }
        }
    }

    @Deprecated("Deprecated after v-1.1.99 : Use {@link #searchAndSortCategory}")
    fun getChannelCategories(onDbOperation: (MutableList<LiveChannelModel>) -> Unit) {
        scope.launch {
            val dao = psDatabase.liveChannelDao()
            val uid = connectionModel.uid
            val channelDao = dao as LiveChannelDaoImpl
            val statement = QueryFactory.acquire(
                channelDao,
                "SELECT *,COUNT(*) as channel_count_per_group FROM LiveChannelModel WHERE connectionId=? group by category_id ORDER BY default_category_index",
                1, 1, uid
            )
            val signal: CancellationSignal? = CancellationHelper.createCancellationSignal()
            CoroutineRoom.execute(
                channelDao.database, false, signal,
                ChannelCategoriesCallable(channelDao, statement)
            ).also { categories ->
                launchOnMain {
                    onDbOperation(categories)
                }
            }
        }
    }

    fun getChannelFromHistory(
        streamId: String,
        categoryId: String,
        onDbOperation: (LiveChannelModel) -> Unit
    ) {
        scope.launch {
            val dao = psDatabase.liveChannelDao()
            val uid = connectionModel.uid
            val channelDao = dao as LiveChannelDaoImpl
            val statement = QueryFactory.acquire(
                channelDao,
                "SELECT * FROM LiveChannelModel WHERE connectionId = ? AND stream_id = ? AND category_id = ?",
                3, 1, uid
            )
            if (streamId == null) {
                statement.bindNull(2)
            } else {
                statement.bindString(2, streamId)
            }
            if (categoryId == null) {
                statement.bindNull(3)
            } else {
                statement.bindString(3, categoryId)
            }
            val signal: CancellationSignal? = CancellationHelper.createCancellationSignal()
            CoroutineRoom.execute(
                channelDao.database, false, signal,
                ChannelFromHistoryCallable(channelDao, statement)
            ).also { liveChannel ->
                launchOnMain {
                    onDbOperation(liveChannel)
                }
            }
        }
    }

    fun getChannelsStreamIdFromCategory(
        categoryId: String,
        sortOption: PSSortOption,
        onDbOperation: (MutableList<String>) -> Unit
    ) {
        scope.launch {
            val dao = psDatabase.liveChannelDao()
            val uid = connectionModel.uid
            val sortName = sortOption.name
            val channelDao = dao as LiveChannelDaoImpl
            val statement = QueryFactory.acquire(
                channelDao,
                "SELECT stream_id FROM LiveChannelModel WHERE connectionId = ? AND category_id = ? ORDER BY CASE WHEN (? == 'DEFAULT') THEN num END, CASE WHEN (? == 'RECENTLY_ADDED') THEN added END DESC, CASE WHEN (? == 'AtoZ') THEN name END ASC, CASE WHEN (? == 'ZtoA') THEN name END DESC",
                6, 1, uid
            )
            if (categoryId == null) {
                statement.bindNull(2)
            } else {
                statement.bindString(2, categoryId)
            }
            // The sort option name is bound once for each CASE in the ORDER BY clause.
            if (sortName == null) {
                statement.bindNull(3)
            } else {
                statement.bindString(3, sortName)
            }
            if (sortName == null) {
                statement.bindNull(4)
            } else {
                statement.bindString(4, sortName)
            }
            if (sortName == null) {
                statement.bindNull(5)
            } else {
                statement.bindString(5, sortName)
            }
            if (sortName == null) {
                statement.bindNull(6)
            } else {
                statement.bindString(6, sortName)
            }
            val signal: CancellationSignal? = CancellationHelper.createCancellationSignal()
            val ids = CoroutineRoom.execute(
                channelDao.database, false, signal,
                StreamIdsCallable(channelDao, statement)
            )

            launchOnMain {
                onDbOperation(ids)
            }
        }
    }

    fun getEPGGroupByEpgChannelId(
        limit: Int,
        isExcludeHidden: Boolean,
        onDbOperation: (MutableList<LiveChannelWithEpgDescModel>) -> Unit
    ) {

        scope.launch {
            val dao = psDatabase.liveChannelDao()
            val uid = connectionModel.uid
            val channelDao = dao as LiveChannelDaoImpl
            val statement = QueryFactory.acquire(
                channelDao,
                "SELECT * From LiveChannelModel WHERE connectionId = ? AND epg_channel_id != 'null' AND epg_channel_id != '' AND name NOT LIKE '%xxx%' AND name NOT LIKE '%xx%' AND name NOT LIKE '%adult%' AND name NOT LIKE '%porn%' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY added DESC LIMIT ?",
                3, 1, uid
            )
            // The CASE reads 1 as true: 1 keeps only hidden = 0 rows, 0 keeps hidden 0 and 1.
            statement.bindLong(2, if (isExcludeHidden) 1L else 0L)
            // SQLite treats a negative LIMIT as no limit, so -1 returns every matching row, newest
            // added first.
            statement.bindLong(3, limit.toLong())
            val signal: CancellationSignal? = CancellationHelper.createCancellationSignal()
            CoroutineRoom.execute(
                channelDao.database, false, signal,
                EpgGroupCallable(channelDao, statement)
            ).also { group ->
                launchOnMain {
                    onDbOperation.invoke(group)
                }
            }
        }
    }

}
