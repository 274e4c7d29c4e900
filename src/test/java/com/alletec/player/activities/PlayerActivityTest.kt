/*
 * Drives PlayerActivity end to end on Robolectric. Each test stores an Xtream connection, fetches
 * catalog data through PurpleSDK into the database, looks the item up by id, then launches the
 * screen through PlayerLauncher. fetch and query turn the SDK's and database's callback calls into
 * blocking results by polling through env.await. Each test picks its player engine in
 * AppPreferences before launch, and helpers reach the live player through the first child of
 * player_container. Playback needs the main looper idled as well as real time to pass, and play
 * combines the two.
 */
package com.alletec.player.activities

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.alletec.player.App
import com.alletec.player.dialogs.TrackSelectionDialog
import com.alletec.player.screens.AppTestEnvironment
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.example.purpleiptv.R
import com.fof.android.vlcplayer.VLCPlayer
import io.nn.neun.AppPreferences
import io.nn.neun.PlayerLauncher
import io.nn.neun.PrefKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import java.time.Duration

/**
 * The player screen against the stub panel: an Xtream login, a fetch, then PlayerLauncher with the
 * panel's stream URL, as the movie and series screens open it. The stub's streams are A-law WAV
 * files, which ExoPlayer opens and plays on the clock of the test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class PlayerActivityTest {
    /**
     * Shared harness for the stub panel, the app, activity launching and waiting; it is closed
     * after every test.
     */
    private val env = AppTestEnvironment()

    @Before
    fun login() {
        // Every test starts logged in with the stub's demo account, so the SDK builds panel URLs
        // with these credentials, as the URL assertions show.
        env.storeConnection("demo", "demo123", "Home")
    }

    @After
    fun tearDown() = env.close()

    private fun fetch(type: PSStreamType) {
        var done = false
        // LIVE and SERIES have their own fetch; every other type, VOD included, falls back to
        // fetchVod.
        val builder = when (type) {
            PSStreamType.LIVE -> PurpleSDK.fetchLiveTv()
            PSStreamType.SERIES -> PurpleSDK.fetchSeries()
            else -> PurpleSDK.fetchVod()
        }
        // done is set from the response callback and polled by env.await; an error response calls
        // fail with its error code.
        builder.onResponse { done = true }.onError { fail("fetch of $type: ${it.errorCode}") }.execute()
        env.await("the fetch of $type") { done }
    }

    /**
     * Turns a callback API into a return value: run gets a setter, and the value is read once
     * env.await sees done. The unchecked cast does not test for null, so a callback that delivers
     * null returns null. Callers that may get null ask for a nullable T and apply !!.
     */
    private fun <T> query(what: String, run: ((T) -> Unit) -> Unit): T {
        var result: T? = null
        var done = false
        run {
            result = it
            done = true
        }
        env.await(what) { done }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * Fetches the VOD catalog, loads the movie with stream id 201 from the database and builds its
     * panel URL from stream id and container extension; !! fails if the SDK gives no URL.
     */
    private fun movie(): Pair<BaseModel, String> {
        fetch(PSStreamType.VOD)
        val vod = query<VodModel>("the movie") { PurpleSDK.getDb().vod().getMovieByStreamId("201", onDbOperation = it) }
        return vod to PurpleSDK.getMovieUrl(vod.stream_id, vod.container_extension)!!
    }

    /**
     * index and the final false go to PlayerLauncher unchanged; the test then waits for
     * PlayerActivity to start and uses the instance env.launch returns.
     */
    private fun open(model: BaseModel, mediaInfo: MediaInfoModel?, url: String, type: PSStreamType, index: Int = 0): PlayerActivity {
        PlayerLauncher.launch(env.app, model, mediaInfo, url, type, index, false)
        return env.launch(env.awaitStarted(PlayerActivity::class.java))
    }

    private fun <T : View> view(activity: PlayerActivity, id: Int): T = activity.findViewById(id)

    /**
     * Child 0 is the engine's own view; the tests cast it to PlayerView, VLCPlayer or
     * PurpleVideoView according to the setting.
     */
    private fun playerView(activity: PlayerActivity): View = view<FrameLayout>(activity, R.id.player_container).getChildAt(0)

    /**
     * The casts throw if the setting picked another engine, so every call also checks that EXO was
     * used.
     */
    private fun exo(activity: PlayerActivity): ExoPlayer = (playerView(activity) as PlayerView).player as ExoPlayer

    /** Lets the player's clock run; the progress poll ticks every 500 ms of real time. */
    private fun play(millis: Long) {
        // Each step advances the main looper's clock by 100 ms and sleeps 60 ms of real time. A
        // duration not divisible by 100 rounds up: 1 050 runs 11 steps, 1 100 ms of looper time.
        var left = millis
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(60)
            left -= 100
        }
    }

    private fun awaitPosition(activity: PlayerActivity, atLeast: Long) {
        // Polls the ExoPlayer position until it reaches atLeast; the text passed to env.await
        // names what is being awaited.
        env.await("playback past $atLeast ms") { exo(activity).currentPosition >= atLeast }
    }

    /** Back, then Exit in the exit dialog: the history is saved before the screen closes. */
    private fun exit(activity: PlayerActivity) {
        // onKeyDown is called directly rather than dispatched, so view focus plays no part.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        env.await("the screen to close") { activity.isFinishing }
    }

    /**
     * Reads the stored history row for a stream id; null means nothing was saved.
     */
    private fun history(streamId: String): HistoryModel? =
        query("the history") { PurpleSDK.getDb().history().getHistoryByStreamId(streamId, it) }

    @Test
    fun aMoviePlaysInExoPlayerFromItsPanelUrlAndSavesItsHistory() {
        // The per-type setting picks the engine before launch. EXO makes child 0 a PlayerView, so
        // exo() works.
        AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_MOVIE, "EXO")
        val (vod, url) = movie()
        // The movie URL is the panel base, then /movie/, the account's username and password, and
        // finally the stream id with the container extension.
        assertEquals("${env.url}/movie/demo/demo123/201.mp4", url)

        val player = open(vod, null, url, PSStreamType.VOD)
        assertEquals("EXO", view<TextView>(player, R.id.txt_current_player).text)
        // Waits for 6 s of media time, then plays on so the 500 ms progress poll can record a
        // position past 6 000 before exit.
        awaitPosition(player, 6_000)
        play(1_000)
        assertEquals(url, exo(player).currentMediaItem!!.localConfiguration!!.uri.toString())
        exit(player)

        val saved = history("201")!!
        assertEquals(PSStreamType.VOD, saved.stream_type)
        // Lengths are stored as text: total_length is compared as a string and current_length is
        // parsed to Long.
        assertEquals("180000", saved.total_length)
        // current_length has only a lower bound, since playback keeps running between the wait and
        // the exit.
        assertTrue(saved.current_length!!.toLong() >= 6_000)
        assertEquals(url, saved.playing_url)
    }

    @Test
    fun reopeningAMovieOffersResumeAndResumesAtTheSavedPosition() {
        AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_MOVIE, "EXO")
        val (vod, url) = movie()
        val first = open(vod, null, url, PSStreamType.VOD)
        // 20 s of playback leaves the position well away from the start, so a resume can be told
        // apart from starting over.
        awaitPosition(first, 20_000)
        play(1_000)
        exit(first)
        val saved = history("201")!!.current_length!!.toLong()

        // The second open finds the saved history and shows the resume dialog.
        val again = open(vod, null, url, PSStreamType.VOD)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(again.getString(R.string.resume_dialog_title), shadowOf(dialog).title)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the looper lets the seek triggered by the positive button reach the player before
        // its position is read.
        shadowOf(Looper.getMainLooper()).idle()
        val position = exo(again).currentPosition
        // The allowed range is from saved minus 2 000 up to, but not including, saved. With saved
        // 21 300, positions 19 300 to 21 299 pass.
        assertTrue("resumed at $position, saved $saved", position >= saved - 2_000 && position < saved)
    }

    @Test
    fun aSeriesEpisodePlaysShowingWhatPlaysAndNextEpisodePlaysTheNextOne() {
        AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_SERIES, "EXO")
        fetch(PSStreamType.SERIES)
        // The series row saved by the fetch is the model the player receives; the episodes come
        // from the details call below.
        val series = query<BaseModel?>("the series") { PurpleSDK.getDb().series().getSeriesBySeriesId("301", onDbOperation = it) }!!
        var info: MediaInfoModel? = null
        // Details arrive through onMediaInfoResponse; a non-null info ends the wait.
        PurpleSDK.getSeriesDetails("301").onMediaInfoResponse { info = it }.onError { fail("details") }.execute()
        env.await("the series details") { info != null }
        val episodes = info!!.seriesInfoModel!!.episodesList!!
        // The episode URL is built from the episode id and container extension, the same way as
        // the next one below.
        val first = PurpleSDK.getSeriesEpisodeUrl(episodes[0].id, episodes[0].container_extension)!!

        val player = open(series, info, first, PSStreamType.SERIES)
        val overlay = view<View>(player, R.id.cl_overlay)
        // The overlay must be shown at start and hidden again by 3 s of playback.
        env.await("the overlay") { overlay.isShown }
        val episode = episodes[0]
        // The expected title has the form S<season> E<episode_num>: <name>, for example S1 E2:
        // Name.
        assertEquals("S${episode.season} E${episode.episode_num}: ${episode.episodeNameTitle}", view<TextView>(player, R.id.txt_media_season_episode_title).text)
        awaitPosition(player, 3_000)
        assertFalse(overlay.isShown)
        assertEquals(first, exo(player).currentMediaItem!!.localConfiguration!!.uri.toString())
        // This test needs at least two episodes, since episodes[1] is used below.
        assertEquals(View.VISIBLE, view<View>(player, R.id.btn_next_episode).visibility)
        play(1_000)

        view<View>(player, R.id.btn_next_episode).performClick()
        val next = PurpleSDK.getSeriesEpisodeUrl(episodes[1].id, episodes[1].container_extension)!!
        // The switch is confirmed by the current media item's URI changing to the second episode's
        // URL.
        env.await("the next episode") { exo(player).currentMediaItem!!.localConfiguration!!.uri.toString() == next }
        awaitPosition(player, 2_000)
        assertEquals("${env.url}/series/demo/demo123/${episodes[1].id}.${episodes[1].container_extension}", next)
        // Moving on must save history for the episode just left, keyed by its id.
        assertNotNull(history(episodes[0].id!!))
    }

    @Test
    fun aLiveChannelPlaysInVlcAndInThePurplePlayerWhenTheSettingsChooseThem() {
        fetch(PSStreamType.LIVE)
        val channel = query<BaseModel?>("the channel") { PurpleSDK.getDb().liveTv().getLiveTvByStreamId("101", false, it) }!!
        // Live URLs use the ts container here.
        val url = PurpleSDK.getLiveTvUrl("101", "ts")!!

        // The setting is read at launch, so changing it between the two opens switches the engine
        // for the second one.
        AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_LIVE_TV, "VLC")
        val vlc = open(channel, null, url, PSStreamType.LIVE)
        val vlcView = playerView(vlc) as VLCPlayer
        // mMediaPlayer may still be null right after launch, hence the safe call.
        env.await("VLC to play") { vlcView.mMediaPlayer?.isPlaying == true }
        assertEquals("VLC", view<TextView>(vlc, R.id.txt_current_player).text)

        AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_LIVE_TV, "PURPLE")
        val purple = open(channel, null, url, PSStreamType.LIVE)
        val purpleView = playerView(purple) as PurpleVideoView
        env.await("the Purple player to play") { purpleView.isPlaying }
        // The Purple engine plays through IjkMediaPlayer, whose dataSource must equal the panel
        // URL.
        assertEquals(url, (purpleView.mediaPLayer as IjkMediaPlayer).dataSource)
        assertEquals("PURPLE", view<TextView>(purple, R.id.txt_current_player).text)
    }

    @Test
    fun seekingForwardMovesThePositionAndItsTime() {
        AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_MOVIE, "EXO")
        val (vod, url) = movie()
        val player = open(vod, null, url, PSStreamType.VOD)
        awaitPosition(player, 1_000)
        val before = exo(player).currentPosition

        view<View>(player, R.id.btn_forward).performClick()
        // The position is read right after the click with no looper idle, so the jump of at least
        // 30 s must take effect at once.
        assertTrue(exo(player).currentPosition >= before + 30_000)
        env.await("the time to show the seek") {
            // The time label follows the progress poll, so it is awaited: about 1 s plus a 30 s
            // jump gives text such as 00:31.
            view<TextView>(player, R.id.text_current_time).text.toString().startsWith("00:3")
        }
    }

    @Test
    fun theAspectRatioButtonCyclesZoomFillAndFit() {
        AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_MOVIE, "EXO")
        val (vod, url) = movie()
        val player = open(vod, null, url, PSStreamType.VOD)
        val label = view<TextView>(player, R.id.txt_aspect_ratio_exo)
        val modes = ArrayList<String>()
        repeat(3) {
            // Each click must change the label text and resizeMode together; three clicks give
            // Zoom, Fill, Fit in that order.
            view<View>(player, R.id.btn_aspect_ratio).performClick()
            modes += label.text.toString() + ":" + (playerView(player) as PlayerView).resizeMode
        }
        assertEquals(
            listOf(
                "Zoom:" + AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
                "Fill:" + AspectRatioFrameLayout.RESIZE_MODE_FILL,
                "Fit:" + AspectRatioFrameLayout.RESIZE_MODE_FIT
            ), modes
        )
        // The label must stay visible after the third click.
        assertEquals(View.VISIBLE, label.visibility)
    }

    @Test
    fun pickingATrackOfAStreamWithTracksSelectsIt() {
        AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_MOVIE, "EXO")
        val (vod, url) = movie()
        val player = open(vod, null, url, PSStreamType.VOD)
        awaitPosition(player, 1_000)

        view<View>(player, R.id.btn_tracks).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single fails if the tracks button opened no TrackSelectionDialog or opened more than
        // one.
        val dialog = player.supportFragmentManager.fragments.filterIsInstance<TrackSelectionDialog>().single()
        val list = (dialog.dialog as AlertDialog).listView
        // The stub stream offers exactly one selectable entry.
        assertEquals(1, list.adapter.count)
        shadowOf(list).performItemClick(0)

        val selector = exo(player).trackSelector as DefaultTrackSelector
        // Picking it must record one track-selection override, and it must be for the audio track
        // type.
        assertEquals(1, selector.parameters.overrides.size)
        assertEquals(C.TRACK_TYPE_AUDIO, selector.parameters.overrides.keys.single().type)
    }

    @Test
    fun aVerticalDragOnTheRightChangesTheVolumeAndItsLevel() {
        AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_MOVIE, "EXO")
        val (vod, url) = movie()
        val audio = env.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Level 5 is set before launch as the starting volume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val player = open(vod, null, url, PSStreamType.VOD)

        val surface = view<View>(player, R.id.player_overlay)
        // A 1000 by 500 layout puts x 800 in the right half of the surface.
        surface.layout(0, 0, 1000, 500)
        val time = SystemClock.uptimeMillis()
        // Down at y 400 and up at y 150 is an upward drag of 250 px, half the 500 px height.
        surface.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 800f, 400f, 0))
        surface.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 800f, 150f, 0))
        surface.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 800f, 150f, 0))

        val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        // Half the height must add half the maximum, using integer division: with a max of 15, the
        // level goes from 5 to 5 + 7 = 12.
        assertEquals(5 + max / 2, volume)
        assertEquals(View.VISIBLE, view<View>(player, R.id.volume_layout).visibility)
        // The label shows the level as a whole percentage of max: 12 of 15 gives 80.
        assertEquals((volume * 100 / max).toString(), view<TextView>(player, R.id.volume_text).text)
    }

    @Test
    fun pictureInPictureIsRequestedWhereTheDeviceAllowsIt() {
        AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_MOVIE, "EXO")
        // The device type is set to mobile both in the preferences and in AppData before any
        // launch.
        AppPreferences.put(PrefKey.KEY_DEVICE_TYPE, "Mobile")
        io.nn.neun.AppData.setMobileDevice(true)
        val (vod, url) = movie()
        // With the feature off, the first open must hide the PiP button.
        shadowOf(env.app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, false)

        val without = open(vod, null, url, PSStreamType.VOD)
        assertEquals(View.GONE, view<View>(without, R.id.btn_pip).visibility)

        // Turning the feature on before a second open must make the button visible.
        shadowOf(env.app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        val with = open(vod, null, url, PSStreamType.VOD)
        assertEquals(View.VISIBLE, view<View>(with, R.id.btn_pip).visibility)
        assertFalse(with.isInPictureInPictureMode)
        view<View>(with, R.id.btn_pip).performClick()
        // The click must put the activity into picture-in-picture mode.
        assertTrue(with.isInPictureInPictureMode)
    }
}
