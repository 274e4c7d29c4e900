/*
 * Each method forwards one call to the history DAO and then reports through launchOnMain. Reads
 * add this builder's connection uid, while writes address rows by uid alone or take the model as
 * given. A failing DAO call ends the coroutine before the callback runs.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Watch history of the connection given at construction. Work runs on scope and the callbacks run
 * on the main thread after the database step returns.
 */
class HistoryDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel
) {

    /**
     * The latest history row of the stream in this connection; null when there is none.
     */
    fun getHistoryByStreamId(streamId: String, onDbOperation: (HistoryModel?) -> Unit) {
        scope.launch {
            val history = psDatabase.historyDao().getHistoryByStreamId(connectionModel.uid, streamId)
            launchOnMain { onDbOperation(history) }
        }
    }

    /**
     * The model is passed on as given; unlike the category and EPG inserts, connectionModel.uid is
     * not assigned to it here.
     */
    fun insert(history: HistoryModel, onDbOperation: () -> Unit) {
        scope.launch {
            psDatabase.historyDao().insert(history)
            launchOnMain { onDbOperation() }
        }
    }

    /**
     * uid picks the history row, and the timestamp is passed as a string in whatever form the
     * caller uses.
     */
    fun updateLiveTvHistory(uid: Long, watchTimestamp: String, onDbOperation: () -> Unit) {
        scope.launch {
            psDatabase.historyDao().updateLiveTvHistory(uid, watchTimestamp)
            launchOnMain { onDbOperation() }
        }
    }

    /**
     * historyId is the uid of the row to update. streamValue (the stream_id of a movie, the
     * series_id otherwise) names the same row and is not needed to find it.
     */
    fun updateMovieSeriesHistory(
        historyId: Long,
        currentLength: String,
        lastWatchAt: String,
        streamValue: String,
        onDbOperation: () -> Unit
    ) {
        scope.launch {
            psDatabase.historyDao().updateMovieSeriesHistory(historyId, currentLength, lastWatchAt)
            launchOnMain { onDbOperation() }
        }
    }
}
