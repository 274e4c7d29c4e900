/*
 * Checks the playback URLs UrlRequest builds after setUp has logged in as demo against StubServer.
 * Every expected URL starts with env.url and carries demo/demo123, so the login must finish before
 * any method is called. Live, movie and series streams use a path form. Catch-up URLs come either
 * in a path form or in a timeshift.php query form, chosen by the boolean argument, and can be
 * built for a show, an EPG entry or a live channel.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkmodels.CatchupShowModel
import com.dorvobex.purplesdk.sdkmodels.Episodes
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModelForSc
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import io.nn.neun.UrlRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** UrlRequest as PurpleSDK creates it, for the connection a login stored. */
@RunWith(RobolectricTestRunner::class)
class UrlRequestTest {
    private lateinit var env: SdkTestEnvironment
    private val urlRequest = UrlRequest()

    @Before
    fun setUp() {
        env = SdkTestEnvironment()
        var done: Int? = null
        PSLoginRequest.XstreamLoginBuilder(env.url, PSLoginType.XSTREAM).setUsername("demo").setPassword("demo123")
            .onResponse { done = it }.execute()
        env.await { done != null }
    }

    @After
    fun tearDown() {
        env.close()
    }

    @Test
    fun streamsAreAtThePanelsLiveMovieAndSeriesPaths() {
        val panel = env.url
        // Live streams take the form /live/username/password/streamId.extension.
        assertEquals("$panel/live/demo/demo123/101.ts", urlRequest.streamUrl(PSStreamType.LIVE, "101", "ts", null))
        assertEquals("$panel/movie/demo/demo123/201.mp4", urlRequest.movieUrl(PSStreamType.VOD, "201", "mp4", null, null))
        // An episode with no playing links gets the built /series/ path.
        assertEquals("$panel/series/demo/demo123/3011.mkv", urlRequest.streamUrl(PSStreamType.SERIES, "3011", "mkv", Episodes(id = "3011")))
        // An episode that carries a playing link gets that link unchanged, even when its
        // credentials (a and b here) differ from the login's.
        val direct = Episodes(id = "3011", playingLinkList = arrayListOf(Episodes.PlayingLink("$panel/series/a/b/3011.mkv")))
        assertEquals("$panel/series/a/b/3011.mkv", urlRequest.streamUrl(PSStreamType.SERIES, "3011", "mkv", direct))
    }

    @Test
    fun catchUpIsThePanelsTimeshiftOfTheProgramme() {
        val panel = env.url
        // The start is 1,700,000,000,000 ms, and the end is 90 × 60,000 = 5,400,000 ms later,
        // which the URLs show as duration 90.
        val start = 1_700_000_000_000L
        val end = start + 90 * 60_000L
        // SimpleDateFormat uses the JVM's default time zone here, so the test expects UrlRequest
        // to format start_time with this same zone and pattern.
        val startText = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(Date(start))
        val show = CatchupShowModel(stream_id = "101", start_time = start, end_time = end)

        // true gives the path form /timeshift/username/password/minutes/start/streamId.ts; false
        // gives timeshift.php with the same values as query parameters.
        assertEquals("$panel/timeshift/demo/demo123/90/$startText/101.ts", urlRequest.catchupUrl(show, true))
        assertEquals(
            "$panel/streaming/timeshift.php?username=demo&password=demo123&stream=101&start=$startText&duration=90",
            urlRequest.catchupUrl(show, false)
        )
        // An EPG entry carries no stream id, so it is passed as an argument. A
        // LiveChannelModelForSc carries its own id. Both give the path form with the same times.
        assertEquals(
            "$panel/timeshift/demo/demo123/90/$startText/102.ts",
            urlRequest.epgCatchupUrl(EPGModelDescription(start_time = start, end_time = end), "102", true)
        )
        assertEquals(
            "$panel/timeshift/demo/demo123/90/$startText/103.ts",
            urlRequest.liveChannelCatchupUrl(model = LiveChannelModelForSc(stream_id = "103", start_time = start, end_time = end), isXstreamServer = true)
        )
    }
}
