/*
 * SelectNextEpisodeAction splits its work: the title is set at once, and the playback step runs on
 * a later main-thread turn.
 */
package com.alletec.player.activities

import android.os.Handler
import android.os.Looper
import com.dorvobex.purplesdk.sdkmodels.Episodes

/**
 * Callbacks of the player's episode panel.
 */
object EpisodeClickHandler {
    /**
     * Runs once the history of the episode being left is saved: plays the picked episode, whose
     * URL and ids the panel has set by then (posted, so a save that answers at once waits for them).
     */
    class SelectNextEpisodeAction(private val activity: PlayerActivity, private val episode: Episodes) : () -> Unit {
        override fun invoke() {
            // Set before the post, so the title is already pending when logPlayback runs.
            PlayerActivity.setPendingTitleOf(activity, episode.title ?: "")
            Handler(Looper.getMainLooper()).post {
                // Cleared first, so logPlayback starts the new episode with the flag unset.
                activity.isHistorySeekDone = false
                activity.logPlayback()
            }
        }
    }
}
