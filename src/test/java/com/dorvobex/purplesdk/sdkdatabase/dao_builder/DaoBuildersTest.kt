/*
 * Runs the DAO builders that PSDbRequest returns against a file-backed Room database, wired the
 * way the app wires them. Koin supplies the database and a PSData whose info is the current
 * connection, and PurpleStorage gets a shared-preferences file. Each builder call takes a
 * callback; await starts the call and idles the main looper until the callback fires, so every
 * test reads as straight-line code. Switching psData.info to the other connection shows that
 * queries are scoped to it. setUp rebuilds the database and seed rows before every test.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import android.content.Context
import android.os.Looper
import androidx.room.Room
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelWithEpgDescModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelWithEpgModel
import com.dorvobex.purplesdk.sdknums.PSSortOption
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdkrequest.requests.PSDbRequest
import io.nn.neun.PSData
import io.nn.neun.PurpleStorage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The dao builders as PSDbRequest hands them out: a file database, PSData's connection, callbacks on
 * the main looper. Connection 1 has categories 10 (four channels) and 20 (one); connection 2 has one
 * channel in category 10.
 */
@RunWith(RobolectricTestRunner::class)
class DaoBuildersTest {
    private lateinit var database: PSDatabase
    private lateinit var psData: PSData
    /**
     * Created before setUp starts Koin, so constructing it must not need Koin.
     */
    private val db = PSDbRequest()
    /**
     * Ids 1 and 2 match the connectionId of the seeded channels.
     */
    private val home = ConnectionInfoModel(uid = 1, playlistName = "Home")
    private val office = ConnectionInfoModel(uid = 2, playlistName = "Office")

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Deletes the file left by an earlier test, so every test starts from the same seed rows.
        app.deleteDatabase(NAME)
        database = Room.databaseBuilder(app, PSDatabase::class.java, NAME).fallbackToDestructiveMigration().build()
        val pref = app.getSharedPreferences("HS_PurpleSDK_Pref", Context.MODE_PRIVATE)
        // PurpleStorage is given its preferences by hand before the current connection is stored.
        PurpleStorage.pref = pref
        PurpleStorage.prefEditor = pref.edit()
        PurpleStorage.setCurrentConnection(home)
        psData = PSData()
        // Stops any Koin context left running, since startKoin fails when one is already started.
        stopKoin()
        startKoin { modules(module { single { database }; single { psData } }) }
        // Seeds through the DAOs directly and blocks until done, so tests never race the inserts.
        runBlocking {
            database.connectionInfoDao().insertConnection(home)
            database.connectionInfoDao().insertConnection(office)
            database.liveChannelDao().saveAllChannels(
                listOf(
                    channel(1, "10", 3, "Alpha News", "101", "2024-01-03"),
                    channel(1, "10", 1, "Bravo News", "102", "2024-01-01"),
                    channel(1, "10", 2, "Charlie Sport", "103", "2024-01-05", archive = "1"),
                    channel(1, "10", 4, "Delta News", "104", "2024-01-02"),
                    channel(1, "20", 5, "Echo Sport", "105", "2024-01-04"),
                    channel(2, "10", 1, "Alpha News Two", "201", "2024-01-01")
                )
            )
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        database.close()
    }

    @Test
    fun storesAPlaylistConnection() {
        // Both connections come back, and the count is 2.
        assertEquals(listOf("Home", "Office"), await<List<ConnectionInfoModel>> { db.connection().getAllConnections(it) }.map { it.playlistName })
        assertEquals(2L, await<Long> { db.connection().countConnections(it) })
    }

    @Test
    fun pagesSearchesAndSortsTheChannelsOfACategory() {
        // Two rows from offset 0 of category 10, in A to Z order.
        val firstPage = await<List<LiveChannelModel>> { db.liveTv().searchAndSortByCategoryPage("10", 2, 0, "", PSSortOption.AtoZ, false, false, it) }
        assertEquals(listOf("Alpha News", "Bravo News"), firstPage.map { it.name })
        // The search keeps only names containing News, so Charlie Sport drops out, and Z to A
        // reverses the rest.
        val news = await<List<LiveChannelModel>> { db.liveTv().searchAndSortByCategory("10", "News", PSSortOption.ZtoA, false, false, it) }
        assertEquals(listOf("Delta News", "Bravo News", "Alpha News"), news.map { it.name })
        assertEquals(3L, await<Long> { db.liveTv().searchAndSortByCategoryCount("10", "News", PSSortOption.AtoZ, false, false, it) })
    }

    @Test
    fun pageIndexIsTheNumberOfRowsSkipped() {
        // Offset 1 skips the first of Alpha, Bravo, Charlie and Delta, so the page of two is Bravo
        // and Charlie.
        val page = await<List<LiveChannelModel>> { db.liveTv().searchAndSortByCategoryPage("10", 2, 1, "", PSSortOption.AtoZ, false, false, it) }
        assertEquals(listOf("Bravo News", "Charlie Sport"), page.map { it.name })
        // Across all five channels of connection 1, with no category, a limit of 10 from offset 3
        // skips Alpha, Bravo and Charlie.
        val all = await<List<LiveChannelModel>> { db.liveTv().searchAndSortPage(10, 3, "", PSSortOption.AtoZ, false, false, it) }
        assertEquals(listOf("Delta News", "Echo Sport"), all.map { it.name })
    }

    @Test
    fun sortOptionsOrderByNumberAddedDateAndName() {
        fun sorted(option: PSSortOption) =
            await<List<LiveChannelModel>> { db.liveTv().searchAndSortByCategory("10", "", option, false, false, it) }.map { it.stream_id }
        // DEFAULT orders by num: Bravo 1, Charlie 2, Alpha 3, Delta 4.
        assertEquals(listOf("102", "103", "101", "104"), sorted(PSSortOption.DEFAULT))
        // Recently added puts the latest added value first: Charlie, then Alpha, Delta and Bravo.
        assertEquals(listOf("103", "101", "104", "102"), sorted(PSSortOption.RECENTLY_ADDED))
        assertEquals(listOf("101", "102", "103", "104"), sorted(PSSortOption.AtoZ))
        assertEquals(listOf("104", "103", "102", "101"), sorted(PSSortOption.ZtoA))
    }

    @Test
    fun everyQueryStaysInsideTheCurrentConnection() {
        // Connection 1 owns five channels across both categories.
        assertEquals(5L, await<Long> { db.liveTv().searchAndSortCount(onDbOperation = it) })
        // Changing psData.info alone moves every later query to connection 2.
        psData.info = office
        assertEquals(1L, await<Long> { db.liveTv().searchAndSortCount(onDbOperation = it) })
        val news = await<List<LiveChannelModel>> { db.liveTv().searchAndSortByCategory("10", "", PSSortOption.AtoZ, false, false, it) }
        // Category 10 of connection 2 holds only its own channel, not the four from connection 1.
        assertEquals(listOf("Alpha News Two"), news.map { it.name })
    }

    @Test
    fun favouritesAndUnfavourites() {
        // Builders with no result are wrapped so that their callback completes the await with
        // Unit.
        await<Unit> { done -> db.liveTv().updateFavourite("102", true, "Bravo News") { done(Unit) } }
        val favourites = await<List<LiveChannelModel>> { db.liveTv().searchAndSortByFavorite("", PSSortOption.AtoZ, false, false, it) }
        assertEquals(listOf("Bravo News"), favourites.map { it.name })
        assertEquals(1L, await<Long> { db.liveTv().searchAndSortByFavoriteCount(onDbOperation = it) })

        // The age sorts order the favourites as they order the favourites with their guide.
        await<Unit> { done -> db.liveTv().updateFavourite("101", true, "Alpha News") { done(Unit) } }
        // Both age orders are compared with the guide query rather than with a fixed list, so the
        // expected order is whatever that query gives.
        for (option in listOf(PSSortOption.NEWEST_TO_OLDEST, PSSortOption.OLDEST_TO_NEWEST)) {
            val withGuide = await<List<LiveChannelWithEpgDescModel>> { db.liveTv().searchAndSortByFavoriteEPGDesc("", option, false, it) }
            val plain = await<List<LiveChannelModel>> { db.liveTv().searchAndSortByFavorite("", option, false, false, it) }
            assertEquals(withGuide.map { it.liveChannelModel!!.stream_id }, plain.map { it.stream_id })
        }

        await<Unit> { done -> db.liveTv().updateFavourite("102", false, "Bravo News") { done(Unit) } }
        // Unfavouriting Bravo leaves only Alpha.
        assertEquals(1L, await<Long> { db.liveTv().getTotalFavouriteLiveTvCount(it) })
    }

    @Test
    fun categoriesSortByTheirOwnName() {
        // Category names are set by raw SQL so that the names run opposite to the ids, and the
        // sort can be seen to follow the name.
        val rename = "UPDATE LiveChannelModel SET category_name = ? WHERE category_id = ?"
        database.openHelper.writableDatabase.execSQL(rename, arrayOf("Zulu", "10"))
        database.openHelper.writableDatabase.execSQL(rename, arrayOf("Yankee", "20"))
        fun sorted(option: PSSortOption) =
            await<List<LiveChannelModel>> { db.liveTv().searchAndSortCategory("", option, false, false, it) }.map { it.category_name }
        // One row per category comes back, ordered by category_name, not by id.
        assertEquals(listOf("Yankee", "Zulu"), sorted(PSSortOption.AtoZ))
        assertEquals(listOf("Zulu", "Yankee"), sorted(PSSortOption.ZtoA))
    }

    @Test
    fun historyIsStoredLookedUpAndUpdated() {
        // Inserted without a uid, so the database assigns one.
        val watched = HistoryModel(connectionId = 1, stream_type = PSStreamType.LIVE, stream_id = "101", play_name = "Alpha News", last_watch_at = "1000")
        await<Unit> { done -> db.history().insert(watched) { done(Unit) } }
        val stored = await<HistoryModel?> { db.history().getHistoryByStreamId("101", it) }!!
        assertNotEquals(0L, stored.uid)
        assertEquals("1000", stored.last_watch_at)

        // Updates find the row by the stored uid, not by the stream id.
        await<Unit> { done -> db.history().updateLiveTvHistory(stored.uid, "2000") { done(Unit) } }
        assertEquals("2000", await<HistoryModel?> { db.history().getHistoryByStreamId("101", it) }!!.last_watch_at)
        assertNull(await<HistoryModel?> { db.history().getHistoryByStreamId("999", it) })

        // Sets current_length to 50 and last_watch_at to 3000 on the same row.
        await<Unit> { done -> db.history().updateMovieSeriesHistory(stored.uid, "50", "3000", "101") { done(Unit) } }
        val resumed = await<HistoryModel?> { db.history().getHistoryByStreamId("101", it) }!!
        assertEquals(listOf("50", "3000"), listOf(resumed.current_length, resumed.last_watch_at))
    }

    @Test
    fun hidesCategoriesAndLocksThemWithParentalControl() {
        val categories = listOf(
            CategoryModel(categoryIndex = 0, categoryId = "10", categoryName = "News"),
            CategoryModel(categoryIndex = 1, categoryId = "20", categoryName = "Sport")
        )
        // Categories live in their own table, while hiding is set on the channels of category 20.
        await<Unit> { done -> db.category().insert(categories) { done(Unit) } }
        await<Unit> { done -> db.liveTv().updateHidden("20", true) { done(Unit) } }
        val visible = await<List<CategoryModel>> { db.category().getCategories(PSStreamType.LIVE, isExcludeHidden = true, onDbOperation = it) }
        assertEquals(listOf("News"), visible.map { it.categoryName })
        // Excluding hidden channels drops Echo Sport, the only channel of category 20, leaving 4
        // of 5.
        assertEquals(4L, await<Long> { db.liveTv().searchAndSortCount(isExcludeHidden = true, onDbOperation = it) })

        await<Unit> { done -> db.liveTv().updateParentalControl("10", true) { done(Unit) } }
        val locked = await<List<String>> { db.parentalLock().getParentalControlNames(PSStreamType.LIVE, it) }
        // Locking category 10 locks its four channels; the names are sorted because the query's
        // order is not checked.
        assertEquals(listOf("Alpha News", "Bravo News", "Charlie Sport", "Delta News"), locked.sorted())
    }

    @Test
    fun storesEpgAndReadsItBackByChannel() {
        // The two programmes for epg.101 are inserted with the later one first.
        val programmes = listOf(
            EPGModel(epg_channel_id = "epg.101", programme_title = "Late News", start_time = 3000, end_time = 4000),
            EPGModel(epg_channel_id = "epg.101", programme_title = "Morning News", start_time = 1000, end_time = 2000),
            EPGModel(epg_channel_id = "epg.105", programme_title = "Match", start_time = 1000, end_time = 2000)
        )
        await<Unit> { done -> db.epg().insert(programmes) { done(Unit) } }
        val alpha = await<List<EPGModel>> { db.epg().getEpg("epg.101", it) }
        // getEpg returns the channel's programmes in ascending start time.
        assertEquals(listOf("Morning News", "Late News"), alpha.map { it.programme_title })

        // The channel helper gives Alpha News the guide id epg.101, so its guide holds both
        // programmes; they are compared as a set because the order is not fixed.
        val withEpg = await<List<LiveChannelWithEpgModel>> { db.liveTv().searchAndSortByCategoryEPG("10", "Alpha", PSSortOption.AtoZ, false, it) }
        assertEquals(setOf("Morning News", "Late News"), withEpg.single().epg_list!!.map { it.programme_title }.toSet())

        // deleteAll empties the guide table.
        await<Unit> { done -> db.epg().deleteAll { done(Unit) } }
        assertEquals(0, await<List<EPGModel>> { db.epg().getEpg("epg.101", it) }.size)
    }

    @Test
    fun countsChannels() {
        assertEquals(5L, await<Long> { db.liveTv().getTotalLiveTvCount(it) })
        assertEquals(4L, await<Long> { db.liveTv().getLiveTvByCategoryDateSortedCount("10", it) })
        // Only Charlie Sport has tv_archive 1.
        assertEquals(1L, await<Long> { db.liveTv().getTotalCatchupChannels(it) })
        assertEquals(true, await<Boolean> { db.isDataAvailable(PSStreamType.LIVE, it) })
        // No VOD rows were seeded.
        assertEquals(false, await<Boolean> { db.isDataAvailable(PSStreamType.VOD, it) })
    }

    @Test
    fun removesThePreviousDataOfTheCurrentConnectionOnly() {
        // Returns true once the current connection's rows are removed.
        assertEquals(true, await<Boolean> { db.removePreviousDataInDb(it) })
        assertEquals(false, await<Boolean> { db.isDataAvailable(PSStreamType.LIVE, it) })
        psData.info = office
        // Connection 2's channels survive.
        assertEquals(true, await<Boolean> { db.isDataAvailable(PSStreamType.LIVE, it) })
    }

    /**
     * Builds a seed channel whose guide id is epg. followed by the stream id, which the EPG test
     * relies on.
     */
    private fun channel(connectionId: Long, categoryId: String, num: Long, name: String, streamId: String, added: String, archive: String = "0") =
        LiveChannelModel(
            connectionId = connectionId, category_id = categoryId, num = num, name = name, stream_id = streamId,
            added = added, tv_archive = archive, epg_channel_id = "epg.$streamId"
        )

    /** Starts a builder call and runs the main looper until its callback has fired. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        // The result and the done flag are kept apart, so a null result, as from a history lookup
        // that finds nothing, still ends the wait.
        val result = arrayOfNulls<Any?>(1)
        var done = false
        call { result[0] = it; done = true }
        val deadline = System.currentTimeMillis() + 10_000
        while (!done) {
            // Throws IllegalStateException after 10 s, rather than hanging, when the builder never
            // calls back.
            check(System.currentTimeMillis() < deadline) { "callback not called" }
            // Runs the callbacks the builder posted to the main looper; the short sleep lets work
            // on other threads catch up between passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // Unchecked: the caller's type parameter must match what the builder delivers, or the cast
        // fails where the value is used.
        return result[0] as T
    }

    private companion object {
        /**
         * A file name in the app's database directory, deleted at the start of every test.
         */
        const val NAME = "dao-builders-test.db"
    }
}
