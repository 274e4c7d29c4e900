/*
 * Runs PScrapper.findOrUploadMovie with SdkSettings aimed at a local StubServer and checks the
 * stub store through TitleStore. The cases cover a stored movie, one added from OMDb JSON, one
 * scraped from the search page, and a store that fails.
 */
package com.dorvobex.imdbscrapper

import com.dorvobex.purplesdk.sdkmodels.SearchOMDBModel
import com.google.gson.Gson
import io.nn.neun.SdkSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import stubserver.StubServer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** findOrUploadMovie against the stub title store and IMDb pages. */
class PScrapperMovieTest {
    private lateinit var server: StubServer
    private lateinit var store: TitleStore

    @Before
    fun setUp() {
        server = StubServer.start(0)
        store = TitleStore(server.url() + "/titles/")
        SdkSettings.titleStoreUrl = server.url() + "/titles/"
        SdkSettings.imdbUrl = server.url() + "/imdb/"
    }

    @After
    fun tearDown() {
        SdkSettings.titleStoreUrl = "https://api.nocodebackend.com/"
        SdkSettings.imdbUrl = "https://www.imdb.com/"
        server.stop()
    }

    /**
     * Turns the callback into a blocking result; get throws a TimeoutException if no id arrives
     * within 10 s.
     */
    private fun findOrUploadMovie(name: String, scrap: Boolean, omdb: String?): String {
        val imdbId = CompletableFuture<String>()
        PScrapper.findOrUploadMovie(name, scrap, omdb) { imdbId.complete(it) }
        return imdbId.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun aStoredMovieGivesItsIdAndTakesTheOmdbData() {
        val omdb = Gson().toJson(SearchOMDBModel(title = "Inception", plot = "A thief plants an idea.", imdbID = "tt1375666"))
        // The lower-case name still finds the stored title, and the OMDb plot is written to that
        // record.
        assertEquals("tt1375666", findOrUploadMovie("inception", false, omdb))
        assertEquals("A thief plants an idea.", store.await("movies", "Inception") { it.has("plot") }?.get("plot")?.asString)
    }

    @Test
    fun aMovieTheStoreLacksIsCreatedFromOmdbJson() {
        val omdb = Gson().toJson(SearchOMDBModel(title = "The Matrix", year = "1999", imdbRating = "8.7", imdbID = "tt0133093"))
        // The callback is ignored here; the test waits on the store for the new record instead.
        PScrapper.findOrUploadMovie("The Matrix", false, omdb) {}
        val record = store.await("movies", "The Matrix") { true }
        assertEquals(3, record?.get("id")?.asInt)
        assertEquals("1999", record?.get("year")?.asString)
        // With scraping off and no OMDb JSON, this second call's id can only come from the record
        // the first call created.
        assertEquals("tt0133093", findOrUploadMovie("The Matrix", false, null))
    }

    @Test
    fun aMovieNeitherHasIsScrapedFromTheSearchPageAndCreated() {
        assertEquals("tt0816692", findOrUploadMovie("Interstellar", true, null))
        assertEquals("8.7", store.await("movies", "Interstellar") { true }?.get("rating")?.asString)
    }

    @Test
    fun aStoreErrorFallsBackToScraping() {
        // A store path the stub is expected not to serve, so the lookup fails and scraping
        // supplies the id.
        SdkSettings.titleStoreUrl = server.url() + "/no-store/"
        assertEquals("tt0133093", findOrUploadMovie("The Matrix", true, null))
    }
}
