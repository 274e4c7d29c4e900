/*
 * Wraps the subtitle DAO so that every query is scoped to the connection uid of the given
 * ConnectionInfoModel, with the stream id as content id. Two lookups run directly on the caller's
 * thread and return their result. The per-stream lookup instead runs inside the supplied scope and
 * passes its list to a callback.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.OpenSubtitleItem
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SubtitleModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SubtitleDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel
) {
    /**
     * The match key is the connection uid, the stream id and four fields copied from
     * openSubtitleItem. A nullable list comes back straight from the DAO call, with no background
     * dispatch here.
     */
    fun getSubtitle(streamId: String, openSubtitleItem: OpenSubtitleItem): List<SubtitleModel>? {
        return psDatabase.subtitleDao().getSubtitle(
            connectionId = connectionModel.uid,
            contentId = streamId,
            imdbId = openSubtitleItem.iDMovieImdb,
            subtitleId = openSubtitleItem.iDSubtitle,
            languageName = openSubtitleItem.languageName,
            subFileName = openSubtitleItem.subFileName
        )
    }


    // Loads the subtitles in the background and hands them over on the main thread.
    fun getSubtitleByStreamId(streamId: String, onDbOperation: (List<SubtitleModel>) -> Unit) {
        scope.launch {
            // Only connection uid and stream id filter this query, so every stored subtitle for
            // the stream is returned, whatever its language or file name.
            val result = psDatabase.subtitleDao().getSubtitleByStreamId(
                connectionId = connectionModel.uid,
                contentId = streamId
            )
            // The result is captured before switching, so the callback receives the already loaded
            // list and does no database work itself.
            launchOnMain {
                onDbOperation(result)
            }
        }
    }

    /**
     * Passes the same six values as getSubtitle but to the DAO's exists query. It runs
     * synchronously on the calling thread.
     */
    fun isSubtitleExist(streamId: String, openSubtitleItem: OpenSubtitleItem): Boolean {
        return psDatabase.subtitleDao().exists(
            connectionId = connectionModel.uid,
            contentId = streamId,
            imdbId = openSubtitleItem.iDMovieImdb,
            subtitleId = openSubtitleItem.iDSubtitle,
            languageName = openSubtitleItem.languageName,
            subFileName = openSubtitleItem.subFileName
        )
    }
}
