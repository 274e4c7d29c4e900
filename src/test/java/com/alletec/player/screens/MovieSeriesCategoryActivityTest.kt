/*
 * Runs the movie category screen under Robolectric through a shared AppTestEnvironment. setUp
 * stores a connection, fetches the movies through PurpleSDK and marks one as a favourite, waiting
 * after each call on a flag that its callback sets. Each test then opens the screen, either
 * directly through open or from the dashboard. It reads the result back from the adapters of the
 * two grids through names and categories, not from drawn text. Every check polls with env.await,
 * because the lists fill asynchronously.
 */
package com.alletec.player.screens

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.activities.DashboardActivity
import com.alletec.player.activities.MovieSeriesCategoryActivity
import com.alletec.player.activities.PlayerActivity
import com.alletec.player.models.CustomModel
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSSortOption
import com.example.purpleiptv.R
import io.nn.neun.AppData
import io.nn.neun.AppPreferences
import io.nn.neun.CategoryAdapter
import io.nn.neun.MovieSeriesAdapter
import io.nn.neun.PrefKey
import io.nn.neun.VodDaoImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/**
 * The movies screen against the stub panel, after an Xtream login and a fetch of the movies
 * (The Long Chase and Night Run, both in "Action"); Night Run is a favourite.
 */
@RunWith(RobolectricTestRunner::class)
class MovieSeriesCategoryActivityTest {
    private val env = AppTestEnvironment()

    @Before
    fun setUp() {
        // Set before anything is launched, so every screen in these tests is built with the mobile
        // setting.
        AppData.setMobileDevice(true)
        env.storeConnection("demo", "demo123", "Home")
        var done = false
        // The error callback throws with the error code, so a failed fetch reports why instead of
        // only leaving done false.
        PurpleSDK.fetchVod().onResponse { done = true }.onError { error: PSError -> throw AssertionError("fetch: ${error.errorCode}") }.execute()
        env.await("the fetch") { done }
        // The same flag serves both calls, so it has to be reset before the favourite update
        // starts.
        done = false
        // Stream 202 is the movie the tests expect under Favorites, Night Run, which gives that
        // row its count of 1.
        PurpleSDK.getDb().vod().updateFavourite("202", true) { done = true }
        env.await("the favourite") { done }
    }

    @After
    fun tearDown() = env.close()

    @Test
    fun theDashboardOpensMovies() {
        val dashboard = env.launch(DashboardActivity::class.java)
        env.click(dashboard, R.id.btn_movies)
        // awaitStarted hands back the intent the dashboard started, and launching that intent
        // builds the screen with whatever extras the dashboard put in it.
        val screen = env.launch<MovieSeriesCategoryActivity>(env.awaitStarted(MovieSeriesCategoryActivity::class.java))
        env.await("the movies") { names(screen) == listOf("The Long Chase", "Night Run") }
    }

    @Test
    fun theCategoriesShowWithTheirCounts() {
        val screen = open()
        // categories returns an empty list until the adapter is attached, so the test waits for
        // all four rows before it compares them.
        env.await("the categories") { categories(screen).size == 4 }
        // The first three rows are the fixed entries and Action is the only fetched category;
        // Favorites counts only stream 202, while All and Recently Added hold both movies.
        assertEquals(listOf("All 2", "Favorites 1", "Recently Added 2", "Action 2"), categories(screen))
    }

    @Test
    fun aCategoryListsItsMovies() {
        val screen = open()
        env.await("the categories") { categories(screen).size == 4 }
        // Rows go by the order asserted in theCategoriesShowWithTheirCounts: 1 is Favorites and 3
        // is Action.
        env.clickRow(screen.binding.vgvCategories, 1)
        env.await("the favourites") { names(screen) == listOf("Night Run") }
        env.clickRow(screen.binding.vgvCategories, 3)
        env.await("the Action movies") { names(screen) == listOf("The Long Chase", "Night Run") }
    }

    @Test
    fun pagesThroughALongCategory() {
        // Seventy rows are added to Action, giving 72 movies with the two fetched ones.
        addMovies(70)
        val screen = open()
        env.await("the first page") { names(screen).size == 50 }
        // Row 45 sits near the end of the 50 first shown, and the scroll after it is what makes
        // the screen load more; the idle lets the selection settle first.
        screen.binding.vgvItems.setSelectedPosition(45)
        env.idle(500)
        screen.binding.vgvItems.scrollBy(0, 10)
        // 50 on the first page plus the remaining 22 gives all 72.
        env.await("the second page") { names(screen).size == 72 }
    }

    @Test
    fun searchAndSortChangeTheList() {
        val screen = open()
        // The lower-case query "night" still finds "Night Run", so the search ignores case.
        env.type(screen, R.id.et_search, "night")
        env.click(screen, R.id.btn_search)
        env.await("the search result") { names(screen) == listOf("Night Run") }

        // An empty search brings back the whole list, so the sort that follows orders both movies.
        env.type(screen, R.id.et_search, "")
        env.click(screen, R.id.btn_search)
        env.click(screen, R.id.btn_sort)
        val options = screen.popupWindow!!.contentView.findViewById<RecyclerView>(R.id.recycler_options)
        // The options list is measured and laid out by hand, 600 wide and at most 800 tall, so
        // that its rows exist as children the test can pick from.
        options.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
        options.layout(0, 0, 600, options.measuredHeight)
        // The option is found by its text matching the enum name, not by its position in the list.
        val atoZ = (0 until options.childCount).map { options.getChildAt(it) as TextView }.first { it.text == PSSortOption.AtoZ.name }
        atoZ.performClick()
        // A to Z puts "Night Run" before "The Long Chase", since N comes before T.
        env.await("A to Z") { names(screen) == listOf("Night Run", "The Long Chase") }
        assertEquals(PSSortOption.AtoZ.name, AppPreferences.getString(PrefKey.KEY_APP_SORTING_FILTER))
    }

    @Test
    fun aMovieOpensThePlayerWithItsUrl() {
        val screen = open()
        // Row 0 is The Long Chase, stream 201, and the URL is built from the stored username,
        // password, stream id and container extension.
        env.clickRow(screen.binding.vgvItems, 0)
        val player = env.awaitStarted(PlayerActivity::class.java)
        assertEquals("${env.url}/movie/demo/demo123/201.mp4", player.getStringExtra("playing_url"))
    }

    /** Adds movies to the "Action" category of the current connection, straight into the database. */
    private fun addMovies(count: Int) {
        val database = GlobalContext.get().get<PSDatabase>()
        val connectionId = PurpleSDK.getConnection()!!.uid
        // Movies are named "Extra 001" to "Extra 070" with stream ids 2001 to 2070 and num 101 to
        // 170. Category id "10" places them in Action beside the fetched movies.
        val movies = (1..count).map {
            VodModel(
                connectionId = connectionId, num = 100L + it, name = "Extra %03d".format(it), stream_id = (2000 + it).toString(),
                category_id = "10", category_name = "Action", added = "1700000000", container_extension = "mp4"
            )
        }
        // The insert runs on its own thread, and join blocks until it has finished, so the rows
        // are stored before the screen reads them.
        val insert = Thread { (database.vodDao() as VodDaoImpl).insertionAdapterOfVod.insert(movies) }
        insert.start()
        insert.join()
    }

    private fun open(): MovieSeriesCategoryActivity {
        val screen = env.launch(MovieSeriesCategoryActivity::class.java)
        // Waits for any movie at all, which means the first load has finished before a test acts.
        env.await("the movies") { names(screen).isNotEmpty() }
        return screen
    }

    /**
     * A movie with no name counts as "", so the list can still be compared.
     */
    private fun names(screen: MovieSeriesCategoryActivity): List<String> =
        (screen.binding.vgvItems.adapter as MovieSeriesAdapter).getItems().map { (it as VodModel).name ?: "" }

    private fun categories(screen: MovieSeriesCategoryActivity): List<String> {
        val adapter = screen.binding.vgvCategories.adapter as? CategoryAdapter ?: return emptyList()
        return adapter.getItems().map {
            // The fixed rows are CustomModel entries with a title and a count; real categories are
            // VodModel rows shown as category name and channel count, as in "Action 2".
            if (it is CustomModel) "${it.title} ${it.count}" else (it as VodModel).let { c -> "${c.category_name} ${c.channel_count_per_group}" }
        }
    }
}
