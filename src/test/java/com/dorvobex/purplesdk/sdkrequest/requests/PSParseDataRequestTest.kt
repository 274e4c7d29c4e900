/*
 * Checks that playlist text handed to ParseDataBuilder ends up as live categories and channels
 * that PSDbRequest can read back. setUp logs in as demo and waits for the login listener, so every
 * test starts after that login. parse() downloads the named playlist from StubServer, runs the
 * builder with a format code and requires the reported value 3. The storedCategory and
 * storedCategories helpers then read the result back, each waiting on the main looper until its
 * callback has delivered a list.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSSortOption
import com.dorvobex.purplesdk.sdknums.PSStreamType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

/**
 * The stub serves the account's live streams as Fusion and Fisnik playlists; the text is handed to
 * PSParseDataRequest.ParseDataBuilder as PurpleSDK.parseFusionPlaylist / parseFisnikPlaylist do.
 */
@RunWith(RobolectricTestRunner::class)
class PSParseDataRequestTest {
    private lateinit var env: SdkTestEnvironment

    @Before
    fun setUp() {
        env = SdkTestEnvironment()
        // Only onResponse sets done, so await returns once the login has answered through that
        // listener.
        var done: Int? = null
        PSLoginRequest.XstreamLoginBuilder(env.url, PSLoginType.XSTREAM).setUsername("demo").setPassword("demo123")
            .onResponse { done = it }.execute()
        env.await { done != null }
    }

    @After
    fun tearDown() {
        env.close()
    }

    /**
     * The tests pass 1 with the fusion playlist and 0 with the fisnik one; the playlist is fetched
     * with the same demo credentials the login used.
     */
    private fun parse(playlist: String, type: Int) {
        var result: Int? = null
        // readText fetches the playlist synchronously on the test thread, before the builder is
        // created.
        PSParseDataRequest.ParseDataBuilder(URL(env.url + "/playlists/$playlist?username=demo&password=demo123").readText(), type)
            .onResponse { result = it }.onError { result = -it.errorCode }.execute()
        // Errors are folded in as the negated error code, so one variable ends the wait for either
        // outcome. A failure such as error 1 then shows as expected 3 but was -1.
        env.await { result != null }
        assertEquals(3, result)
    }

    private fun storedCategory(categoryId: String): List<LiveChannelModel> {
        var channels: List<LiveChannelModel>? = null
        // Uses empty search text, PSSortOption.DEFAULT and both flags false. The !! below cannot
        // fail because await returns only once the callback has set channels.
        PSDbRequest().liveTv().searchAndSortByCategory(categoryId, "", PSSortOption.DEFAULT, false, false) { channels = it }
        env.await { channels != null }
        return channels!!
    }

    private fun storedCategories(): List<String?> {
        var categories: List<CategoryModel>? = null
        PSDbRequest().category().getCategories(PSStreamType.LIVE) { categories = it }
        env.await { categories != null }
        return categories!!.map { it.categoryName }
    }

    @Test
    fun aFusionPlaylistIsStoredAsTheLiveChannels() {
        parse("fusion", 1)

        assertEquals(listOf("News", "Sports"), storedCategories())
        val news = storedCategory("1")
        assertEquals(listOf("News One", "News Two"), news.map { it.name })
        // The first News channel's direct_source is the panel URL followed by
        // /live/demo/demo123/101.ts.
        assertEquals(listOf(env.url + "/live/demo/demo123/101.ts", "1"), listOf(news[0].direct_source, news[0].tv_archive))
    }

    @Test
    fun aFisnikPlaylistIsStoredAsTheLiveChannels() {
        parse("fisnik", 0)

        assertEquals(listOf("News", "Sports"), storedCategories())
        assertEquals(listOf("Sport Arena"), storedCategory("2").map { it.name })
        assertEquals("sport.arena", storedCategory("2")[0].epg_channel_id)
    }

    @Test
    fun aPlaylistInAnotherFormatIsError1() {
        var result: Int? = null
        // A bare header line with format 1 is rejected; the expected -1 is error code 1 negated.
        PSParseDataRequest.ParseDataBuilder("#EXTM3U", 1).onResponse { result = it }.onError { result = -it.errorCode }.execute()
        env.await { result != null }
        assertEquals(-1, result)
    }
}
