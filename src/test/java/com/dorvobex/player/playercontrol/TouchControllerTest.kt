/*
 * Feeds synthetic drags to a TouchController on a 1000 by 500 view and records what it asks the
 * callback to change. The callback gives fixed ranges and current values, so each expected result
 * follows from the drag's share of the view's height or width.
 */
package com.dorvobex.player.playercontrol

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TouchControllerTest {

    private val brightness = mutableListOf<Float>()
    private val volume = mutableListOf<Float>()
    private val seek = mutableListOf<String>()

    /**
     * Brightness spans 0 to 1 and starts at 0.5, volume spans 0 to 15 and starts at 5, and
     * progress spans 0 to 600000 ms and starts at 30000.
     */
    private val callback = object : IVideoTouchCallback {
        override fun getBrightnessInfo() = AdjustInfo(0f, 1f, 0.5f)
        override fun getVolumeInfo() = AdjustInfo(0f, 15f, 5f)
        override fun getProgressInfo() = ProgressInfo(0L, 600_000L, 30_000L)
        override fun changeBrightnessImpl(brightness: Float) { this@TouchControllerTest.brightness += brightness }
        override fun changeSystemVolumeImpl(volume: Float) { this@TouchControllerTest.volume += volume }
        override fun onSingleTap() {}
        override fun onDoubleTap() {}
        override fun onBeforeDropSeek() { seek += "before" }
        override fun onDroppingSeek(positionMs: Long, durationMs: Long) { seek += "$positionMs of $durationMs" }
        override fun onAfterDropSeek() { seek += "after" }
    }

    /**
     * A single move sits between down and up, 50 ms after the press, so each drag ends in one
     * step.
     */
    private fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, toX, toY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, toY, 0))
    }

    @Test
    fun verticalDragsChangeBrightnessOnTheLeftAndVolumeOnTheRightAndAHorizontalDragSeeks() {
        val view = View(RuntimeEnvironment.getApplication())
        // Lays the view out by hand because it is never attached to a window; without a size, the
        // drag fractions would have nothing to divide by.
        view.layout(0, 0, 1000, 500)
        TouchController(callback, view)

        // A quarter of the height up on the left half: brightness 0.5 + 0.25 of its 0..1 range.
        drag(view, 200f, 400f, 200f, 275f)
        // A fifth of the height down on the right half: volume 5 - 0.2 of its 0..15 range.
        drag(view, 800f, 200f, 800f, 300f)
        // Half the width to the right: 30 s + half of the two minutes a full-width drag spans.
        drag(view, 100f, 250f, 600f, 250f)

        assertEquals(listOf(0.75f), brightness)
        assertEquals(1, volume.size)
        assertEquals(2f, volume[0], 0.001f)
        // A seek drag brackets its one position report with before and after.
        assertEquals(listOf("before", "90000 of 600000", "after"), seek)
    }
}
