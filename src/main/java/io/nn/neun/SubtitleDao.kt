/*
 * Room access contract for stored subtitles. It has two blocking lookups keyed on six values, plus
 * a suspending lookup by content and a suspending insert for coroutine callers.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.entity_models.SubtitleModel

/** Downloaded subtitles (SubtitleModel), implemented by SubtitleDaoImpl. */
interface SubtitleDao {
    /** Blocking: the stored subtitles matching all six keys. */
    fun getSubtitle(connectionId: Long, contentId: String?, imdbId: String?, subtitleId: String?, languageName: String?, subFileName: String?): List<SubtitleModel>

    /** Blocking: whether a subtitle matching all six keys is stored. */
    fun exists(connectionId: Long, contentId: String?, imdbId: String?, subtitleId: String?, languageName: String?, subFileName: String?): Boolean

    /**
     * Suspending: every subtitle stored for one content of the connection, whatever its language
     * or file name.
     */
    suspend fun getSubtitleByStreamId(connectionId: Long, contentId: String?): List<SubtitleModel>

    /** Stores a downloaded subtitle (a new row). */
    suspend fun insert(model: SubtitleModel)
}
