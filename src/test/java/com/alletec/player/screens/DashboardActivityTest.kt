/*
 * Checks that the dashboard shows the stored playlist's name and its content counts and shows them
 * again after a pushed refresh. It also checks that the dashboard finishes once it starts the
 * playlist screen.
 */
package com.alletec.player.screens

import com.alletec.player.activities.DashboardActivity
import com.alletec.player.activities.PlaylistActivity
import com.example.purpleiptv.R
import io.nn.neun.AppData
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {
    private val env = AppTestEnvironment()

    @After
    fun tearDown() = env.close()

    @Test
    fun showsThePlaylistAndSwitchesIt() {
        env.storeConnection("demo", "demo123", "Home")
        val dashboard = env.launch(DashboardActivity::class.java)
        // Nothing is fetched after the login, so the counts are formatted with three zeros.
        val counts = dashboard.getString(R.string.content_counts, 0, 0, 0)
        env.await("the counts") { env.texts(dashboard).contains(counts) }
        assertTrue(env.texts(dashboard).contains(dashboard.getString(R.string.current_playlist, "Home")))

        // A refresh of the "LIVE" media type is pushed, and the counts must still be shown
        // afterwards.
        AppData.refreshedMediaType().onNext("LIVE")
        env.await("the counts again") { env.texts(dashboard).contains(counts) }

        env.click(dashboard, R.id.img_header_switch_profile)
        env.awaitStarted(PlaylistActivity::class.java)
        assertTrue(dashboard.isFinishing)
    }
}
