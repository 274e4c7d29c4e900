/*
 * Each action holds the PlayerActivity it belongs to and does one thing when invoked.
 */
package com.alletec.player.activities

/**
 * The answers of the player's resume dialog, shown when the stream has a saved position.
 */
object HistoryCallback {
    /** Resume: plays from the saved position. */
    class ReloadPlaybackAction(private val activity: PlayerActivity) : () -> Unit {
        override fun invoke() {
            // Hands startPlaybackOf the activity's saved history, from which the resume position
            // comes.
            PlayerActivity.startPlaybackOf(activity, activity.history)
        }
    }

    /** Start over: plays from the beginning; the saved row is updated as it goes. */
    class ClearPlaybackAction(private val activity: PlayerActivity) : () -> Unit {
        override fun invoke() {
            // Passing null history is how startPlaybackOf is told to begin at the start.
            PlayerActivity.startPlaybackOf(activity, null)
        }
    }

    /** Closing the dialog leaves the player. */
    class FinishActivityAction(private val activity: PlayerActivity) : () -> Unit {
        override fun invoke() {
            activity.finish()
        }
    }
}
