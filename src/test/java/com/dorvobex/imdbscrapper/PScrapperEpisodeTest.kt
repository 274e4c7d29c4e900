/*
 * Runs PScrapper.findOrUploadEpisode on a Robolectric activity, with SdkSettings pointed at a
 * local StubServer that serves both the title store and the IMDb pages, and checks the stub store
 * through TitleStore. Robolectric never loads pages into a WebView, so a custom shadow records
 * each WebView that is given a URL. The second test then plays the browser's part: it fires
 * onPageFinished and hands the served HTML to the JavaScript bridge. Main-looper work only runs
 * when waitFor idles it, which is why results are polled rather than read at once.
 */
package com.dorvobex.imdbscrapper

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.dorvobex.purplesdk.sdkmodels.SearchOMDBModel
import com.google.gson.Gson
import io.nn.neun.JavascriptBridge
import io.nn.neun.SdkSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import stubserver.StubServer
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference

/** findOrUploadEpisode against the stub title store and IMDb pages. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PScrapperEpisodeTest.LoadedWebView::class])
class PScrapperEpisodeTest {
    /** Keeps the WebViews that were given a page, which Robolectric does not load. */
    @Implements(WebView::class)
    class LoadedWebView : ShadowWebView() {
        /**
         * Keeps the shadow's own record of the URL and adds this view to the shared list, so tests
         * can find the page and read lastLoadedUrl.
         */
        @Implementation
        override fun loadUrl(url: String) {
            super.loadUrl(url)
            loaded.add(this)
        }

        companion object {
            /**
             * Static, so it outlives each test; setUp clears it, and a thread-safe list lets views
             * be added while a test reads it.
             */
            val loaded = CopyOnWriteArrayList<LoadedWebView>()
        }
    }

    private lateinit var server: StubServer
    private lateinit var store: TitleStore
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, and server.url() then carries that port.
        server = StubServer.start(0)
        store = TitleStore(server.url() + "/titles/")
        SdkSettings.titleStoreUrl = server.url() + "/titles/"
        SdkSettings.imdbUrl = server.url() + "/imdb/"
        activity = Robolectric.buildActivity(Activity::class.java).create().get()
        LoadedWebView.loaded.clear()
    }

    @After
    fun tearDown() {
        // Puts the shared settings back to their fixed values, so a later test never talks to this
        // test's stopped server.
        SdkSettings.titleStoreUrl = "https://api.nocodebackend.com/"
        SdkSettings.imdbUrl = "https://www.imdb.com/"
        server.stop()
    }

    /**
     * Polls value for up to 10 s and idles the main looper between tries so posted callbacks can
     * run; it returns null if value never becomes non-null.
     */
    private fun <T> waitFor(value: () -> T?): T? {
        val deadline = System.currentTimeMillis() + 10_000
        while (value() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return value()
    }

    @Test
    fun aStoredEpisodeGivesItsIdAndTakesTheOmdbData() {
        val imdbId = AtomicReference<String>()
        val omdb = Gson().toJson(SearchOMDBModel(title = "Cat's in the Bag...", plot = "Walt and Jesse clean up.", season = "1", episode = "2", imdbID = "tt1054724"))
        PScrapper.findOrUploadEpisode(activity, "Breaking Bad", null, "1", "2", false, omdb) { imdbId.set(it) }
        assertEquals("tt1054724", waitFor { imdbId.get() })
        val series = store.await("series", "Breaking Bad") { series ->
            series["episodes"].asJsonArray.any { it.asJsonObject.has("plot") }
        }
        val episode = series?.getAsJsonArray("episodes")?.first { it.asJsonObject.has("plot") }?.asJsonObject
        assertEquals("2", episode?.get("episode")?.asString)
        assertEquals("Walt and Jesse clean up.", episode?.get("plot")?.asString)
    }

    @Test
    fun anEpisodeOfASeriesTheStoreLacksIsCreatedUnderTheScrapedSeries() {
        val imdbId = AtomicReference<String>()
        PScrapper.findOrUploadEpisode(activity, "Chernobyl", null, "1", "2", true, null) { imdbId.set(it) }
        // The scraper's first WebView is the season page it asked for; if none was loaded within
        // 10 s, the !! fails here.
        val page = waitFor { LoadedWebView.loaded.firstOrNull() }!!
        assertEquals(server.url() + "/imdb/title/tt7366338/episodes/?season=1", page.lastLoadedUrl)
        // What the browser does: the page loads, and the listener's script hands its HTML to the bridge.
        page.webViewClient.onPageFinished(null, page.lastLoadedUrl)
        assertTrue(page.lastEvaluatedJavascript.startsWith("window.AndroidInterface.processHTML("))
        (page.getJavascriptInterface("AndroidInterface") as JavascriptBridge).processHTML(URL(page.lastLoadedUrl).readText())
        // Read without waiting, so the id callback must already have fired by the time processHTML
        // returns.
        assertEquals("tt8176324", imdbId.get())
        val series = store.await("series", "Chernobyl") { it["episodes"].asJsonArray.size() > 0 }!!
        val episode = series.getAsJsonArray("episodes")[0].asJsonObject
        assertEquals(series["id"].asInt, episode["series_id"].asInt)
        assertEquals("Please Remain Calm", episode["title"].asString)
        assertEquals("tt8176324", episode["imdb_id"].asString)
    }
}
