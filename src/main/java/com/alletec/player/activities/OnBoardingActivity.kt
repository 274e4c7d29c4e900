package com.alletec.player.activities

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.example.purpleiptv.R
import com.alletec.player.utils.ActivityUtils
import io.nn.neun.ActivityOnBoardingBinding
import io.nn.neun.BaseActivity

class OnBoardingActivity : BaseActivity() {
    lateinit var binding: ActivityOnBoardingBinding
    var sdkVersion = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        ActivityUtils.applyWindowSettings(this);
        // Stays 0 until this line runs; onWindowFocusChanged compares against it, so the order
        // matters.
        sdkVersion = Build.VERSION.SDK_INT;

        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide the nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        val decorView = window.decorView

        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            // re-apply immersive mode when the system bars become visible again
            val flag =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION// Hide the nav bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            // The listener runs whenever system UI visibility changes; a cleared FULLSCREEN bit
            // means the status bar is showing again, so the full flag set is restored to hide it.
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                decorView.systemUiVisibility = flag
            }
        }

        binding = ActivityOnBoardingBinding.inflate(layoutInflater).also { setContentView(it.root) }

    }

    /**
     * The API check below reads the sdkVersion field rather than Build.VERSION.SDK_INT directly,
     * which lint cannot follow, hence the suppression.
     */
    @SuppressLint("NewApi")
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Check if the SDK version is greater than or equal to KitKat (API level 19)
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            // Check if the window focus has changed and the app is in focus
            if (hasFocus) {
                // Hide the system UI and navigation bar
                val uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

                window.decorView.systemUiVisibility = uiOptions

            }
        }
    }

    /**
     * Not calling super means pressing back never closes this screen.
     */
    override fun onBackPressed() {
        // back navigation is disabled on this screen
    }
}
