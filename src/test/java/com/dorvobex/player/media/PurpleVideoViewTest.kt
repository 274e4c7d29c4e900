/*
 * Plays a URL through PurpleVideoView under Robolectric and records selected listener callbacks as
 * strings, so one list shows both the order and the values reported. The player decodes nothing,
 * so the test sets the duration itself. It then drives time by idling the main looper, first to
 * run the prepare path and then for five seconds of position updates.
 */
package com.dorvobex.player.media

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.IjkTimedText
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PurpleVideoViewTest {

    private val events = mutableListOf<String>()

    /**
     * Only prepared, total, playing, running time and completion are recorded; the rest are
     * ignored, and error and info return false.
     */
    private val listener = object : PurpleVideoView.PurpleListener {
        override fun RunningTime(time: Long) { events += "time $time" }
        override fun SeekbarProgress(progress: Int) {}
        override fun TotalTime(duration: Long) { events += "total $duration" }
        override fun onCompletion(mp: IMediaPlayer?) { events += "completion" }
        override fun onError(mp: IMediaPlayer?, what: Int, extra: Int) = false
        override fun onInfo(mp: IMediaPlayer?, what: Int, extra: Int) = false
        override fun onNext() {}
        override fun onBufferingUpdate(mp: IMediaPlayer?, percent: Int) {}
        override fun onExit(exit: Boolean) {}
        override fun onHideController() {}
        override fun onPausePlaying() {}
        override fun onPrepared(mp: IMediaPlayer?) { events += "prepared" }
        override fun onPlaying(vararg objects: Any?) { events += "playing" }
        override fun onPrevious() {}
        override fun onSeekComplete(mp: IMediaPlayer?) {}
        override fun onSwitchPlayer() {}
        override fun onTimedText(mp: IMediaPlayer?, text: IjkTimedText?) {}
        override fun onVideoSizeChanged(mp: IMediaPlayer?, width: Int, height: Int, sarNum: Int, sarDen: Int) {}
    }

    @Test
    fun playsTheUrlWithItsUserAgentAndReportsStartPositionAndCompletion() {
        val view = PurpleVideoView(RuntimeEnvironment.getApplication())
        view.setVideoPath("http://localhost/movie/7.mp4", "Test Agent/1.0", "HARDWARE_DECODER")
        view.setPlayerListener(listener)

        val player = view.mediaPLayer as IjkMediaPlayer
        assertEquals("http://localhost/movie/7.mp4", player.dataSource)
        // The user agent given with the path reaches the player as a request header.
        assertEquals("Test Agent/1.0", player.headers["User-Agent"])

        // The stand-in decodes nothing: the test gives it the media's length, then lets the clock run.
        player.setDuration(3_500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("prepared", "total 3500", "playing", "time 0"), events)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Ticks come every second starting from 0, so 3500 ms of media yields 1000, 2000 and 3000
        // before completion, and nothing after it.
        assertEquals(listOf("prepared", "total 3500", "playing", "time 0", "time 1000", "time 2000", "time 3000", "completion"), events)
        // Completion leaves the view not playing.
        assertEquals(false, view.isPlaying)
    }
}
