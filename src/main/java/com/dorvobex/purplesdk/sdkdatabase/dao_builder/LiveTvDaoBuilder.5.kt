package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import io.nn.neun.EpgCategoryCallable
import io.nn.neun.EpgFavouriteCountCallable
import io.nn.neun.FavouriteCatchupCountCallable
import io.nn.neun.FavouriteLiveTvCountCallable
import io.nn.neun.LiveChannelDaoImpl
import io.nn.neun.LiveTvCountCallable
import io.nn.neun.ResetFavouriteCallable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LiveTvDaoBuilder(
    private val scope: CoroutineScope,
    internal val psDatabase: PSDatabase,
    internal val connectionModel: ConnectionInfoModel
) {

    fun getTotalEPGFavouriteChannels(onDbOperation: (Long) -> Unit) {
        scope.launch {
            // The cast requires the DAO to be a LiveChannelDaoImpl; any other implementation
            // throws ClassCastException inside this coroutine.
            val dao = psDatabase.liveChannelDao() as LiveChannelDaoImpl
            val uid = connectionModel.uid
            // The second argument to acquire is the number of ? placeholders and must match the
            // SQL. The connectionId filter limits the count to rows of the current connection.
            val query = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) From LiveChannelModel WHERE connectionId = ? AND favourite = '1' AND epg_channel_id != 'null' AND epg_channel_id != ''",
                1
            )
            query.bindLong(1, uid)
            // The signal lets Room cancel the running query if this coroutine is cancelled.
            val signal: CancellationSignal = DBUtil.createCancellationSignal()
            // false runs this read outside a transaction.
            val count: Long = CoroutinesRoom.execute(
                dao.database, false, signal, EpgFavouriteCountCallable(dao, query)
            )
            // The result goes to the callback through launchOnMain rather than being invoked in
            // this coroutine's context.
            launchOnMain { onDbOperation(count) }
        }
    }

    @Deprecated("Deprecated after v-1.1.99 : Use {@link #searchAndSortByFavoriteCatchup} - removed pagination for favorite as it not required")
    fun getTotalFavouriteCatchupChannels(onDbOperation: (Long) -> Unit) {
        scope.launch {
            val dao = psDatabase.liveChannelDao() as LiveChannelDaoImpl
            val uid = connectionModel.uid
            val query = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) From LiveChannelModel WHERE connectionId = ? AND tv_archive = '1' AND favourite = '1'",
                1
            )
            query.bindLong(1, uid)
            val signal: CancellationSignal = DBUtil.createCancellationSignal()
            val count: Long = CoroutinesRoom.execute(
                dao.database, false, signal, FavouriteCatchupCountCallable(dao, query)
            )
            launchOnMain { onDbOperation(count) }
        }
    }

    @Deprecated("Deprecated after v-1.1.99 : Use {@link #searchAndSortByFavorite}")
    fun getTotalFavouriteLiveTvCount(onDbOperation: (Long) -> Unit) {
        scope.launch {
            val dao = psDatabase.liveChannelDao() as LiveChannelDaoImpl
            val uid = connectionModel.uid
            val query = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) From LiveChannelModel WHERE connectionId = ? AND favourite = '1'",
                1
            )
            query.bindLong(1, uid)
            val signal: CancellationSignal = DBUtil.createCancellationSignal()
            val count: Long = CoroutinesRoom.execute(
                dao.database, false, signal, FavouriteLiveTvCountCallable(dao, query)
            )
            launchOnMain { onDbOperation(count) }
        }
    }

    @Deprecated("Deprecated after v-1.1.99 : Use {@link #searchAndSortCount}")
    fun getTotalLiveTvCount(onDbOperation: (Long) -> Unit) {
        scope.launch {
            val dao = psDatabase.liveChannelDao() as LiveChannelDaoImpl
            val uid = connectionModel.uid
            val query = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) From LiveChannelModel WHERE connectionId = ?",
                1
            )
            query.bindLong(1, uid)
            val signal: CancellationSignal = DBUtil.createCancellationSignal()
            val count: Long = CoroutinesRoom.execute(
                dao.database, false, signal, LiveTvCountCallable(dao, query)
            )
            launchOnMain { onDbOperation(count) }
        }
    }

    fun isEpgCategory(
        categoryId: String,
        isExcludeHidden: Boolean,
        onDbOperation: (List<LiveChannelModel>) -> Unit
    ) {
        scope.launch {
            val dao = psDatabase.liveChannelDao() as LiveChannelDaoImpl
            val uid = connectionModel.uid
            // GROUP BY category_id, with category_id fixed by the second argument, leaves at most
            // one row, so the list is empty or has one entry. When the third argument is 1 only
            // rows with hidden = 0 match; when 0, rows with hidden 0 or 1 both match. A NULL
            // epg_channel_id fails both != tests, so it is excluded along with the string 'null'
            // and ''.
            val query = RoomSQLiteQuery.acquire(
                "SELECT * From LiveChannelModel WHERE connectionId = ? AND category_id = ? AND epg_channel_id != 'null' AND epg_channel_id != '' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) GROUP BY category_id",
                3
            )
            query.bindLong(1, uid)
            query.bindString(2, categoryId)
            // The hidden filter flag is bound as 1 / 0
            query.bindLong(3, if (isExcludeHidden) 1L else 0L)
            val signal: CancellationSignal = DBUtil.createCancellationSignal()
            val epgCategoryList: List<LiveChannelModel> = CoroutinesRoom.execute(
                dao.database, false, signal, EpgCategoryCallable(dao, query)
            )
            launchOnMain { onDbOperation.invoke(epgCategoryList) }
        }
    }

    fun resetFavouriteLiveChannel(onDbOperation: () -> Unit) {

        scope.launch {
            val dao = psDatabase.liveChannelDao() as LiveChannelDaoImpl
            val uid = connectionModel.uid
            // true runs the reset inside a transaction. No cancellation signal is passed here.
            CoroutinesRoom.execute(dao.database, true, ResetFavouriteCallable(dao, false, uid))
            launchOnMain { onDbOperation.invoke() }
        }
    }


}
