/*
 * Suspend methods of the watch-history DAO: a lookup by stream id, an insert, and two updates
 * keyed by the row uid.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel

/** Watch history (HistoryModel), implemented by HistoryDaoImpl. */
interface HistoryDao {
    /** The latest history row of a stream id in the connection, or null. */
    suspend fun getHistoryByStreamId(connectionId: Long, streamId: String?): HistoryModel?

    suspend fun insert(model: HistoryModel)

    /**
     * Changes only the last watch time and leaves current_length as it was.
     */
    suspend fun updateLiveTvHistory(uid: Long, lastWatchAt: String?)

    /**
     * Saves the playback position and the last watch time in one statement.
     */
    suspend fun updateMovieSeriesHistory(uid: Long, currentLength: String?, lastWatchAt: String?)
}
