package com.alletec.player.activities

import android.view.View
import androidx.lifecycle.lifecycleScope
import io.nn.neun.ActivityPlayerBinding
import io.nn.neun.BaseActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlayerActivity : BaseActivity() {
    private lateinit var binding: ActivityPlayerBinding

    // hides the brightness gesture overlay after the given delay
    fun hideBrightnessGestureLayout(delayTimeMillis: Long) {
        // lifecycleScope cancels the pending delay on destroy. Each call starts its own coroutine
        // and earlier ones keep running, so an older call can hide the overlay first.
        lifecycleScope.launch {
            delay(delayTimeMillis)
            binding.brightnessGestureLayout.visibility = View.GONE
        }
    }

    // hides the volume gesture overlay after the given delay
    fun hideVolumeGestureLayout(delayTimeMillis: Long) {
        lifecycleScope.launch {
            delay(delayTimeMillis)
            binding.volumeGestureLayout.visibility = View.GONE
        }
    }
}
