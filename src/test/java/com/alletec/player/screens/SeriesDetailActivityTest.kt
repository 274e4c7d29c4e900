/*
 * Runs the series list and series detail screens. setUp stores a connection and fetches the series
 * before each test. openDetail opens the category screen in series mode and taps the first series,
 * and the tests then work the seasons and episodes grids of the detail screen. texts reads rows by
 * scrolling each one into place, because a grid binds only the rows it has laid out.
 */
package com.alletec.player.screens

import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.activities.DashboardActivity
import com.alletec.player.activities.MovieSeriesCategoryActivity
import com.alletec.player.activities.PlayerActivity
import com.alletec.player.activities.SeriesDetailActivity
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.example.purpleiptv.R
import io.nn.neun.AppData
import io.nn.neun.MovieSeriesAdapter
import io.nn.neun.MovieSeriesViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The series screens against the stub panel, after an Xtream login and a fetch of the series:
 * Harbour Town, season 1 (Arrival, Low Tide) and season 2 (Storm).
 */
@RunWith(RobolectricTestRunner::class)
class SeriesDetailActivityTest {
    private val env = AppTestEnvironment()

    @Before
    fun setUp() {
        AppData.setMobileDevice(true)
        env.storeConnection("demo", "demo123", "Home")
        var done = false
        PurpleSDK.fetchSeries().onResponse { done = true }.onError { error: PSError -> throw AssertionError("fetch: ${error.errorCode}") }.execute()
        // The error callback throws with the error code, so a failed fetch reports why rather than
        // only leaving done false.
        env.await("the fetch") { done }
    }

    @After
    fun tearDown() = env.close()

    @Test
    fun theDashboardOpensSeries() {
        val dashboard = env.launch(DashboardActivity::class.java)
        env.click(dashboard, R.id.btn_series)
        val screen = env.launch<MovieSeriesCategoryActivity>(env.awaitStarted(MovieSeriesCategoryActivity::class.java))
        env.await("the series") { names(screen) == listOf("Harbour Town") }
    }

    @Test
    fun aSeriesOpensItsDetailWithSeasonsAndEpisodes() {
        val detail = openDetail()
        // The genre and the season count are expected to appear together in one text view.
        assertTrue(env.texts(detail).any { it.contains("Drama") && it.contains("2 Seasons") })
        // Season names come from the txt_season_name view of each row, in row order.
        assertEquals(listOf("Season 1", "Season 2"), texts(detail.findViewById(R.id.hgv_seasons), R.id.txt_season_name))

        env.clickRow(detail.findViewById(R.id.hgv_seasons), 0)
        // Episode titles read as "E" plus the episode number, two spaces, then the title.
        env.await("season 1") { texts(detail.findViewById(R.id.hgv_episodes), R.id.txt_episode_title) == listOf("E1  Arrival", "E2  Low Tide") }
        env.clickRow(detail.findViewById(R.id.hgv_seasons), 1)
        env.await("season 2") { texts(detail.findViewById(R.id.hgv_episodes), R.id.txt_episode_title) == listOf("E1  Storm") }
    }

    @Test
    fun choosingAnEpisodePlaysIt() {
        val detail = openDetail()
        env.clickRow(detail.findViewById(R.id.hgv_seasons), 0)
        // Row 1 of season 1 is Low Tide, stream 3012, which plays as an .mkv file; the position
        // extra is that row index, 1.
        env.clickRow(detail.findViewById(R.id.hgv_episodes), 1)
        val player = env.awaitStarted(PlayerActivity::class.java)
        assertEquals("${env.url}/series/demo/demo123/3012.mkv", player.getStringExtra("playing_url"))
        assertEquals(1, player.getIntExtra("position", -1))
    }

    @Test
    fun aSeriesWithoutSeasonsOpensItsDetail() {
        // The series and its media info are handed to the detail screen through
        // MovieSeriesViewModel.share without going through the list. With no seasons given, the
        // seasons grid has an adapter with no rows.
        MovieSeriesViewModel.share(SeriesModel(name = "Harbour Town"), MediaInfoModel(genre = "Drama"))
        val detail = env.launch(SeriesDetailActivity::class.java)
        assertTrue(env.texts(detail).any { it.contains("Drama") })
        assertEquals(0, detail.findViewById<RecyclerView>(R.id.hgv_seasons).adapter!!.itemCount)
    }

    /** The series screen, then a tap on Harbour Town. */
    private fun openDetail(): SeriesDetailActivity {
        // The STREAM_TYPE extra set to "SERIES" makes the category screen list series, which the
        // dashboard test reaches through btn_series instead.
        val intent = android.content.Intent(env.app, MovieSeriesCategoryActivity::class.java).putExtra("STREAM_TYPE", "SERIES")
        val screen = env.launch<MovieSeriesCategoryActivity>(intent)
        env.await("the series") { names(screen).isNotEmpty() }
        env.clickRow(screen.binding.vgvItems, 0)
        return env.launch(env.awaitStarted(SeriesDetailActivity::class.java))
    }

    private fun names(screen: MovieSeriesCategoryActivity): List<String> =
        (screen.binding.vgvItems.adapter as MovieSeriesAdapter).getItems().map { (it as SeriesModel).name ?: "" }

    /** The texts of the rows of a grid, scrolled through so every row is laid out once. */
    private fun texts(list: RecyclerView, id: Int): List<String> = (0 until (list.adapter?.itemCount ?: 0)).map {
        list.scrollToPosition(it)
        // The short idle lets the scrolled-to row be laid out; a row that still has no holder
        // reads as "".
        env.idle(50)
        list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<android.widget.TextView>(id)?.text?.toString() ?: ""
    }
}
