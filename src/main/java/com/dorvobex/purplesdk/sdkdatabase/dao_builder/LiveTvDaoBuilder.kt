/*
 * Wraps the live-channel and category DAOs for one connection, and every query is limited to the
 * rows whose connectionId equals connectionModel.uid. Most methods launch on the supplied scope,
 * run one DAO call or one raw SQL statement, and hand the result to their callback through
 * launchOnMain. The raw path builds a RoomSQLiteQuery, binds its placeholders in order, and runs
 * it with CoroutinesRoom.execute, a cancellation signal and a callable that reads the cursor. The
 * two ScopeOff methods use runBlocking on the calling thread instead of the scope. The class keeps
 * no mutable state of its own beyond the three constructor values.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelWithEpgDescModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelWithEpgModel
import com.dorvobex.purplesdk.sdknums.PSSortOption
import com.dorvobex.purplesdk.sdknums.PSStreamType
import io.nn.neun.CatchupCategoriesCallable
import io.nn.neun.ChannelCategoriesCallable
import io.nn.neun.ChannelFromHistoryCallable
import io.nn.neun.DBUtil
import io.nn.neun.EpgCategoryCallable
import io.nn.neun.EpgFavouriteCountCallable
import io.nn.neun.EpgGroupCallable
import io.nn.neun.FavouriteCatchupCountCallable
import io.nn.neun.FavouriteLiveTvCountCallable
import io.nn.neun.LiveChannelByStreamIdCallable
import io.nn.neun.LiveChannelCountCallable
import io.nn.neun.LiveChannelDaoImpl
import io.nn.neun.LiveTvCountCallable
import io.nn.neun.RandomLiveChannelsCallable
import io.nn.neun.RecentlyAddedLiveChannelsCallable
import io.nn.neun.ResetFavouriteCallable
import io.nn.neun.StreamIdsCallable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * A set of utility functions to make working with live TV channels more convenient.
 *
 * This class provides helper methods for common operations, such as deleting all channels
 * associated with a specific connection and paging through catch-up channels by category.
 *
 * It abstracts away the details of database transactions and coroutine handling.
 */
class LiveTvDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel,
) {

    /**
     * Deletes all live channels associated with the `connectionId` from the database.
     *
     * This function launches a coroutine on the provided scope to perform the database
     * operation, ensuring it does not block the main thread.
     */
    fun deleteAllChannelsByConnectionId() {
        // There is no callback, so a caller cannot tell from here when the delete has finished or
        // whether it failed.
        scope.launch {
            psDatabase.liveChannelDao().deleteAllChannelsByConnectionId(
                connectionModel.uid
            )
        }
    }

    /**
     * Retrieves a paginated list of catch-up channels (`tv_archive = '1'`) for a specific category.
     *
     * This function filters and paginates channels from the database, but is marked as deprecated.
     * It is recommended to use the `searchCategoryCatchupChannelPage` function instead.
     *
     * @param category_id The ID of the category to retrieve channels from.
     * @param pageSize The maximum number of channels to return per page.
     * @param pageIndex The number of rows to skip (used as the query OFFSET).
     * @param onDbOperation A callback function to receive the list of [LiveChannelModel] objects from the database operation.
     * @deprecated Use [searchCategoryCatchupChannelPage].
     */
    @Deprecated("Deprecated after v-1.1.99 : Use {@link #searchCategoryCatchupChannelPage}")
    fun getCatchupByCategoryDateSortedPageData(
        category_id: String,
        pageSize: Int,
        pageIndex: Int,
        onDbOperation: (List<LiveChannelModel>) -> Unit
    ){
        scope.launch {
            val data = psDatabase.liveChannelDao()
                .getCatchupByCategoryDateSortedPageData(category_id, connectionModel.uid, pageSize, pageIndex)
            // The query runs on the scope's dispatcher, and only the callback is moved to the main
            // thread. If the DAO call throws, the coroutine fails and the callback is never run.
            launchOnMain { onDbOperation(data) }
        }
    }

    @Deprecated("Deprecated after v-1.1.99 : Use {@link #searchAndSortCategoryCatchup}")
    fun getCatchupCategoryList(onDbOperation: (MutableList<LiveChannelModel>) -> Unit) {
        scope.launch {
            val dao = psDatabase.liveChannelDao()
            val uid = connectionModel.uid
            val channelDao = dao as LiveChannelDaoImpl
            // SELECT * together with COUNT(*) and GROUP BY makes SQLite return one row per
            // category. The plain columns come from one channel in that group, and
            // channel_count_per_group holds the group size. For example, three archived channels
            // in one category give a single row with a count of 3.
            val statement = StatementFactory.create(
                channelDao,
                "SELECT *,COUNT(*) as channel_count_per_group FROM LiveChannelModel WHERE connectionId = ? AND tv_archive = '1' GROUP BY category_id ORDER BY default_category_index",
                1, 1, uid
            )
            // Room cancels this signal if the coroutine is cancelled while the query is running.
            // That way a cancelled scope also stops the read.
            val signal: CancellationSignal? = DBUtil.createCancellationSignal()
            // Passing false for inTransaction runs the callable as a plain read on Room's
            // executor. The suspend call returns only after the cursor has been turned into the
            // list.
            CoroutinesRoom.execute(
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
            // This is the same grouping as the catch-up category list but without the tv_archive
            // filter. Categories are therefore counted over all channels of the connection.
            val statement = StatementFactory.create(
                channelDao,
                "SELECT *,COUNT(*) as channel_count_per_group FROM LiveChannelModel WHERE connectionId=? group by category_id ORDER BY default_category_index",
                1, 1, uid
            )
            val signal: CancellationSignal? = DBUtil.createCancellationSignal()
            CoroutinesRoom.execute(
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
            // uid goes into StatementFactory.create along with the SQL. Only placeholders 2 and 3
            // are bound below, in the order stream_id, then category_id.
            val statement = StatementFactory.create(
                channelDao,
                "SELECT * FROM LiveChannelModel WHERE connectionId = ? AND stream_id = ? AND category_id = ?",
                3, 1, uid
            )
            // The null branches follow the generated-binding pattern. With non-null String
            // parameters, the bindString branch is the one that runs.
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
            val signal: CancellationSignal? = DBUtil.createCancellationSignal()
            // A channel is matched only if connection, stream id and category all match. The same
            // stream id filed under another category is not found.
            CoroutinesRoom.execute(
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
            // The four CASE terms are keyed on the same sort name, and only the matching term
            // yields a value; the others are NULL for every row. For example, "ZtoA" leaves only
            // name DESC in effect. "DEFAULT" orders by num ascending, and "RECENTLY_ADDED" puts
            // the largest added first. A name that matches none of the four leaves the order
            // unspecified.
            val statement = StatementFactory.create(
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
            val signal: CancellationSignal? = DBUtil.createCancellationSignal()
            // Only the stream_id column is selected, so the callback receives ids in sort order
            // rather than full channel models.
            val ids = CoroutinesRoom.execute(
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
            // Rows with a NULL epg_channel_id are dropped as well as those holding the text 'null'
            // or '', because comparing NULL yields NULL. In SQLite, the NOT LIKE name filters
            // ignore case for ASCII letters, so "Adult" is excluded too.
            val statement = StatementFactory.create(
                channelDao,
                "SELECT * From LiveChannelModel WHERE connectionId = ? AND epg_channel_id != 'null' AND epg_channel_id != '' AND name NOT LIKE '%xxx%' AND name NOT LIKE '%xx%' AND name NOT LIKE '%adult%' AND name NOT LIKE '%porn%' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) ORDER BY added DESC LIMIT ?",
                3, 1, uid
            )
            // With the flag bound as 1, the CASE keeps only hidden = 0 rows. With 0, it keeps rows
            // where hidden is 0 or 1, so hidden channels are included.
            statement.bindLong(2, if (isExcludeHidden) 1L else 0L)
            // The newest channels come first, cut to this count. In SQLite, a negative limit means
            // no cap.
            statement.bindLong(3, limit.toLong())
            val signal: CancellationSignal? = DBUtil.createCancellationSignal()
            CoroutinesRoom.execute(
                channelDao.database, false, signal,
                EpgGroupCallable(channelDao, statement)
            ).also { group ->
                launchOnMain {
                    onDbOperation.invoke(group)
                }
            }
        }
    }

    @Deprecated("Deprecated after v-1.1.99 : Use {@link #searchAndSortByCategoryCount}")
    fun getLiveTvByCategoryDateSortedCount(category_id: String, onDbOperation: (Long) -> Unit) {
        scope.launch {
            // The raw-query methods need the DAO to be the LiveChannelDaoImpl type, because its
            // database feeds CoroutinesRoom.execute. Any other type makes this cast throw inside
            // the coroutine, and the callback is then not run.
            val liveTvDao = psDatabase.liveChannelDao() as LiveChannelDaoImpl
            val uid = connectionModel.uid
            // In this query category_id is the first placeholder and connectionId the second. The
            // bind order below follows that, unlike most other statements here, which bind uid
            // first.
            val statement = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) From LiveChannelModel WHERE category_id = ? AND connectionId = ?",
                2
            )
            if (category_id == null) {
                statement.bindNull(1)
            } else {
                statement.bindString(1, category_id)
            }
            statement.bindLong(2, uid)
            // The count is delivered as a Long. A category with no channels for this connection
            // gives a count of 0.
            val countResult = CoroutinesRoom.execute(
                liveTvDao.database,
                false,
                DBUtil.createCancellationSignal(),
                LiveChannelCountCallable(liveTvDao, statement)
            )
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
            // The three placeholders are connectionId, stream_id and the hidden flag, bound 1 to 3
            // below.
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
            // Binding 1 hides hidden channels. A stream that exists but is hidden then yields no
            // row, and the nullable callback type lets that outcome reach the caller.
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

    /**
     * This is the same query as getLiveTvByStreamId, but runBlocking holds the calling thread
     * until the read is done. Calling it on the main thread therefore blocks the UI for the query
     * time.
     */
    @Throws(InterruptedException::class)
    fun getLiveTvByStreamIdScopeOff(
        streamId: String,
        isExcludeHidden: Boolean,
        onDbOperation: (LiveChannelModel?) -> Unit
    ) {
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
            // The result still goes through launchOnMain here, whereas getRecentlyAddedScopeOff
            // invokes its callback directly.
            launchOnMain {
                onDbOperation(liveChannelModel)
            }
        }
    }

    fun getRandom(limit: Int, isCatchup: Boolean, onDbOperation: (List<LiveChannelModel>) -> Unit) {
        scope.launch {
            val liveTvDao = psDatabase.liveChannelDao() as LiveChannelDaoImpl
            val uid = connectionModel.uid
            // ORDER BY RANDOM() reshuffles on each call, so two calls with the same limit can
            // return different channels. With isCatchup bound 1, only tv_archive '1' rows qualify.
            // With 0, both '1' and '0' qualify, and rows holding any other value are left out in
            // both cases.
            val statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM LiveChannelModel WHERE connectionId = ? AND (CASE WHEN (?) THEN tv_archive = '1' ELSE tv_archive = '1' OR tv_archive = '0' END) ORDER BY RANDOM() LIMIT ?",
                3
            )
            statement.bindLong(1, uid)
            // The boolean flags become 1L or 0L, because the CASE tests the bound value as a
            // number.
            statement.bindLong(2, if (isCatchup) 1L else 0L)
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
            // The four placeholders are bound in SQL order: connection, catch-up flag, hidden
            // flag, limit. Reordering the query text without reordering these binds would shift
            // every filter.
            statement.bindLong(1, uid)
            statement.bindLong(2, if (isCatchup) 1L else 0L)
            statement.bindLong(3, if (isExcludeHidden) 1L else 0L)
            statement.bindLong(4, limit.toLong())
            // Results are newest first by added, after the name, archive and hidden filters have
            // cut the set down.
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

    fun getRecentlyAddedEPG(limit: Int, isExcludeHidden: Boolean, onDbOperation: (List<LiveChannelWithEpgModel>?)-> Unit){
        scope.launch {
            // The DAO takes the arguments as connection, hidden flag, then limit, which is not the
            // order of this method's parameters. The callback type allows a null list.
            val data = psDatabase.liveChannelDao().getRecentlyAddedEPG(connectionModel.uid, isExcludeHidden, limit)
            launchOnMain {
                onDbOperation.invoke(data)
            }
        }
        return
    }

    fun getRecentlyAddedEPGDesc(limit: Int, isExcludeHidden: Boolean, onDbOperation: (List<LiveChannelWithEpgDescModel>?)-> Unit){
        scope.launch {
            // This mirrors getRecentlyAddedEPG but returns the description-carrying EPG model.
            val data = psDatabase.liveChannelDao().getRecentlyAddedEPGDesc(connectionModel.uid, isExcludeHidden, limit)
            launchOnMain {
                onDbOperation.invoke(data)
            }
        }
        return
    }

    // Runs the query blocking the calling thread instead of launching on the builder's scope.
    @Throws(InterruptedException::class)
    fun getRecentlyAddedScopeOff(
        limit: Int, isExcludeHidden: Boolean,
        isScopeOff: Boolean, onDbOperation: (List<LiveChannelModel>?) -> Unit
    ) {
        runBlocking {
            // isScopeOff is forwarded as the third DAO argument, after isExcludeHidden and before
            // limit.
            val data = psDatabase.liveChannelDao().getRecentlyAdded(connectionModel.uid, isExcludeHidden, isScopeOff, limit)
            // The callback runs inside runBlocking on the calling thread, before this method
            // returns, not on the main thread.
            onDbOperation.invoke(data)
        }
    }

    /**
     * Deprecated after v-1.1.99
     * Use {@link #searchAndSortCountCatchup}
     */
    @Deprecated(message = "Deprecated after v-1.1.99 : Use {@link #searchAndSortCountCatchup}")
    fun getTotalCatchupChannels(onDbOperation: (Long) -> Unit) {
        scope.launch {
            // The catch-up count covers every category of this connection.
            val countTv = psDatabase.liveChannelDao().getTotalCatchupTV(connectionModel.uid)
            launchOnMain {
                onDbOperation.invoke(countTv)
            }
        }
        return
    }

    /**
     * Deprecated after v-1.1.99
     * Use {@link #searchAndSortCategoryCatchup}: category listing with total count of channels in 'channel_count_per_group' field
     */
    @Deprecated(message = "Deprecated after v-1.1.99 : Use {@link #searchAndSortCategoryCatchup} - category listing with total count of channels in 'channel_count_per_group' field")
    fun getTotalCatchupChannelsForCategory(category_id: String, onDbOperation: (Long) -> Unit) {
        scope.launch {
            // The DAO takes the connection first and the category second, which is the reverse of
            // this method's single visible parameter.
            val countTv = psDatabase.liveChannelDao().getTotalCatchupTVForCat(connectionModel.uid, category_id)
            launchOnMain {
                onDbOperation.invoke(countTv)
            }
        }
        return
    }

    fun getTotalEPGChannels(onDbOperation: (Long) -> Unit) {
        scope.launch {
            // The count comes from the DAO for the current connection only.
            val countTv = psDatabase.liveChannelDao().getTotalEpgTV(connectionModel.uid)
            launchOnMain {
                onDbOperation.invoke(countTv)
            }
        }
        return
    }

    fun getTotalEPGFavouriteChannels(onDbOperation: (Long) -> Unit) {
        scope.launch {
            val dao = psDatabase.liveChannelDao() as LiveChannelDaoImpl
            val uid = connectionModel.uid
            // A channel counts only if it is favourited and has an EPG channel id that is neither
            // '', the text 'null', nor SQL NULL.
            val query = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) From LiveChannelModel WHERE connectionId = ? AND favourite = '1' AND epg_channel_id != 'null' AND epg_channel_id != ''",
                1
            )
            query.bindLong(1, uid)
            // Each count query makes its own signal, so cancelling the scope stops only the read
            // still in flight.
            val signal: CancellationSignal = DBUtil.createCancellationSignal()
            val count: Long = CoroutinesRoom.execute(
                dao.database, false, signal, EpgFavouriteCountCallable(dao, query)
            )
            launchOnMain { onDbOperation(count) }
        }
    }

    @Deprecated("Deprecated after v-1.1.99 : Use {@link #searchAndSortByFavoriteCatchup} - removed pagination for favorite as it not required")
    fun getTotalFavouriteCatchupChannels(onDbOperation: (Long) -> Unit) {
        scope.launch {
            val dao = psDatabase.liveChannelDao() as LiveChannelDaoImpl
            val uid = connectionModel.uid
            // Favourites are counted only among archive-capable channels. tv_archive and favourite
            // are compared as the text '1'.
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
            // This counts favourites across all categories and both archive states.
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
            // This is the total with no search, hidden or archive filter. It can therefore be
            // larger than what searchAndSortCount reports with filters applied.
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
            // The category filter and GROUP BY category_id together yield at most one row. An
            // empty list means the category has no visible channel with EPG data, and one row
            // means it has at least one.
            val query = RoomSQLiteQuery.acquire(
                "SELECT * From LiveChannelModel WHERE connectionId = ? AND category_id = ? AND epg_channel_id != 'null' AND epg_channel_id != '' AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) GROUP BY category_id",
                3
            )
            query.bindLong(1, uid)
            query.bindString(2, categoryId)
            // The hidden filter flag is bound as 1 / 0
            query.bindLong(3, if (isExcludeHidden) 1L else 0L)
            val signal: CancellationSignal = DBUtil.createCancellationSignal()
            // Only the size of the list is meaningful for the check; the single row's other
            // columns come from an arbitrary matching channel.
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
            // Passing true for inTransaction runs the reset callable inside a Room transaction.
            // The reset lands as one unit before the callback is posted.
            CoroutinesRoom.execute(dao.database, true, ResetFavouriteCallable(dao, false, uid))
            launchOnMain { onDbOperation.invoke() }
        }
    }

    // Runs live channel, count and EPG lookups in coroutines and passes the results to a callback on the main thread.
    fun searchAndSort(
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        isCatchup: Boolean,
        limit: Int,
        onDbOperation: (List<LiveChannelModel>) -> Unit
    ) {
        scope.launch {
            // The search text is wrapped for a substring match, so "news" becomes "%news%". Any %
            // or _ typed by the user also acts as a LIKE wildcard.
            val query = psDatabase.liveChannelDao().getChannelsWithLimit(
                connectionId = connectionModel.uid,
                searchQuery = "%$searchQuery%",
                isExcludeHidden = isExcludeHidden,
                sortOption = sortOption.name,
                isCatchup = isCatchup,
                limit = limit
            )
            launchOnMain {
                onDbOperation.invoke(query)
            }
        }
    }

    fun searchAndSortByCategory(
        categoryId: String,
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        isCatchup: Boolean,
        onDbOperation: (List<LiveChannelModel>) -> Unit
    ) {
        scope.launch {
            // Unlike searchAndSort, this passes no limit, so the whole matching category is
            // returned.
            val query = psDatabase.liveChannelDao().getCategoryChannelsByArchive(
                connectionId = connectionModel.uid,
                searchQuery = "%$searchQuery%",
                categoryId = categoryId,
                isExcludeHidden = isExcludeHidden,
                sortOption = sortOption.name,
                isCatchup = isCatchup
            )
            launchOnMain {
                onDbOperation.invoke(query)
            }
        }
    }

    fun searchAndSortByCategoryCount(
        categoryId: String,
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        isCatchup: Boolean,
        onDbOperation: (Long) -> Unit
    ) {
        scope.launch {
            // The sort name is passed even though the result is only a count, so the DAO receives
            // the same arguments as the list query.
            val query = psDatabase.liveChannelDao().countCategoryChannels(
                connectionId = connectionModel.uid,
                searchQuery = "%$searchQuery%",
                categoryId = categoryId,
                isExcludeHidden = isExcludeHidden,
                sortOption = sortOption.name,
                isCatchup = isCatchup
            )
            launchOnMain {
                onDbOperation.invoke(query)
            }
        }
    }

    fun searchAndSortByCategoryEPG(
        categoryId: String,
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        onDbOperation: (List<LiveChannelWithEpgModel>) -> Unit
    ) {
        scope.launch {
            // The call uses the same DAO method and arguments as
            // searchAndSortByCategoryEPGDayWise, so the two methods return the same data.
            val query = psDatabase.liveChannelDao().getCategoryEpgChannelsWithAgeSort(
                connectionId = connectionModel.uid,
                searchQuery = "%$searchQuery%",
                categoryId = categoryId,
                sortOption = sortOption.name,
                isExcludeHidden = isExcludeHidden
            )
            launchOnMain {
                onDbOperation.invoke(query)
            }
        }
    }

    fun searchAndSortByCategoryEPGDayWise(
        categoryId: String,
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        onDbOperation: (List<LiveChannelWithEpgModel>) -> Unit
    ) {
        scope.launch {
            // Despite the name, nothing here narrows by day; it is the same
            // getCategoryEpgChannelsWithAgeSort call.
            val query = psDatabase.liveChannelDao().getCategoryEpgChannelsWithAgeSort(
                connectionId = connectionModel.uid,
                searchQuery = "%$searchQuery%",
                categoryId = categoryId,
                sortOption = sortOption.name,
                isExcludeHidden = isExcludeHidden
            )
            launchOnMain {
                onDbOperation.invoke(query)
            }
        }
    }

    // Search-and-sort queries over live channels by category, favourites and EPG data.
    // Each query runs in the builder's scope and its result is handed to the callback
    // on the main thread.
    fun searchAndSortByCategoryPage(
        categoryId: String,
        pageSize: Int,
        pageIndex: Int,
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        isCatchup: Boolean,
        onDbOperation: (List<LiveChannelModel>) -> Unit
    ) {
        scope.launch {
            // pageSize and pageIndex are passed straight through as pageLimit and pageIndex. How
            // the index maps to an offset is set by getCategoryChannelsPaged.
            val channels = psDatabase.liveChannelDao().getCategoryChannelsPaged(
                connectionModel.uid,
                searchQuery = "%$searchQuery%",
                categoryId = categoryId,
                pageLimit = pageSize,
                pageIndex = pageIndex,
                isExcludeHidden = isExcludeHidden,
                sortType = sortOption.name,
                isCatchup = isCatchup
            )
            launchOnMain { onDbOperation(channels) }
        }
    }

    fun searchAndSortByCategoryEPGDesc(
        categoryId: String, searchQuery: String, sortOption: PSSortOption,
        isExcludeHidden: Boolean, onDbOperation: (List<LiveChannelWithEpgDescModel>) -> Unit
    ) {
        scope.launch {
            // This is the description-model variant of the category EPG list, with the sort passed
            // as sortType.
            val channels = psDatabase.liveChannelDao().getCategoryEpgChannels(
                connectionModel.uid,
                searchQuery = "%$searchQuery%",
                categoryId = categoryId,
                sortType = sortOption.name,
                isExcludeHidden = isExcludeHidden
            )
            launchOnMain { onDbOperation(channels) }
        }
    }

    fun searchAndSortByFavorite(
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        isCatchup: Boolean,
        onDbOperation: (List<LiveChannelModel>) -> Unit
    ) {
        scope.launch {
            // The favourite list has no limit or page, so every matching favourite of this
            // connection is returned.
            val channels = psDatabase.liveChannelDao().getFavouriteChannelsWithAgeSort(
                connectionModel.uid,
                searchQuery = "%$searchQuery%",
                isExcludeHidden = isExcludeHidden,
                sortType = sortOption.name,
                isCatchup = isCatchup
            )
            launchOnMain { onDbOperation(channels) }
        }
    }

    /**
     * With the defaults, the search becomes "%%", the sort is DEFAULT and no hidden or archive
     * filter applies. A bare call with only the callback therefore counts favourites broadly.
     */
    fun searchAndSortByFavoriteCount(
        searchQuery: String = "",
        sortOption: PSSortOption = PSSortOption.DEFAULT,
        isExcludeHidden: Boolean = false,
        isCatchup: Boolean = false,
        onDbOperation: (Long) -> Unit
    ) {
        scope.launch {
            val count = psDatabase.liveChannelDao().countFavouriteChannels(
                connectionModel.uid,
                searchQuery = "%$searchQuery%",
                isExcludeHidden = isExcludeHidden,
                sortType = sortOption.name,
                isCatchup = isCatchup
            )
            launchOnMain { onDbOperation(count) }
        }

    }

    fun searchAndSortByFavoriteEPG(
        searchQuery: String, sortOption: PSSortOption,
        isExcludeHidden: Boolean, onDbOperation: (List<LiveChannelWithEpgModel>) -> Unit
    ) {
        scope.launch {
            // Favourite channels are returned with their EPG model, filtered by the wrapped search
            // text.
            val channels = psDatabase.liveChannelDao().getFavouriteEpgChannels(
                connectionModel.uid,
                searchQuery = "%$searchQuery%",
                sortType = sortOption.name,
                isExcludeHidden = isExcludeHidden
            )
            launchOnMain { onDbOperation(channels) }
        }
    }

    fun searchCategoryChannelEPGAllChannels(
        categoryId: String,
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        onDbOperation: (List<LiveChannelWithEpgModel>) -> Unit
    ) {
        scope.launch {
            // If the query throws, the coroutine fails and onDbOperation is never called. The search text is wrapped in %
            // for a substring LIKE match, so an empty query becomes "%%" and matches any non-null
            // value. sortOption is passed by its enum constant name, so renaming a constant
            // changes what the query receives.
            val result = psDatabase.liveChannelDao().getCategoryChannels(
                connectionModel.uid,
                "%${searchQuery}%",
                categoryId,
                sortOption.name,
                isExcludeHidden
            )

            launchOnMain { onDbOperation(result) }
        }
    }

    fun searchAndSortCategory(
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        isCatchup: Boolean,
        onDbOperation: (List<LiveChannelModel>) -> Unit
    ) {
        scope.launch {
            // The list holds category rows with channel counts, not individual channels. The
            // search text and flags are passed in the DAO's own argument order.
            val result = psDatabase.liveChannelDao().getCategoriesWithChannelCount(
                connectionModel.uid,
                "%${searchQuery}%",
                isExcludeHidden,
                sortOption.name,
                isCatchup
            )

            launchOnMain { onDbOperation(result) }
        }
    }

    fun searchAndSortByFavoriteEPGDesc(
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        onDbOperation: (List<LiveChannelWithEpgDescModel>) -> Unit
    ) {
        scope.launch {
            // The DAO method name differs from the one used for the non-description favourite EPG
            // list, though both take the same four arguments.
            val result = psDatabase.liveChannelDao().getFavouriteEpgChannelsWithAgeSort(
                connectionModel.uid,
                "%${searchQuery}%",
                sortOption.name,
                isExcludeHidden
            )

            launchOnMain { onDbOperation(result) }
        }
    }

    fun searchAndSortPage(
        pageSize: Int,
        pageIndex: Int,
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        isCatchup: Boolean,
        onDbOperation: (List<LiveChannelModel>) -> Unit
    ) {
        scope.launch {
            // The arguments are positional, with page size before page index, then the hidden
            // flag, sort name and catch-up flag. Swapping the two Ints would page wrongly without
            // a compile error.
            val result = psDatabase.liveChannelDao().getChannelsPaged(
                connectionModel.uid,
                "%${searchQuery}%",
                pageSize,
                pageIndex,
                isExcludeHidden,
                sortOption.name,
                isCatchup
            )

            launchOnMain { onDbOperation(result) }
        }
    }

    fun searchAndSortCount(
        searchQuery: String = "",
        isExcludeHidden: Boolean = false,
        isCatchup: Boolean = false,
        onDbOperation: (Long) -> Unit
    ) {
        scope.launch {
            // No sort option is taken, since a count does not depend on order. A bare call counts
            // every channel of the connection that matches "%%".
            val result = psDatabase.liveChannelDao().countChannels(
                connectionModel.uid,
                "%${searchQuery}%",
                isExcludeHidden,
                isCatchup
            )

            launchOnMain { onDbOperation(result) }
        }
    }

    // Runs live TV database work on the builder's scope and reports back to the callbacks on the main thread.
    fun searchCategoryChannelEPGFavouriteChannels(
        searchQuery: String,
        sortOption: PSSortOption,
        isExcludeHidden: Boolean,
        onDbOperation: (List<LiveChannelWithEpgModel>) -> Unit,
    ) {
        scope.launch {
            // The favourite list and the EPG model come from one DAO call, filtered by search and
            // hidden state.
            val liveStreams = psDatabase.liveChannelDao().getFavouriteChannels(
                connectionModel.uid,
                "%$searchQuery%",
                sortOption.name,
                isExcludeHidden
            )
            launchOnMain {
                onDbOperation.invoke(liveStreams)
            }
        }
    }

    fun setListFavouriteLiveChannel(
        streamIds: List<String>,
        onDbOperation: () -> Unit,
    ) {
        scope.launch {
            // The flag is always true here, so this method can only mark stream ids as favourites,
            // never clear them. An empty list leaves the data unchanged as far as this call goes.
            psDatabase.liveChannelDao().setListFavourite(connectionModel.uid, streamIds, true)
            launchOnMain {
                onDbOperation.invoke()
            }
        }
    }

    fun updateFavourite(
        streamId: String,
        isFavourite: Boolean,
        names: String,
        onDbOperation: () -> Unit,
    ) {
        scope.launch {
            // names is forwarded as given along with the favourite flag, for the single stream in
            // this connection.
            psDatabase.liveChannelDao().setFavourite(connectionModel.uid, streamId, isFavourite, names)
            launchOnMain {
                onDbOperation.invoke()
            }
        }
    }

    fun updateHidden(
        categoryId: String,
        isHidden: Boolean,
        onDbOperation: () -> Unit,
    ) {
        scope.launch {
            // The category row is updated first and its channels second, as two separate calls
            // with no shared transaction here. If the second call throws, the category keeps its
            // new state and the callback does not run.
            psDatabase.categoryDao().setCategoryHidden(connectionModel.uid, categoryId, isHidden, PSStreamType.LIVE)
            psDatabase.liveChannelDao().setChannelHidden(connectionModel.uid, isHidden, categoryId)
            launchOnMain {
                onDbOperation.invoke()
            }
        }
    }


    fun updateParentalControl(
        categoryId: String,
        isParentalControlOn: Boolean,
        onDbOperation: () -> Unit,
    ) {
        scope.launch {
            // Parental state follows the same order as hidden state: first the LIVE category, then
            // every channel in it for this connection.
            psDatabase.categoryDao().setCategoryParental(connectionModel.uid, categoryId, isParentalControlOn, PSStreamType.LIVE)
            psDatabase.liveChannelDao().setChannelParental(connectionModel.uid, isParentalControlOn, categoryId)
            launchOnMain {
                onDbOperation.invoke()
            }
        }
    }
}
