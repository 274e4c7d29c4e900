/*
 * Counts the rows of the live channel, VOD or series table whose connectionId equals the current
 * connection's uid, taken from request.psData.info. Each branch binds that uid into a
 * one-parameter COUNT query and runs it through CoroutinesRoom.execute with a matching count
 * callable and a cancellation signal. The count is then handed, with onResult, to
 * DataAvailableNotifier through launchOnMain. CountStreamsCoroutine wraps countStreams as a
 * suspend block that can be launched in a CoroutineScope.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.StatementFactory
import com.dorvobex.purplesdk.sdknums.PSStreamType
import io.nn.neun.LiveChannelCountCallable
import io.nn.neun.LiveChannelDaoImpl
import io.nn.neun.SeriesCountCallable
import io.nn.neun.SeriesDaoImpl
import io.nn.neun.VodCountCallable
import io.nn.neun.VodDaoImpl
import io.nn.neun.DBUtil
import kotlin.Function1
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import kotlinx.coroutines.CoroutineScope

suspend fun countStreams(psStreamType: PSStreamType, request: PSDbRequest, onResult: Function1<Boolean, Unit>) {
    // Starts at 0, so a stream type that the else branch takes still reaches the notifier, with a
    // count of 0.
    var size = 0L
    when (psStreamType) {
        PSStreamType.LIVE -> {
            val liveDao = request.psDatabase.liveChannelDao() as LiveChannelDaoImpl
            val uid = request.psData.info.uid
            // The live query is built through StatementFactory, while the VOD and series branches
            // acquire a RoomSQLiteQuery and bind the uid themselves.
            val query = StatementFactory.create(
                liveDao, "SELECT COUNT(uid) From LiveChannelModel where connectionId = ?", 1, 1, uid
            )
            // The signal is passed so Room can cancel the running query if the coroutine is
            // cancelled.
            val signal = DBUtil.createCancellationSignal()
            // The second argument, false, runs the callable outside a transaction; the COUNT
            // result is read as a Number and widened to Long.
            size = (CoroutinesRoom.execute(liveDao.database, false, signal, LiveChannelCountCallable(liveDao, query)) as Number).toLong()
        }

        PSStreamType.VOD -> {
            val vodDao = request.psDatabase.vodDao() as VodDaoImpl
            val uid = request.psData.info.uid
            val query = RoomSQLiteQuery.acquire("SELECT COUNT(uid) From VodModel where connectionId = ?", 1)
            // Room bind positions start at 1, so this fills the single placeholder in the query.
            query.bindLong(1, uid)
            val signal = DBUtil.createCancellationSignal()
            size = (CoroutinesRoom.execute(vodDao.database, false, signal, VodCountCallable(vodDao, query)) as Number).toLong()
        }

        PSStreamType.SERIES -> {
            val seriesDao = request.psDatabase.seriesDao() as SeriesDaoImpl
            val uid = request.psData.info.uid
            val query = RoomSQLiteQuery.acquire("SELECT COUNT(uid) From SeriesModel where connectionId = ?", 1)
            query.bindLong(1, uid)
            val signal = DBUtil.createCancellationSignal()
            size = (CoroutinesRoom.execute(seriesDao.database, false, signal, SeriesCountCallable(seriesDao, query)) as Number).toLong()
        }

        else -> {}
    }
    // Runs after every branch, including the else case, so the notifier gets a count once per
    // call.
    launchOnMain(DataAvailableNotifier(onResult, size, null))
}

/** The block PSDbRequest.isDataAvailable launches: counts the streams of psStreamType. */
fun CountStreamsCoroutine(
    psStreamType: PSStreamType,
    request: PSDbRequest,
    onResult: (Boolean) -> Unit
): suspend CoroutineScope.() -> Unit = { countStreams(psStreamType, request, onResult) }
