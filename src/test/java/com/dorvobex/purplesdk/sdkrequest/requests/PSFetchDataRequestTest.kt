/*
 * Runs PSFetchDataRequest end to end against the stub panel and checks the rows it writes, along
 * with detail, actor, TMDB and OMDb lookups and cancellation. Every test first logs in, because
 * fetches act on the connection that login makes current. The run, read and done helpers turn the
 * callback APIs into blocking calls by waiting on SdkTestEnvironment.await, so each assertion sees
 * a finished write. Some tests skip the builder and drive sync tasks or the DAOs directly, using
 * the AppSession from Koin, to reach parser and merge cases.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkmodels.CatchupShowModel
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdkmodels.SearchOMDBModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.RefreshDataModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSSortOption
import com.dorvobex.purplesdk.sdknums.PSStreamType
import io.nn.neun.AppSession
import io.nn.neun.ConnectionHolder
import io.nn.neun.ErrorCallback
import io.nn.neun.LiveChannelSyncTask
import io.nn.neun.SdkSettings
import io.nn.neun.SeriesRefreshTask
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Fetches through PSFetchDataRequest.FetchRequestBuilder, one builder shared as PurpleSDK shares
 * it, after a login stored by PSLoginRequest; the stored data is read back through PSDbRequest's
 * dao builders, as PurpleSDK.getDb() hands them out.
 */
@RunWith(RobolectricTestRunner::class)
class PSFetchDataRequestTest {
    private lateinit var env: SdkTestEnvironment
    /**
     * JUnit creates a new instance of the test class for each test, so this builder is shared only
     * by the calls within one test.
     */
    private val builder = PSFetchDataRequest.FetchRequestBuilder()
    /**
     * This is a getter rather than a stored value, so each use of db builds a fresh PSDbRequest.
     */
    private val db get() = PSDbRequest()
    /**
     * Both base URLs are captured when the instance is built, so tearDown can restore them after a
     * test points them at the stub server.
     */
    private val tmdbBaseUrl = SdkSettings.tmdbBaseUrl
    private val omdbBaseUrl = SdkSettings.omdbBaseUrl

    @Before
    fun setUp() {
        env = SdkTestEnvironment()
    }

    @After
    fun tearDown() {
        SdkSettings.tmdbBaseUrl = tmdbBaseUrl
        SdkSettings.omdbBaseUrl = omdbBaseUrl
        env.close()
    }

    /**
     * Blocks until the login reports success; the connection it stores becomes the one that later
     * fetches read from.
     */
    private fun xstreamLogin() {
        var done: Int? = null
        PSLoginRequest.XstreamLoginBuilder(env.url, PSLoginType.XSTREAM).setUsername("demo").setPassword("demo123")
            .setPlaylistName("Home").onResponse { done = it }.execute()
        env.await { done != null }
    }

    private fun oneStreamLogin() {
        var done: Int? = null
        PSLoginRequest.OneStreamLoginBuilder(env.url, PSLoginType.ONESTREAM).setUsername("trial").setPassword("trial123")
            .setPlaylistName("Trial").onResponse { done = it }.execute()
        env.await { done != null }
    }

    /** Runs the request and answers its success code, or the PSError's code as a negative number. */
    private fun run(request: PSFetchDataRequest.FetchRequestBuilder): Int {
        var result: Int? = null
        // Error codes are negated so that one Int carries both outcomes; for example, a PSError
        // with code 1 comes back as -1.
        request.onResponse { result = it }.onError { error: PSError -> result = -error.errorCode }.execute()
        env.await { result != null }
        return result!!
    }

    /**
     * Turns a DAO query that delivers its result through a callback into a blocking read; if the
     * callback fires more than once, only the first value is returned.
     */
    private fun <T> read(query: ((T) -> Unit) -> Unit): T {
        val results = ArrayList<T>()
        query { results.add(it) }
        env.await { results.isNotEmpty() }
        return results[0]
    }

    /**
     * Does the same for DAO updates whose callback carries no value: it waits until the callback
     * has run.
     */
    private fun done(update: (() -> Unit) -> Unit) {
        var finished = false
        update { finished = true }
        env.await { finished }
    }

    @Test
    fun aLiveFetchStoresTheChannelsAndCategoriesOfTheConnection() {
        xstreamLogin()
        // fetchData reports 3 when a fetch completes, and the tests expect that code for LIVE,
        // VOD, SERIES, EPG and M3U alike.
        assertEquals(3, run(builder.fetchData(PSStreamType.LIVE)))

        assertEquals(3L, read<Long> { db.liveTv().getTotalLiveTvCount(it) })
        // The live categories come back in the order News, then Sports.
        assertEquals(listOf("News", "Sports"), read<List<CategoryModel>> { db.category().getCategories(PSStreamType.LIVE, onDbOperation = it) }.map { it.categoryName })
        // Category "1" holds both News channels, and each channel carries its category's name.
        val news = read<List<LiveChannelModel>> { db.liveTv().searchAndSortByCategory("1", "", PSSortOption.DEFAULT, false, false, it) }
        assertEquals(listOf("News One", "News Two"), news.map { it.name })
        assertEquals(listOf("News", "News"), news.map { it.category_name })
        // One of the three stored channels is counted as supporting catch-up.
        assertEquals(1L, read<Long> { db.liveTv().getTotalCatchupChannels(it) })
    }

    @Test
    fun aSecondFetchKeepsTheFavouriteParentalAndHiddenFlags() {
        xstreamLogin()
        run(builder.fetchData(PSStreamType.LIVE))
        // These flags are set on the rows from the first fetch: a favourite by stream id and name,
        // parental control on category "1" and hidden on category "2". The second fetch must carry
        // them over to the refreshed rows.
        done { db.liveTv().updateFavourite("103", true, "Sport Arena", it) }
        done { db.liveTv().updateParentalControl("1", true, it) }
        done { db.liveTv().updateHidden("2", true, it) }

        assertEquals(3, run(builder.fetchData(PSStreamType.LIVE)))

        val channels = read<List<LiveChannelModel>> { db.liveTv().searchAndSort("", PSSortOption.DEFAULT, false, false, 10, it) }.associateBy { it.name }
        // Sorted by name, the channels are News One, News Two and Sport Arena, and only Sport
        // Arena is still a favourite.
        assertEquals(listOf(false, false, true), channels.values.sortedBy { it.name }.map { it.favourite })
        assertTrue(channels.getValue("News One").parental_control && channels.getValue("News Two").parental_control)
        assertTrue(channels.getValue("Sport Arena").hidden)
        // Hiding category "2" removes Sports from a category list that excludes hidden ones, which
        // leaves only News.
        assertEquals(listOf("News"), read<List<CategoryModel>> { db.category().getCategories(PSStreamType.LIVE, isExcludeHidden = true, onDbOperation = it) }.map { it.categoryName })
    }

    @Test
    fun aVodFetchStoresTheMovies() {
        xstreamLogin()
        assertEquals(3, run(builder.fetchData(PSStreamType.VOD)))

        // Two movies are stored, and both are found again under category "10", named Action.
        assertEquals(2L, read<Long> { db.vod().searchAndSortCount(onDbOperation = it) })
        val action = read<List<VodModel>> { db.vod().searchAndSortByCategory("10", genre = "", onDbOperation = it) }
        assertEquals(setOf("The Long Chase", "Night Run"), action.map { it.name }.toSet())
        assertEquals(setOf("Action"), action.map { it.category_name }.toSet())
    }

    @Test
    fun aSeriesFetchStoresTheSeries() {
        xstreamLogin()
        assertEquals(3, run(builder.fetchData(PSStreamType.SERIES)))

        assertEquals(1L, read<Long> { db.series().searchAndSortCount(onDbOperation = it) })
        // The one stored series sits in category "20" and carries the name Drama.
        val drama = read<List<SeriesModel>> { db.series().searchAndSortByCategory("20", onDbOperation = it) }
        assertEquals(listOf("Harbour Town"), drama.map { it.name })
        assertEquals("Drama", drama[0].category_name)
    }

    @Test
    fun anEpgFetchStoresTheProgrammesOfTheConnection() {
        xstreamLogin()
        assertEquals(3, run(builder.fetchData(PSStreamType.EPG)))

        val programmes = read<List<EPGModel>> { db.epg().getEpg("news.one", it) }
        assertEquals(listOf("Early News", "Morning News", "Business Hour", "News at Noon", "World Report"), programmes.map { it.programme_title })
        // Consecutive programmes start 3,600,000 ms apart, which is one hour, so start times are
        // stored in milliseconds.
        assertEquals(3_600_000L, programmes[1].start_time - programmes[0].start_time)
        // Descriptions are stored apart from the programmes and looked up by the same channel id;
        // the second one belongs to Morning News.
        assertEquals("Headlines and weather.", read<List<EPGModelDescription>> { db.epgDesc().getEpgDesc("news.one", it) }[1].programme_desc)
        // The EPG refresh record counts 8 programmes for the connection, while news.one alone has
        // 5.
        assertEquals(8, read<List<RefreshDataModel>> { db.refreshData().getRefreshData(it) }.single { it.streamType == PSStreamType.EPG }.count)
    }

    @Test
    fun aOneStreamFetchReadsItsContentAndCategories() {
        oneStreamLogin()
        assertEquals(3, run(builder.fetchData(PSStreamType.LIVE)))
        assertEquals(3, run(builder.fetchData(PSStreamType.EPG)))

        // On the OneStream panel the category ids differ, and Sports is category "2" here.
        val sports = read<List<LiveChannelModel>> { db.liveTv().searchAndSortByCategory("2", "", PSSortOption.DEFAULT, false, false, it) }
        assertEquals(listOf("Sport Arena"), sports.map { it.name })
        assertEquals("Sports", sports[0].category_name)
        assertEquals(1, read<List<EPGModel>> { db.epg().getEpg("sport.arena", it) }.size)
    }

    @Test
    fun anM3uFetchStoresThePlaylistAsLiveChannels() {
        var done: Int? = null
        PSLoginRequest.M3ULoginBuilder(env.url + "/get.php?username=demo&password=demo123&type=m3u_plus&output=ts", PSLoginType.M3U)
            .onResponse { done = it }.execute()
        env.await { done != null }
        // More than 500 favourites from before: every one of them stays.
        val uid = ConnectionHolder.activeConnection.uid
        // Seeds 501 favourite rows for the connection before the fetch: 500 names the playlist
        // lacks, and News Two, which it contains.
        runBlocking {
            env.database.liveChannelDao().saveAllChannels((1..500).map { LiveChannelModel(connectionId = uid, name = "Gone $it", favourite = true) })
            env.database.liveChannelDao().saveAllChannels(listOf(LiveChannelModel(connectionId = uid, name = "News Two", favourite = true)))
        }

        assertEquals(3, run(builder.fetchData(PSStreamType.M3U)))

        assertEquals(5L, read<Long> { db.liveTv().getTotalLiveTvCount(it) })
        // After the fetch there are 5 stored channels, and News Two is the only favourite among
        // them.
        assertEquals(listOf("News Two"), read<List<LiveChannelModel>> { db.liveTv().searchAndSortByFavorite("", PSSortOption.DEFAULT, false, false, it) }.map { it.name })
        val news = read<List<LiveChannelModel>> { db.liveTv().searchAndSortByCategory("1", "", PSSortOption.DEFAULT, false, false, it) }
        assertEquals(listOf("News One", "News Two"), news.map { it.name })
        // For playlist entries, the direct source, TS link and M3U8 link all hold the same stream
        // address taken from the playlist.
        val address = env.url + "/live/demo/demo123/101.ts"
        assertEquals(listOf(address, address, address), listOf(news[0].direct_source, news[0].linkTS, news[0].linkM3u8))
    }

    @Test
    fun detailsOfAMovieASeriesAndACatchUpChannel() {
        xstreamLogin()
        var movie: MediaInfoModel? = null
        // Detail lookups answer through their own callbacks rather than onResponse, so each one
        // needs its own field and wait.
        builder.getDetails(PSStreamType.VOD, "201").onMediaInfoResponse { movie = it }.execute()
        env.await { movie != null }
        assertEquals(listOf("2023-05-01", "Action", "A courier races across the city before dawn."), listOf(movie!!.release_date, movie!!.genre, movie!!.plot))

        var series: MediaInfoModel? = null
        builder.getDetails(PSStreamType.SERIES, "301").onMediaInfoResponse { series = it }.execute()
        env.await { series != null }
        // Season numbers are stored as strings, and episodes from both seasons come back in one
        // list.
        assertEquals(listOf("1", "2"), series!!.seriesInfoModel!!.seasonList!!.map { it.season_number })
        assertEquals(listOf("Arrival", "Low Tide", "Storm"), series!!.seriesInfoModel!!.episodesList!!.map { it.title })

        var shows: ArrayList<CatchupShowModel>? = null
        builder.getDetails(PSStreamType.CATCHUP, "101").onCatchupResponse { shows = it }.execute()
        env.await { shows != null }
        assertEquals(listOf("Early News", "Morning News", "Business Hour"), shows!!.map { it.programTitle })
        // Catch-up shows keep their times in milliseconds, and the first one spans exactly one
        // hour.
        assertEquals(3_600_000L, shows!![0].end_time - shows!![0].start_time)
    }

    @Test
    fun anActorSearchFindsTheMoviesAndSeriesOfAnActor() {
        oneStreamLogin()
        var movies: ArrayList<VodModel>? = null
        builder.getActorsMovieOrSeries(PSStreamType.VOD, "tom rider", 1, 100).onActorsMoviesResponse { movies = it }.execute()
        env.await { movies != null }
        assertEquals(setOf("The Long Chase", "Night Run"), movies!!.map { it.name }.toSet())

        var series: ArrayList<SeriesModel>? = null
        builder.getActorsMovieOrSeries(PSStreamType.SERIES, "Mara Lind", 1, 100).onActorsSeriesResponse { series = it }.execute()
        env.await { series != null }
        assertEquals(listOf("Harbour Town"), series!!.map { it.name })
    }

    @Test
    fun tmdbAnswersDetailsSearchesAndActors() {
        xstreamLogin()
        // Sends TMDB calls to the stub server; tearDown puts the original base URL back.
        SdkSettings.tmdbBaseUrl = env.url + "/tmdb/3/"
        var answer: String? = null
        builder.getTmdb(PSStreamType.VOD, "tmdb-test-key", "5001", "The Long Chase").onTmdbResponse { answer = it }.execute()
        env.await { answer != null }
        assertEquals("/long-chase-bg.jpg", JSONObject(answer!!).getString("backdrop_path"))

        answer = null
        builder.tmdbActorSearch("tmdb-test-key", "mara").onTmdbResponse { answer = it }.execute()
        env.await { answer != null }
        val person = JSONObject(answer!!).getJSONArray("results").getJSONObject(0)
        assertEquals("Mara Lind", person.getString("name"))
        assertEquals("Harbour Town", person.getJSONArray("known_for").getJSONObject(0).getString("name"))

        // A rejected key comes back through onError as code 1, which run returns as -1.
        assertEquals(-1, run(builder.searchTmdb(PSStreamType.SERIES, "wrong-key", "harbour")))
    }

    @Test
    fun omdbFindsAMovieAndAnEpisode() {
        xstreamLogin()
        SdkSettings.omdbBaseUrl = env.url + "/omdb/"
        var movie: SearchOMDBModel? = null
        builder.searchOMDB(PSStreamType.VOD, "omdb-test-key", "the long chase", null, null, null).onOmdbResponse { movie = it }.execute()
        env.await { movie != null }
        assertEquals(listOf("The Long Chase", "tt9000001"), listOf(movie!!.title, movie!!.imdbID))

        var episode: SearchOMDBModel? = null
        builder.searchOMDB(PSStreamType.SERIES, "omdb-test-key", null, "Harbour Town", "1", "1").onOmdbResponse { episode = it }.execute()
        env.await { episode != null }
        assertEquals(listOf("Arrival", "tt9000002"), listOf(episode!!.title, episode!!.seriesID))

        var missing: SearchOMDBModel? = null
        builder.searchOMDB(PSStreamType.VOD, "omdb-test-key", "No Such Film", null, null, null).onOmdbResponse { missing = it }.execute()
        env.await { missing != null }
        // A title that is not found is not an error: onOmdbResponse still fires, with response
        // "False" and no imdbID.
        assertEquals(listOf("False", null), listOf(missing!!.response, missing!!.imdbID))
    }

    @Test
    fun aPanelThatIsDownIsError1() {
        xstreamLogin()
        // Binds a socket and closes it at once to get a port with nothing listening, so every
        // connection to the panel address is refused.
        val port = ServerSocket(0).use { it.localPort }
        done { db.updateConnectionDns("http://127.0.0.1:$port", it) }

        assertEquals(-1, run(builder.fetchData(PSStreamType.LIVE)))
        // An unreachable panel leaves the live table empty, with a count of 0.
        assertEquals(0L, read<Long> { db.liveTv().getTotalLiveTvCount(it) })
    }

    @Test
    fun aReplyThatIsNoListIsError1AndKeepsTheStoredChannels() {
        xstreamLogin()
        run(builder.fetchData(PSStreamType.LIVE))
        // With a wrong password, the panel's reply to the live request is not a channel list.
        done { db.updateConnectionInfo(env.url, "demo", "wrong", it) }

        assertEquals(-1, run(builder.fetchData(PSStreamType.LIVE)))
        // The 3 channels from the first fetch are still stored after the failed one.
        assertEquals(3L, read<Long> { db.liveTv().getTotalLiveTvCount(it) })

        // A list whose items are no channels fails in the parser, and keeps them too.
        var failed = false
        // The sync task's failure is seen only through onError without an argument, which sets the
        // flag the test waits on.
        val listener = object : ErrorCallback {
            override fun onSuccess() {}
            override fun onError() { failed = true }
            override fun onError(message: String?) {}
        }
        // "[1]" is a JSON list whose single element is a number, so parsing it as channels fails;
        // the task runs with the Koin session and no categories.
        runBlocking { LiveChannelSyncTask(session(), PSLoginType.XSTREAM, "[1]", ArrayList(), listener).run() }
        env.await { failed }
        assertEquals(3L, read<Long> { db.liveTv().getTotalLiveTvCount(it) })
    }

    @Test
    fun aOneStreamSeriesWithAnEmptyCategoryListKeepsItsCategoryId() {
        oneStreamLogin()
        val drama = arrayListOf(CategoryModel(categoryIndex = 0, categoryId = "20", categoryName = "Drama", streamType = PSStreamType.SERIES))
        // The series has an empty categories list, so only category_id can place it; the test
        // expects it under "20" with the name Drama.
        val json = """{"content": [{"name": "Harbour Town", "series_id": "301", "categories": [], "category_id": "20"}]}"""
        runBlocking { SeriesRefreshTask(session(), PSLoginType.ONESTREAM, json, drama) {}.run() }

        val stored = read<List<SeriesModel>> { db.series().searchAndSortByCategory("20", onDbOperation = it) }
        assertEquals(listOf("Drama"), stored.map { it.category_name })
    }

    @Test
    fun aVodFetchKeepsEveryFavourite() {
        xstreamLogin()
        val uid = ConnectionHolder.activeConnection.uid
        runBlocking {
            // Stream ids run from "91" to "9500", so none of them matches "201", the one seeded
            // movie that the panel also serves.
            env.database.vodDao().insertAll((1..500).map { VodModel(connectionId = uid, stream_id = "9$it", name = "Gone $it", favourite = true) })
            env.database.vodDao().insertAll(listOf(VodModel(connectionId = uid, stream_id = "201", name = "The Long Chase", favourite = true)))
        }
        assertEquals(3, run(builder.fetchData(PSStreamType.VOD)))

        // Of the seeded favourites, only The Long Chase, which the panel serves again, remains a
        // favourite after the fetch.
        assertEquals(listOf("The Long Chase"), read<List<VodModel>> { db.vod().searchAndSortByFavorite(onDbOperation = it) }.map { it.name })
    }

    /**
     * Fetches the AppSession from the Koin graph that SdkTestEnvironment starts, for the sync
     * tasks that are run directly.
     */
    private fun session(): AppSession = GlobalContext.get().get()

    @Test
    fun cancelPendingOperationsStopsTheRequestInFlight() {
        xstreamLogin()
        // The socket stays bound but never answers, so the fetch stays stuck on its request until
        // it is cancelled.
        ServerSocket(0).use { silent ->
            done { db.updateConnectionDns("http://127.0.0.1:${silent.localPort}", it) }
            var result: Int? = null
            builder.fetchData(PSStreamType.LIVE).onResponse { result = it }.onError { result = -it.errorCode }.execute()
            // accept waits up to 10 seconds for the fetch to connect, and throws if it does not,
            // which fails the test.
            silent.soTimeout = 10_000
            val connection = silent.accept()
            val closed = CountDownLatch(1)
            Thread {
                // Reads until end of stream, which arrives once the client side closes the
                // connection.
                connection.getInputStream().use { input -> while (input.read() >= 0) Unit }
                closed.countDown()
            }.start()

            // Called on a fresh PSFetchDataRequest instead of the shared builder, and still
            // expected to close the builder's connection.
            PSFetchDataRequest().cancelPendingOperations()

            assertTrue("the request's connection is closed", closed.await(5, TimeUnit.SECONDS))
            // The pause and a wait whose condition is already true give any callback that might
            // follow the cancel a chance to arrive before result is checked.
            Thread.sleep(200)
            env.await { true }
            assertNull(result)
        }
    }
}
