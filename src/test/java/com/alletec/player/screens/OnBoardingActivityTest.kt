/*
 * Walks the whole onboarding flow in a single test. At each page it waits until that page is
 * shown, acts on it, and checks the preference the action wrote. It ends with the activity's
 * result and a second launch. The default locale is captured when the test class is built and put
 * back in tearDown, so that the language picked here does not carry into other tests.
 */
package com.alletec.player.screens

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.AppSettings
import com.alletec.player.activities.OnBoardingActivity
import com.example.purpleiptv.R
import io.nn.neun.AppPreferences
import io.nn.neun.PrefKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class OnBoardingActivityTest {
    private val env = AppTestEnvironment()
    private val locale = Locale.getDefault()

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        env.close()
    }

    /**
     * isShown is true only when the view and all its ancestors are visible and attached to a
     * window.
     */
    private fun Activity.shows(id: Int) = findViewById<View>(id).isShown

    @Test
    fun walksDeviceTypeLanguageAndConsent() {
        // With consent enabled, the privacy page is part of the flow the test walks through.
        AppSettings.consentEnabled = true
        val onboarding = env.launch(OnBoardingActivity::class.java)

        env.await("the device type page") { onboarding.shows(R.id.device_type_layout) }
        env.click(onboarding, R.id.ll_tv)
        assertEquals("TV", AppPreferences.getString(PrefKey.KEY_DEVICE_TYPE))

        env.await("the language page") { onboarding.shows(R.id.language_layout) }
        val languages = onboarding.findViewById<RecyclerView>(R.id.recycler_languages)
        // The rows of the language list are bound after layout, so the test waits until row 1 has
        // a holder before tapping it.
        env.await("the languages") { languages.findViewHolderForAdapterPosition(1) != null }
        languages.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.txt_language).performClick()
        assertEquals("fr", AppPreferences.getString(PrefKey.KEY_CURRENT_LANGUAGE_CODE))

        env.await("the consent page") { onboarding.shows(R.id.privacy_layout) }
        // Tapping the page indicator without accepting must not leave the consent page; the idle
        // gives any page change time to happen before the check.
        env.click(onboarding, R.id.page_indicator)
        env.idle(2000)
        assertTrue("consent is needed to go on", onboarding.shows(R.id.privacy_layout))
        env.click(onboarding, R.id.btnAccept)
        // The default given here is true, so false can only come from a stored value.
        assertFalse(AppPreferences.getBoolean(PrefKey.KEY_USER_FIRST_TIME, true))

        env.await("the finish page") { onboarding.shows(R.id.finish_button) }
        assertTrue(AppPreferences.getBoolean(PrefKey.KEY_USER_SELECT_DEFAULT_LANGUAGE))
        env.click(onboarding, R.id.finish_button)
        // Finishing reports RESULT_OK to whoever started onboarding.
        assertEquals(Activity.RESULT_OK, shadowOf(onboarding).resultCode)
        assertTrue(onboarding.isFinishing)

        // Onboarding built again (a rotation) keeps the language picked.
        env.launch(OnBoardingActivity::class.java)
        assertEquals("fr", AppPreferences.getString(PrefKey.KEY_CURRENT_LANGUAGE_CODE))
    }
}
