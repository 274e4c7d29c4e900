/*
 * Checks subtitle search and download through PurpleSDK against the stub; setUp points every
 * external service URL in SdkSettings at the stub. search starts an Activity, calls searchSubtitle
 * and folds either callback into one pair: a code with the items, or null with the error.
 * Downloads land in the app's files directory and are recorded in the SubtitleModel table.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync

import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import android.app.Activity
import com.dorvobex.purplesdk.sdkmodels.OpenSubtitleItem
import com.dorvobex.purplesdk.sdkmodels.OpenSubtitlesUrl
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdkrequest.requests.SdkTestEnvironment
import io.nn.neun.SdkSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Subtitle search for a title (its IMDb id from OMDb, then the subtitle service) and a download into the app's files. */
@RunWith(RobolectricTestRunner::class)
class SubtitleTest {
    private lateinit var env: SdkTestEnvironment

    @Before
    fun setUp() {
        env = SdkTestEnvironment()
        env.useCloud()
        SdkSettings.omdbBaseUrl = env.url + "/omdb/"
        SdkSettings.titleStoreUrl = env.url + "/titles/"
        SdkSettings.imdbUrl = env.url + "/imdb/"
        SdkSettings.openSubtitlesUrl = env.url + "/subtitles/"
    }

    @After
    fun tearDown() = env.close()

    private fun search(query: String, streamType: PSStreamType, season: String? = null, episode: String? = null): Pair<Int?, Any?> {
        // searchSubtitle takes an Activity, so Robolectric builds and sets up a real one for each
        // search.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var result: Pair<Int?, Any?>? = null
        PurpleSDK.searchSubtitle(
            activity, OpenSubtitlesUrl(streamType, query, season, episode), "omdb-test-key",
            { code, items -> result = code to items }, { error -> result = null to error }
        )
        env.await { result != null }
        return result!!
    }

    @Test
    fun searchAndDownload() {
        val (code, found) = search("The Long Chase", PSStreamType.VOD)
        assertEquals(200, code)
        val items = found as List<*>
        assertEquals(2, items.size)
        val english = items.map { it as OpenSubtitleItem }.first { it.languageName == "English" }

        // The expected file name is the language, a hyphen and the subtitle's file name, inside
        // the app's files directory.
        val file = File(RuntimeEnvironment.getApplication().filesDir, english.languageName + "-" + english.subFileName)
        var path: String? = null
        PurpleSDK.downloadSubtitle(english, "2001", { path = it }, { throw it })
        env.await { path != null }
        assertEquals(file.path, path)
        assertTrue(file.readText().contains("Before dawn."))
        // The download records a row tying content 2001 to subtitle 5001.
        env.database.query("SELECT contentId, subtitleId FROM SubtitleModel", null).use {
            assertTrue(it.moveToFirst())
            assertEquals("2001", it.getString(0))
            assertEquals("5001", it.getString(1))
        }
    }

    @Test
    fun anEpisodeAndATitleOnlyImdbKnows() {
        // A series search passes season 1 and episode 1, and must narrow the results to that one
        // episode's file.
        val (code, found) = search("Harbour Town", PSStreamType.SERIES, "1", "1")
        assertEquals(200, code)
        assertEquals("harbour.town.s01e01.en.srt", ((found as List<*>).single() as OpenSubtitleItem).subFileName)

        // Interstellar is a title that only the IMDb stub knows; the search must still end with
        // its single subtitle.
        val (imdbCode, imdbFound) = search("Interstellar", PSStreamType.VOD)
        assertEquals(200, imdbCode)
        assertEquals("interstellar.en.srt", ((imdbFound as List<*>).single() as OpenSubtitleItem).subFileName)
    }
}
