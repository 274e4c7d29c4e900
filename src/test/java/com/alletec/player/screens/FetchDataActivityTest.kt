/*
 * Runs the fetch screen after a login. It checks that the screen asks about the guide, movies and
 * series in that order, then opens the dashboard and finishes. It also checks that the live,
 * movie, series and guide tables are left non-empty.
 */
package com.alletec.player.screens

import android.app.AlertDialog
import android.content.Intent
import com.alletec.player.activities.DashboardActivity
import com.alletec.player.activities.FetchDataActivity
import com.alletec.player.models.FetchDataModel
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.example.purpleiptv.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class FetchDataActivityTest {
    private val env = AppTestEnvironment()

    @After
    fun tearDown() = env.close()

    /**
     * result starts at -1, so a count of 0 still ends the wait and then fails the > 0 check
     * instead of timing out. The query answers through its callback, so the value is polled.
     */
    private fun count(query: ((Long) -> Unit) -> Unit): Long {
        var result = -1L
        query { result = it }
        env.await("a count") { result >= 0 }
        return result
    }

    @Test
    fun fillsTheDatabaseAndOpensTheDashboard() {
        env.storeConnection("demo", "demo123", "Home")
        val model = FetchDataModel().apply {
            fromMain = true
            jumpToDashboard = true
            refreshAll = true
        }
        val fetch = env.launch<FetchDataActivity>(
            Intent(env.app, FetchDataActivity::class.java).putExtra("FETCH_DATA_MODEL", model)
        )

        val prompts = ArrayList<String>()
        var dashboard: Intent? = null
        env.await("the dashboard") {
            // Each pass records and accepts the latest dialog while it is showing. Once dismissed
            // it is not counted again, so each prompt appears in prompts once.
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            if (dialog != null && dialog.isShowing) {
                prompts += org.robolectric.Shadows.shadowOf(dialog).title.toString()
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            }
            dashboard = env.startedScreens().firstOrNull { it.component!!.className == DashboardActivity::class.java.name }
            dashboard != null
        }
        assertEquals(listOf(R.string.tv_guide, R.string.movies, R.string.series).map { fetch.getString(it) }, prompts)
        assertTrue(fetch.isFinishing)

        assertTrue(count { PurpleSDK.getDb().liveTv().searchAndSortCount(onDbOperation = it) } > 0)
        assertTrue(count { PurpleSDK.getDb().vod().searchAndSortCount(onDbOperation = it) } > 0)
        assertTrue(count { PurpleSDK.getDb().series().searchAndSortCount(onDbOperation = it) } > 0)
        // The guide count is the number of programmes stored for the channel id "news.one", fed
        // through the same callback shape.
        assertTrue(count { done -> PurpleSDK.getDb().epg().getEpg("news.one") { done(it.size.toLong()) } } > 0)
    }
}
