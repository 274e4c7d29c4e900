/*
 * Coroutine body that waits the given delay and then hides the brightness overlay; if the
 * coroutine is cancelled during the delay, the overlay stays shown.
 */
package com.alletec.player.activities

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class HideBrightnessGestureCoroutine(
    private val delayTimeMillis: Long,
    private val activity: ChannelDetailActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(delayTimeMillis)
        activity.binding.brightnessLayout.visibility = View.GONE
    }
}
