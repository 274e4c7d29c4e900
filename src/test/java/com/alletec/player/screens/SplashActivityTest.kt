/*
 * Drives the splash screen through the shared test environment. A first start must load the remote
 * config and move on to onboarding. A failed config load must show a dialog whose positive button
 * retries. The config values checked are the ones the environment's server hands out.
 */
package com.alletec.player.screens

import android.app.AlertDialog
import com.alletec.player.activities.OnBoardingActivity
import com.alletec.player.activities.SplashActivity
import com.example.purpleiptv.R
import io.nn.neun.AppData
import io.nn.neun.SdkSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val env = AppTestEnvironment()

    @After
    fun tearDown() = env.close()

    @Test
    fun firstStartLoadsTheConfigAndOpensOnboarding() {
        env.launch(SplashActivity::class.java)

        env.awaitStarted(OnBoardingActivity::class.java)
        assertEquals("Xstream", AppData.config.app_mode)
        assertEquals("${env.url}/privacy", AppData.config.web_privacy_policy)
    }

    @Test
    fun aConfigLoadFailureOffersRetry() {
        // Points at a path the test expects to fail, so the splash's load errors out and it falls
        // back to the retry dialog.
        SdkSettings.configUrl = "${env.url}/no-config-here"
        val splash = env.launch(SplashActivity::class.java)

        var dialog: AlertDialog? = null
        env.await("the retry dialog") {
            dialog = ShadowAlertDialog.getLatestAlertDialog()
            dialog?.isShowing == true
        }
        val retry = dialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(splash.getString(R.string.retry), retry.text.toString())

        // Set back before the click, so the retry reaches the working config and onboarding opens.
        SdkSettings.configUrl = "${env.url}/config"
        retry.performClick()
        assertNotNull(env.awaitStarted(OnBoardingActivity::class.java))
    }
}
