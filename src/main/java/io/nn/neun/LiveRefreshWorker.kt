/*
 * Rebuilds the active connection's live-stream rows from an input stream. It reads the favourite,
 * parental and archive name sets first. It then clears the connection's live channels in a
 * transaction and imports the streams with those sets. Finally it stores the imported count as a
 * refresh record and calls the callback on the main thread.
 */
package io.nn.neun

import androidx.room.CoroutinesRoom
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkmodels.entity_models.RefreshDataModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import java.io.InputStream

class LiveRefreshWorker(
    private val session: AppSession,
    private val localizedStream: InputStream,
    private val callback: ErrorCallback,
) {
    suspend fun refresh() {
        // Gather the stored names used to flag the refreshed live streams
        val channelFavouriteIds =
            session.database.favouriteDao().streamFavouritesNames(session.connectionManager.activeConnection.uid)
        val channelParentalIds =
            session.streamFilters.getParentalControlNames(session.connectionManager.activeConnection.uid, PSStreamType.LIVE)
        val categoryFavouriteIds =
            session.streamFilters.getArchiveNames(session.connectionManager.activeConnection.uid, PSStreamType.LIVE)
        val categoryParentalIds = session.streamFilters.getLiveArchiveNames(session.connectionManager.activeConnection.uid)

        val channelDao = session.database.liveChannelDao() as LiveChannelDaoImpl
        // The clear runs in a transaction. Nothing here catches exceptions, so a failure in the
        // clear, the import or the insert reaches the caller and no callback is made.
        CoroutinesRoom.execute(
            channelDao.database,
            true,
            LiveStreamClearCallable(channelDao, session.connectionManager.activeConnection.uid),
        )

        // Import the streams from the input and get how many were stored
        val count = StreamSyncer.importStreams(
            session.database,
            localizedStream,
            session.connectionManager.activeConnection.uid,
            channelFavouriteIds,
            channelParentalIds,
            categoryFavouriteIds,
            categoryParentalIds
        )

        // Record the stream count for this connection
        val refreshModel = RefreshDataModel()
        refreshModel.connectionId = session.connectionManager.activeConnection.uid
        refreshModel.streamType = PSStreamType.LIVE
        refreshModel.count = count
        session.database.refreshDataDao().insert(refreshModel)

        launchOnMain {
            // A null message means success, matching the failure text that VodRefreshWorker sends
            // instead.
            callback.onError(null)
        }
    }
}
