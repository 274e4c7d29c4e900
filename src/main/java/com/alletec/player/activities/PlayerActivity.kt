/*
 * Plays one stream (movie, series episode, catch-up show or live channel) full screen through one
 * of three engines chosen by playerType: a Media3 ExoPlayer in a PlayerView, a VLCPlayer view, or
 * a PurpleVideoView, each added to playerContainer by setupViews. onCreate calls initPlayback,
 * which creates the VAST ad player, reads stream fields from the intent and
 * viewModel.selectedModel, builds the views, then asks resumeFromHistory to look up saved
 * progress; that lookup calls startPlayback, which picks the engine's start method. Each engine's
 * progress reaches updatePlayDuration and updatePosition, which fill watchedPosition and
 * totalLength; saveHistory writes them before exit, an episode change or a player switch. Ad
 * callbacks pause and resume whichever engine is active through pausePlayerForAd, while uiHandler
 * hides the on-screen controls ten seconds after they appear or the user interacts.
 */
package com.alletec.player.activities

import android.annotation.SuppressLint
import android.app.PictureInPictureParams
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Rational
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultAllocator
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.media3.ui.SubtitleView
import androidx.recyclerview.widget.RecyclerView
import com.AdsConfig
import com.alletec.player.dialogs.TrackSelectionDialog
import com.alletec.player.utils.AdUtils
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.player.playercontrol.AdjustInfo
import com.dorvobex.player.playercontrol.ITouchSystemExecute
import com.dorvobex.player.playercontrol.IVideoTouchCallback
import com.dorvobex.player.playercontrol.MediaLightUtils
import com.dorvobex.player.playercontrol.ProgressInfo
import com.dorvobex.player.playercontrol.TouchController
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.CatchupShowModel
import com.dorvobex.purplesdk.sdkmodels.Episodes
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSEventName
import com.dorvobex.purplesdk.sdknums.PSPlayerType
import com.dorvobex.purplesdk.sdknums.PSStatus
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdknums.PSType
import com.example.purpleiptv.R
import com.fof.android.vlcplayer.VLCPlayer
import com.fof.android.vlcplayer.common.CustomDialogs
import com.fof.android.vlcplayer.models.MediaTrackModel
import com.fof.android.vlcplayer.models.TrackModel
import com.gms.ads.vsdk.AdsPlayerVast
import com.gms.ads.vsdk.BluePlayer
import io.nn.neun.AD_CONSENT
import io.nn.neun.ActivityPlayerBinding
import io.nn.neun.AppConfig
import io.nn.neun.AppDialog
import io.nn.neun.AppPreferences
import io.nn.neun.AppState
import io.nn.neun.BaseActivity
import io.nn.neun.BoolExt
import io.nn.neun.BrightnessUtils
import io.nn.neun.CustomDialog
import io.nn.neun.DecoderType
import io.nn.neun.EpisodeAdapter
import io.nn.neun.MediaSourceHelper
import io.nn.neun.MovieSeriesViewModel
import io.nn.neun.PrefKey
import io.nn.neun.SeasonAdapter
import io.nn.neun.StringUtils
import io.nn.neun.TextHelper
import io.nn.neun.TimeUtils
import io.nn.neun.analytics
import io.nn.neun.animateMaxLines
import io.nn.neun.businessType
import io.nn.neun.collapseAnimated
import io.nn.neun.configureGrid
import io.nn.neun.getAppConfig
import io.nn.neun.getPlayerType
import io.nn.neun.hideAnimated
import io.nn.neun.isMobileDevice
import io.nn.neun.isPipEnabled
import io.nn.neun.isPopupPlayerEnabled
import io.nn.neun.isTvMode
import io.nn.neun.logPlayerUsage
import io.nn.neun.prefs
import io.nn.neun.reportStatus
import io.nn.neun.requestViewFocus
import io.nn.neun.revealWithAction
import io.nn.neun.scaleView
import io.nn.neun.setProgressMax
import io.nn.neun.setRoundBorder
import io.nn.neun.setStartAngle
import io.nn.neun.showToast
import io.nn.neun.showToastText
import io.nn.neun.showWithAction
import io.nn.neun.toSafeText
import io.nn.neun.toTimeString
import io.nn.neun.txtAdsCounter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.Function0
import kotlin.Lazy
import kotlin.collections.reverse
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkTimedText

/**
 * Full-screen player screen that hosts one of three playback views (ExoPlayer, VLC or
 * PurpleVideoView) plus a VAST ad player. The companion functions give outside callers access to
 * its private state.
 * Plays a stream with one of the Exo, VLC or Purple players, chosen by playerType, and drives the
 * on-screen controls and overlays.
 */
@SuppressLint("RestrictedApi")
@UnstableApi
class PlayerActivity :
    BaseActivity(),
    PlayerView.ControllerVisibilityListener,
    View.OnClickListener,
    View.OnFocusChangeListener,
    AdsPlayerVast.OnPlayerEventChangeListener {

    /**
     * Created only by initializePlayer: from setupViews for any playerType other than VLC or
     * Purple, or lazily by startExoPlayer. releaseExoPlayer sets it back to null. togglePlayPause,
     * updateDurationDisplay and the Exo key paths dereference it with !!, so they rely on it
     * existing.
     */
    private var exoPlayer: ExoPlayer? = null
    /**
     * Built in initializePlayer and handed to the ExoPlayer builder. showTrackSelection reads it
     * to build the Exo track dialog, so it stays null for the VLC and Purple engines.
     */
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Default selector parameters for this context, applied once to trackSelector in
     * initializePlayer.
     */
    private var trackParameters: DefaultTrackSelector.Parameters? = null
    /**
     * Created only in setupViews when playerType is Exo. For the other engines it stays null, so
     * the many ?. calls on it in shared code do nothing there.
     */
    private var playerView: PlayerView? = null
    private var mediaSource: MediaSource? = null
    /**
     * The Exo track dialog currently open, set by showTrackSelection.
     */
    private var trackDialog: TrackSelectionDialog? = null
    /**
     * Thirty-second step used by seekForward and by the media rewind and fast-forward keys in
     * onKeyDown.
     */
    private val seekStepMs = 30_000
    /**
     * Written at the end of onPictureInPictureModeChanged with the new mode.
     */
    private var isInPipMode = false

    /**
     * Starts as VOD and is replaced in readIntentExtras from the type of viewModel.selectedModel.
     * It decides which panels show, whether history is saved (catch-up is not) and what happens
     * when playback ends.
     */
    private var streamType = PSStreamType.VOD
    /**
     * Passed only to the analytics status reports in the ad callbacks.
     */
    private var contentType = PSType.VABEN
    private var contentTitle = ""
    private var streamId = ""
    private var seriesId = ""
    /**
     * Duration in milliseconds as a decimal string, written by updatePosition whenever an engine
     * reports a positive duration. setWatched copies it into watchedPosition and saveHistory
     * stores it as total_length on insert.
     */
    private var totalLength = ""
    /**
     * Last positive playback position in milliseconds as a string. It stays empty until the first
     * progress callback, and saveHistory writes nothing while it is empty. onResume and the PiP
     * handler also read it to reposition VLC.
     */
    private var watchedPosition = ""
    private var currentEpisodeId: String = ""
    /**
     * URL handed to the engine; it comes from the playing_url extra or from episode selection.
     * startPlayback does nothing while it is empty.
     */
    private var playingUrl = ""
    /**
     * Row found by resumeFromHistory for the current streamId, or null. The start methods read its
     * current_length for the resume seek.
     */
    var history: HistoryModel? = null
    /**
     * Tells saveHistory whether to update an existing row or insert a new one. resumeFromHistory
     * and the post-insert lookup set it.
     */
    private var hasHistoryRow = false
    /**
     * Database uid of the history row; -1 until one is known, and saveHistory then cannot update.
     */
    private var historyId = -1L
    /**
     * One-shot guard, so the resume seek to the saved position happens only once per item even if
     * ready or playing events repeat. playNextEpisode clears it for the next episode.
     */
    var isHistorySeekDone: Boolean = false
    private var currentEpisode: Episodes? = null
    /**
     * Index into the series episode list taken from the position extra, not a time.
     * restartWithPlayer passes it on again.
     */
    private var playbackPosition: Int = 0
    /**
     * Starts equal to playbackPosition; playNextEpisode adds one before it picks the next episode,
     * and episode selection sets it to the chosen episode's index in the full list.
     */
    private var episodeIndex: Int = 0
    var playingLiveChannelUrl: String = ""
    /**
     * Returned in the result intent by finish for series. updateSeasonTitle writes it from the
     * focused season's name.
     */
    private var pendingSeason: String = ""
    /**
     * Also returned by finish for series; only setPendingTitleOf writes it.
     */
    private var pendingEpisode: String = ""

    private lateinit var binding: ActivityPlayerBinding
    private var optionsDialog: AppDialog? = null
    /**
     * True when the activity was relaunched through restartWithPlayer(true). resumeFromHistory
     * then resumes from the saved row without showing the resume dialog.
     */
    private var isPlayerSwitch = false
    private var isBuffering: Boolean = false
    /**
     * Stops showTrackSelection from opening a second Exo track dialog while one is open; the
     * dialog's dismiss callback clears it.
     */
    private var isTrackDialogShown = false
    /**
     * Set to 16:9 by buildPipParams before the PiP parameters are built.
     */
    private lateinit var aspectRatio: Rational
    private var showNavigation: Boolean = false
    /**
     * Label counted last by updatePlayDuration; a different label raises the stored play counter.
     */
    private var lastCountedLabel = ""
    private var trackLabel = ""
    /**
     * Starts at 3, so the first aspect-ratio click in Exo mode selects Zoom, the next Fill, then
     * Fit, and so on.
     */
    private var aspectRatioMode = 3
    private var isFirstPlay = false

    /**
     * Epoch milliseconds as a string, captured when the activity object is created. saveHistory
     * uses it for both first and last watch time, so every save from this screen carries the same
     * timestamp.
     */
    val startedAt = "${System.currentTimeMillis()}"
    /**
     * Last positive duration passed to updatePosition.
     */
    private var lastPositionMs: Long = -1L
    /**
     * Counts Exo error retries. preparePlayback resets it to 0 for each new start, and
     * onPlayerError retries while it is at most maxRetries, so counts 0 through 5 give six prepare
     * attempts and the seventh error shows the error text.
     */
    private var retryCount: Int = 0
    private val maxRetries = 5
    /**
     * Comes from the ISLASTEPISODE extra, and playNextEpisode recomputes it. It hides the
     * next-episode button in setupViews and readIntentExtras.
     */
    private var lastEpisode = false
    private var adAd = false
    private var isAdShown = false
    private lateinit var categoryType: String
    private var resolutionIndex = 0
    private var variablePlaybackPosition: Int = 0

    /**
     * Built once by setSeasonAdapter; later calls only move focus to the season list.
     */
    private var seasonAdapter: SeasonAdapter? = null
    /**
     * Replaced each time setEpisodeAdapter runs for a newly chosen season.
     */
    var episodeAdapter: EpisodeAdapter? = null
    private var progressBarHideJob: Job? = null
    /**
     * Created in initPlayback before setupViews, because setupViews only initialises its listener
     * and the BluePlayer while it is non-null. onDestroy sets it to null.
     */
    private var adsPlayer: AdsPlayerVast? = null
    /**
     * Assigned only when setupViews builds a BluePlayer, which it skips in ad-free state, so
     * onDestroy checks isInitialized before releasing it.
     */
    lateinit var bluePlayer: BluePlayer
    /**
     * Created by setupViews only when playerType is VLC; otherwise null, and every VLC call in
     * shared code is skipped.
     */
    private var vlcPlayer: VLCPlayer? = null
    /**
     * Created by setupViews only when playerType is Purple; otherwise null.
     */
    private var purpleVideoView: PurpleVideoView? = null
    /**
     * Reads gestures on dummyPlayerView and reports them to touchCallback.
     */
    private var touchController: TouchController? = null
    private lateinit var mainHandler: Handler

    // True when the device supports picture-in-picture
    private val pipSupported by lazy { Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) }
    /**
     * Holds the selected model and the series media info shared with the screen that opened the
     * player.
     */
    private val viewModel: MovieSeriesViewModel by viewModels()

    /**
     * Starts from AdUtils.getPlayerType, but readIntentExtras replaces it whenever the intent has
     * extras. A missing which_player key gives "", which matches none of the three isXxx checks,
     * so setupViews creates an ExoPlayer without a PlayerView and startPlayback goes to
     * startExoPlayer.
     */
    var playerType: String = AdUtils.getPlayerType()
    /**
     * Makes sure the delayed first ad load is scheduled only once for this activity.
     */
    private var isAdsLoadFirstTime = false
    /**
     * Ten-second step used only by seekBackward; seekForward and the media keys use seekStepMs.
     */
    private val rewindStepMs = 10000
    private var defaultDelayMs: Int by Delegates.notNull()
    /**
     * A value of -1 makes scheduleAdsTimer use its fixed five-second interval.
     */
    private var lastTimer: Long = -1

    /**
     * Current ad interval subscription; scheduleAdsTimer disposes the old one before it starts a
     * new one, so at most one runs.
     */
    private var adsTimerDisposable: Disposable? = null
    /**
     * The 500 ms Exo progress poll from progressUpdate.
     */
    private var progressDisposable: Disposable? = null

    private var overlayHideJob: Job? = null
    private var adsCounter: Job? = null
    /**
     * Restarts the progress poll; posted 200 ms after a user seek or the resume seek.
     */
    private val seekRunnable = Runnable { progressUpdate() }

    /**
     * Seconds left in the ad countdown; showAdsCountdown sets 5 and each tick subtracts one.
     */
    private var adSecondsLeft = 0
    /**
     * Ring value of the ad countdown; starts at 100 and each tick subtracts 25.
     */
    private var adProgressMax: Int = 100
    /**
     * Gives the touch gestures the current brightness, volume and playback progress, and applies
     * the changes they ask for.
     */
    private var touchImpl = object : ITouchSystemExecute {
        override fun getBrightnessInfo(): AdjustInfo {
            // Brightness range is 0 to 1, with the current value read from this activity's window.
            return AdjustInfo(0F, 1F, MediaLightUtils.getActivityBrightness(this@PlayerActivity))
        }

        // Range and level of the music stream. The platform minimum is only read from Android P
        // (API 28) on; older versions use 0.
        override fun getVolumeInfo(): AdjustInfo {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            return AdjustInfo(
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC)
                } else {
                    0
                }).toFloat(),
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat(),
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
            )
        }

        // Reads duration and position from whichever engine playerType selects. Exo gives
        // milliseconds, VLC its media length and time, Purple its media player's values.
        override fun getProgressInfo(): ProgressInfo? {
            val duration: Long? =
                if (isExoPlayerType()) exoPlayer?.duration else {
                    if (isVlcPlayer()) vlcPlayer?.mMediaPlayer?.length else purpleVideoView?.getMediaPLayer()?.duration
                }
            val currentPosition: Long? =
                if (isExoPlayerType()) exoPlayer?.currentPosition else {
                    if (isVlcPlayer()) vlcPlayer?.mMediaPlayer?.time else purpleVideoView?.getMediaPLayer()?.currentPosition
                }
            // A missing engine or media player gives null, so the gesture code gets no seek
            // information.
            return if (duration == null || currentPosition == null) {
                null
            } else ProgressInfo(
                0L,
                duration, currentPosition
            )

        }

        // Sets the window brightness and then shows the percentage overlay.
        override fun changeBrightnessImpl(brightness: Float) {
            MediaLightUtils.setAppBrightness(brightness, this@PlayerActivity)
            showBrightnessLevel()
        }

        // The float volume is truncated to a whole volume step, so 7.8 becomes 7, before it is
        // applied to the music stream; the overlay is then refreshed.
        override fun changeSystemVolumeImpl(volume: Float) {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                volume.toInt(),
                AudioManager.FLAG_VIBRATE
            )
            showVolumeOverlay(audioManager)
        }
    }
    /**
     * The object TouchController calls. Brightness, volume and progress requests go through
     * getTouchImpl to touchImpl; taps and drag-seeks are handled here.
     */
    private var touchCallback: IVideoTouchCallback = object : IVideoTouchCallback {
        override fun getProgressInfo(): ProgressInfo? = getTouchImpl().getProgressInfo()
        override fun getBrightnessInfo(): AdjustInfo = getTouchImpl().getBrightnessInfo()
        override fun getVolumeInfo(): AdjustInfo = getTouchImpl().getVolumeInfo()
        override fun changeBrightnessImpl(brightness: Float) =
            getTouchImpl().changeBrightnessImpl(brightness)

        override fun changeSystemVolumeImpl(volume: Float) =
            getTouchImpl().changeSystemVolumeImpl(volume)

        override fun onDoubleTap() {
        }

        // Shows the large seek-position label while a drag-seek is in progress.
        override fun onBeforeDropSeek() {
            binding.txtProgressBig.visibility = View.VISIBLE
        }

        // The same value is shown on the label and handed to the active engine's seek call, so the
        // label follows the finger even when no seek happens.
        override fun onDroppingSeek(dropSecond: Long, duration: Long) {
            binding.txtProgressBig.text = dropSecond.toTimeString()

            // While an ad plays the label still updates, but the content engine is not moved.
            adsPlayer?.let { ps ->
                if (ps.isAdsPlaying()) {
                    return
                }
            }

            // The engine is chosen in VLC, Purple, Exo order; Exo also needs a PlayerView.
            if (isVlcPlayer()) {
                vlcPlayer?.mMediaPlayer?.time = (dropSecond)
            } else if (isPurplePlayerType()) {
                purpleVideoView?.getMediaPLayer()?.seekTo(dropSecond)
            } else if (isExoPlayerType() && playerView != null) {
                exoPlayer?.seekTo(dropSecond)
            }
        }

        override fun onAfterDropSeek() {
            binding.txtProgressBig.visibility = View.GONE
        }

        // A single tap shows the controls if hidden and hides them if shown.
        override fun onSingleTap() {
            toggleControls()
        }
    }

    /**
     * Created only in initializePlayer, so with the VLC or Purple engine it stays null and the 200
     * ms progress restarts after a seek are skipped.
     */
    private var seekHandler: Handler? = null
    private var hideHandler = Handler(Looper.getMainLooper())
    /**
     * Posted by showAspectRatioText three seconds after the last call, to clear the preview label.
     */
    private var hideRunnable = Runnable { clearSeekPreview() }

    private val progressRunnable: Runnable = Runnable { updateProgressLabel() }

    /**
     * Updates the current-time label and the play counter from the ExoPlayer; with another engine
     * nothing happens.
     */
    private fun updateProgressLabel() {
        exoPlayer?.let { player ->
            if (isExoPlayerType()) {
                binding.txtCurrentTime.text = getFormattedTime(player.currentPosition)

                val position = getFormattedTime(player.currentPosition)
                updatePlayDuration(position, player.currentPosition, false)
            }
        }
    }

    /**
     * Main-thread handler that owns controlsRunnable; every schedule first removes the pending
     * one, so the ten-second hide restarts instead of stacking.
     */
    var uiHandler = Handler(Looper.getMainLooper())
    /**
     * Hides the navigation controls and the system bars together.
     */
    var controlsRunnable = Runnable {
        hideNavigationControls()
        hideSystemUi()
    }

    private fun requestFocusAt(position: Int) {
        binding.recyclerItems.requestFocus()
        if (getAppConfig().isTvMode()) {
            binding.recyclerItems.post {
                val vh = binding.recyclerItems.findViewHolderForAdapterPosition(position)
                vh?.itemView?.requestFocus()
            }
        }
    }

    /**
     * Used as the focus callback from setSelectedPosition in the episode grid.
     */
    private fun requestHolderFocus(holder: RecyclerView.ViewHolder?) {
        holder?.itemView?.requestFocus()
    }

    private fun onTrackDialogDismissed(dialog: DialogInterface) {
        trackDialog = null
        isTrackDialogShown = false
        binding.btnTrackSelection.requestFocus()
        binding.layoutControls.requestLayout()
    }

    // For AVC the default decoder list is copied and reordered before use
    private fun getDecoderInfos(
        mimeType: String, requiresSecureDecoder: Boolean, requiresTunnelingDecoder: Boolean
    ): List<MediaCodecInfo> {
        // Starts from the Media3 default decoder list for this MIME type and its secure and
        // tunneling needs.
        var decoderInfos = MediaCodecSelector.DEFAULT.getDecoderInfos(
            mimeType,
            requiresSecureDecoder,
            requiresTunnelingDecoder
        )
        if ("video/avc" == mimeType) {
            // The default selector's list is copied into an ArrayList, and decoderInfos receives
            // the copy, so the list returned by MediaCodecSelector.DEFAULT is left as it was.
            val list = ArrayList(decoderInfos)
            // Reverses the order, so for AVC the decoder the default list tries last is tried
            // first; for example a, b, c becomes c, b, a.
            list.reverse()
            decoderInfos = list
        }
        return decoderInfos
    }

    /**
     * Clears and hides the preview label when hideRunnable fires.
     */
    private fun clearSeekPreview() {
        binding.txtInfo.text = ""
        binding.txtInfo.visibility = View.INVISIBLE
    }

    /**
     * Runs three seconds after setupViews to remove the engine name shown at start.
     */
    private fun hideCurrentPlayerLabel() {
        binding.txtCurrentPlayer.text = ""
        binding.txtCurrentPlayer.visibility = View.GONE
    }

    private var brightnessHideJob: Job? = null
    private var volumeHideJob: Job? = null

    // hides the brightness gesture overlay after the given delay
    fun hideBrightnessGestureLayout(delayTimeMillis: Long) {
        // lifecycleScope cancels the pending delay on destroy. Each call cancels the hide an
        // earlier call scheduled, so the overlay stays until the last gesture's delay is over.
        brightnessHideJob?.cancel()
        // Replaces the job just cancelled, so only the latest gesture's hide remains pending.
        brightnessHideJob = lifecycleScope.launch {
            delay(delayTimeMillis)
            binding.brightnessGestureLayout.visibility = View.GONE
        }
    }

    // hides the volume gesture overlay after the given delay
    fun hideVolumeGestureLayout(delayTimeMillis: Long) {
        // Same cancel-and-replace pattern as the brightness overlay, so repeated volume changes
        // keep the overlay up.
        volumeHideJob?.cancel()
        volumeHideJob = lifecycleScope.launch {
            delay(delayTimeMillis)
            binding.volumeGestureLayout.visibility = View.GONE
        }
    }

    /**
     * Needs readIntentExtras to have set playerType, streamType and lastEpisode, and adsPlayer to
     * exist. It adds one engine view to playerContainer, sets the control panels, wires listeners
     * and touch input, and creates the ExoPlayer and ad player where needed.
     */
    fun setupViews() {

        binding.imgBackController.visibility =
            if (prefs.isMobileDevice()) View.VISIBLE else View.GONE

        // An Exo PlayerView with its own controller off, so this screen's controls are used
        // instead.
        if (isExoPlayerType()) {
            playerView = PlayerView(this)
            binding.playerContainer.addView(playerView)
            playerView?.setBackgroundColor(Color.BLACK)
            playerView?.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
            playerView?.setUseController(false)
            playerView?.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
            // initializePlayer sets the same scaling mode again once the player exists.
            exoPlayer?.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)
        } else if (isVlcPlayer()) {
            vlcPlayer = VLCPlayer(this)
            binding.playerContainer.addView(vlcPlayer)
        } else if (isPurplePlayerType()) {
            purpleVideoView = PurpleVideoView(this)
            binding.playerContainer.addView(purpleVideoView)
        }

        // The PiP button appears only on mobile devices that support PiP, and only for movies and
        // episodes.
        if (isPipSupported() && prefs.isMobileDevice()) {
            if (streamType == PSStreamType.VOD || streamType == PSStreamType.SERIES) {
                binding.includeExoLayout.btnPipMode.visibility = View.VISIBLE
            }
        }

        binding.bluePlayerView.visibility = View.VISIBLE
        binding.layoutSidePanel.visibility = View.INVISIBLE
        binding.layoutBottomPanel.visibility = View.INVISIBLE
        // Moves the panels off-screen by their own width and height; before the first layout these
        // sizes are still 0.
        binding.layoutSidePanel.translationX = binding.layoutSidePanel.width.toFloat()
        binding.layoutBottomPanel.translationY = binding.layoutBottomPanel.height.toFloat()
        binding.dummyPlayerView.requestFocus()
        binding.flAdsLayout.visibility = View.VISIBLE
        // The next-episode button shows only for series when the current episode is not the last.
        binding.llNextEpisode.visibility =
            if (lastEpisode || streamType != PSStreamType.SERIES) View.GONE
            else View.VISIBLE
        binding.includeExoLayout.btnEpisode.visibility =
            if (streamType != PSStreamType.SERIES) View.GONE else View.VISIBLE
        setClickListeners()
        setFocusListeners()
        binding.txtCurrentPlayer.setText(playerType)
        binding.txtCurrentPlayer.visibility = View.VISIBLE
        // Shows the engine name for three seconds.
        Handler(Looper.getMainLooper()).postDelayed({ hideCurrentPlayerLabel() }, 3000L)

        // Gestures on dummyPlayerView go to touchCallback.
        touchController = TouchController(touchCallback, binding.dummyPlayerView)

        // For any playerType other than VLC or Purple, including "", the ExoPlayer is created
        // here.
        if (!isVlcPlayer() && !isPurplePlayerType()) {
            initializePlayer()
        }

        // Binds the VAST player to its views; this activity gets its event callbacks.
        adsPlayer?.initListener(
            binding.adsPlayerView, this,
            resources.getString(R.string.app_name),
            "13.0", packageName, binding.dummyViewVast, this
        )

        // Ads playback is skipped when the ad-free state is set
        if (adsPlayer != null && !BoolExt.isTrue(AppState.isAdFree())) {
            // initPlayer returns the player, which apply keeps in bluePlayer; without this branch
            // bluePlayer stays uninitialised.
            BluePlayer(
                this,
                true,
                adsPlayer,
                "purple",
                resources.getString(R.string.app_name),
                !prefs.isMobileDevice(), AppConfig.AD_CONSENT,
                AdUtils.businessType()
            ).initPlayer(binding.bluePlayerView).apply { bluePlayer = this }
        }
    }

    /**
     * Shows the Exo view again and resumes it. playerView is dereferenced with !!, so callers
     * check both it and exoPlayer first.
     */
    fun resumeExoPlayback() {
        if (exoPlayer != null) {
            binding.dummyViewVast.visibility = View.GONE
            vlcPlayer?.visibility = View.GONE
            playerView!!.onResume()
            exoPlayer!!.playWhenReady = true
            exoPlayer!!.playbackState
        }
    }


    /**
     * Uses rewindStepMs, so one click moves back 10 000 ms, from 90 000 to 80 000, while
     * seekForward moves ahead 30 000 ms.
     */
    fun seekBackward() {
        if (exoPlayer == null || exoPlayer!!.duration == 0L) {
            return
        }
        // Steps back by rewindStepMs from the current position. For example, 90 000 ms with
        // rewindStepMs 30 000 seeks to 60 000 ms. A zero duration skips the seek.
        exoPlayer!!.seekTo((exoPlayer!!.currentPosition.toInt() - rewindStepMs).toLong())
        binding.btnRewind.requestFocus()
    }

    /**
     * With hardware decoding the extension renderers are off and getDecoderInfos picks codecs;
     * otherwise extension renderers are preferred over platform codecs.
     */
    fun createRenderersFactory(useHardwareDecoders: Boolean): RenderersFactory {
        val factory = DefaultRenderersFactory(this)
        if (useHardwareDecoders) factory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF).setMediaCodecSelector { mimeType, requiresSecureDecoder, requiresTunnelingDecoder ->
            getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)
        }
        else factory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)

        return factory
    }

    // Looks up saved progress for the stream and resumes, starts over or asks,
    // depending on the remembered user choice.
    fun resumeFromHistory(packageName: String, packageNameRemote: String?) {
        // logPlayback passes streamId as packageName and playingUrl as packageNameRemote.
        hasHistoryRow = false
        // hasHistoryRow is cleared before the guard, so it is reset even when there is nothing
        // to look up. An empty remote name or empty stream id skips the lookup and starts no
        // playback.
        if (packageNameRemote.isNullOrEmpty() || packageName.isEmpty()) return

        // The lookup answers through a callback, and all further steps, including starting
        // playback, run inside it.
        PurpleSDK.db.history().getHistoryByStreamId(packageName) { historyModel ->
            setHistoryOf(this, historyModel)
            val hist = history
            // A row with uid 0 counts as no saved progress.
            if (hist != null && hist.uid != 0L) {
                setHistoryIdOf(this, hist.uid)
                setHasHistoryRowOf(this, true)

                // After a player switch the saved position is resumed without asking.
                if (isPlayerSwitchOf(this)) {
                    startPlaybackOf(this, history)
                } else {
                    // The remembered choice is an exact string. "ask at video startup" shows a
                    // dialog whose buttons resume, start over or close the screen; any stored
                    // value other than the three shown starts nothing.
                    when (AppPreferences.getString(PrefKey.KEY_USER_REMEMBERED_CHOICE, "ask at video startup")) {
                        "ask at video startup" -> CustomDialog.Builder()
                            .setTitle(resources.getString(R.string.resume_dialog_title))
                            .setMessage(resources.getString(R.string.resume_dialog_message))
                            .setPositiveButton(
                                resources.getString(R.string.resume_dialog_positive),
                                HistoryCallback.ReloadPlaybackAction(this)
                            )
                            .setNegativeButton(
                                resources.getString(R.string.resume_dialog_negative),
                                HistoryCallback.ClearPlaybackAction(this)
                            )
                            .setOnCloseListener(
                                HistoryCallback.FinishActivityAction(this)
                            )
                            .show(this)

                        "resume" -> startPlaybackOf(this, history)
                        "startover" -> startPlaybackOf(this, null)
                    }
                }
            } else {
                // No row: record that and start from the beginning.
                setHasHistoryRowOf(this, false)
                startPlaybackOf(this, null)
            }
        }
    }

    /**
     * Stops the Exo progress poll without clearing the reference.
     */
    fun stopProgressUpdates() {
        progressDisposable?.dispose()
    }

    /**
     * Jumps 30 000 ms ahead of the current position, from 60 000 to 90 000 for example, then keeps
     * focus on the forward button.
     */
    fun seekForward() {
        exoPlayer?.let {
            it.seekTo((it.currentPosition.toInt() + seekStepMs).toLong())
            binding.btnForward.requestFocus()
        }
    }

    /**
     * Each call shows the text and restarts the three-second hide.
     */
    fun showAspectRatioText(text: String) {
        binding.txtAspectRatioExo.visibility = View.VISIBLE
        binding.txtAspectRatioExo.text = text
        hideHandler.removeCallbacks(hideRunnable)
        hideHandler.postDelayed(hideRunnable, 3000)
    }

    /**
     * Every control routes to onClick, which branches on the view id.
     */
    fun setClickListeners() {
        binding.btnBack.setOnClickListener(this)
        binding.btnRewind.setOnClickListener(this)
        binding.btnPlayPause.setOnClickListener(this)
        binding.btnForward.setOnClickListener(this)
        binding.playerControls.btnSavePosition.setOnClickListener(this)
        binding.playerControls.btnSwitchPlayer.setOnClickListener(this)
        binding.playerControls.btnVolumeDown.setOnClickListener(this)
        binding.playerControls.btnTracks.setOnClickListener(this)
        binding.llNextEpisode.setOnClickListener(this)
        binding.btnRetry.setOnClickListener(this)
        binding.playerControls.btnVolumeUp.setOnClickListener(this)
        binding.includeExoLayout.btnAspectRatio.setOnClickListener(this)
        binding.includeExoLayout.btnEpisode.setOnClickListener(this)
        binding.includeExoLayout.btnPipMode.setOnClickListener(this)
    }

    /**
     * Fills the episode grid for one season. curIndex is -1 when the playing episode is not in
     * this season.
     */
    fun setEpisodeAdapter(list: ArrayList<Episodes>) {
        val animation = AnimationUtils.loadLayoutAnimation(this, R.anim.episode_list_layout_animation)
        binding.vgvEpisodes.layoutAnimation = animation
        episodeAdapter = null
        val curIndex = list.indexOfFirst { it.id == currentEpisode?.id }

        binding.vgvEpisodes.setSelectedPosition(curIndex) { holder -> requestHolderFocus(holder) }

        // On selection, history for the current episode is saved first. The fields below are then
        // set straight away, not in the save callback.
        episodeAdapter = EpisodeAdapter(viewModel.getAdapterType(), list, NoOpAction) { episode, position ->
            saveHistoryOf(this, EpisodeClickHandler.SelectNextEpisodeAction(this, episode))
            setCurrentEpisodeIdOf(this, episode.id ?: "")
            updateSeekBarOf(this)

            // The index is taken from the full episode list, not the season list, so
            // playNextEpisode continues in series order from the chosen episode.
            viewModel.getMediaInfoModel()?.seriesInfoModel?.episodesList?.indexOf(episode)?.let {
                setEpisodeIndexOf(this, it)
            }

            // Link-list sources use the episode's first link; others ask the SDK to build a URL
            // from id and container extension. Both give "" when nothing is found.
            val url: String = if (viewModel.isOsLinkSource()) {
                episode.playingLinkList?.takeIf { it.isNotEmpty() }?.get(0)?.link ?: ""
            } else {
                PurpleSDK.getSeriesEpisodeUrl(episode.id, episode.container_extension) ?: ""
            }
            setPlayingUrlOf(this, url)
            setContentTitleOf(this, episode.title ?: "")
            setStreamIdOf(this, episode.id ?: "")
            setCurrentEpisodeOf(this, episode)
            hideEpisodePanel()
        }

        binding.vgvEpisodes.adapter = episodeAdapter
        binding.vgvEpisodes.requestViewFocus()
    }

    /**
     * viewModel.selectedModel must be set before this runs. The extras are read only when present,
     * and each missing key gets a default.
     */
    fun readIntentExtras() {
        intent.extras?.let { bundle ->
            lastEpisode = bundle.getBoolean("ISLASTEPISODE")
            isPlayerSwitch =
                if (bundle.containsKey("Switch_Player")) bundle.getBoolean(
                    "Switch_Player",
                    false
                ) else false
            // getString with a default returns VLC only when the key exists but holds null.
            playerType = if (bundle.containsKey("which_player"))
                bundle.getString("which_player", PSPlayerType.VLC.name) else ""
            playbackPosition = if (bundle.containsKey("position"))
                bundle.getInt("position", 0) else 0
            // Episode stepping starts from the episode index the caller passed.
            episodeIndex = playbackPosition
            playingUrl = if (bundle.containsKey("playing_url"))
                bundle.getString("playing_url", "") else ""
        }

        // The model type sets streamType, streamId and the title; a type not listed leaves the
        // defaults.
        when (val channel = viewModel.selectedModel) {
            is CatchupShowModel -> {
                streamType = PSStreamType.CATCHUP
                streamId = channel.stream_id ?: ""
                contentTitle = channel.programTitle ?: ""
            }

            is VodModel -> {
                streamType = PSStreamType.VOD
                streamId = channel.stream_id ?: ""
                contentTitle = channel.name ?: ""
            }

            is SeriesModel -> {
                streamType = PSStreamType.SERIES
                seriesId = channel.series_id ?: ""
                viewModel.getMediaInfoModel()?.seriesInfoModel?.episodesList?.let { episodes ->
                    if (episodes.size > playbackPosition) {
                        currentEpisode = episodes[playbackPosition]
                        currentEpisodeId = currentEpisode?.id ?: ""
                        contentTitle = currentEpisode?.title ?: ""
                        streamId = currentEpisode?.id ?: ""
                    }
                }
                // The ISLASTEPISODE extra, kept in lastEpisode, hides the next-episode button.
                binding.llNextEpisode.visibility = if (lastEpisode) View.GONE else View.VISIBLE
            }

            is LiveChannelModel -> {
                streamType = PSStreamType.LIVE
                streamId = channel.stream_id ?: ""
                contentTitle = channel.name ?: ""
            }
        }
    }

    /**
     * Focused playback buttons grow through onFocusChange.
     */
    fun setFocusListeners() {
        binding.playerControls.btnSavePosition.onFocusChangeListener = this
        binding.playerControls.btnSwitchPlayer.onFocusChangeListener = this
        binding.playerControls.btnVolumeDown.onFocusChangeListener = this
        binding.playerControls.btnTracks.onFocusChangeListener = this
        binding.btnPlayPause.onFocusChangeListener = this
        binding.btnForward.onFocusChangeListener = this
        binding.btnRewind.onFocusChangeListener = this
        binding.llNextEpisode.onFocusChangeListener = this
    }

    /**
     * Next engine in a fixed cycle for restartWithPlayer(true): Exo goes to Purple, Purple to VLC,
     * and VLC or any other value to Exo.
     */
    val playerTypeName: String
        get() = when {
            isExoPlayerType() -> PSPlayerType.PURPLE.name
            isPurplePlayerType() -> PSPlayerType.VLC.name
            else -> PSPlayerType.EXO.name
        }

    // region Setting Play Pause Time

    private fun updatePosition(id: String, positionMs: Long, isSeries: Boolean) {
        // Only the positive duration is kept. Media3's unset time is negative, so it leaves the
        // previous totalLength in place.
        if (positionMs > 0L) {
            lastPositionMs = positionMs
            totalLength = positionMs.toString()
        }
    }


    private fun updatePlayDuration(label: String, positionMs: Long, isSeries: Boolean) {
        // Non-positive positions, such as the start or an unset time, change nothing.
        if (positionMs <= 0) return // ignore invalid

        // the play counter is raised once for each newly played item
        if (lastCountedLabel.isNotEmpty()) {
            // The label is the formatted position, so the stored counter goes up each time the
            // label differs from the last one, ignoring case. The first call turns a missing value
            // (-1) into 0, "00:06" after "00:05" makes it 1, and a repeat of "00:06" changes
            // nothing.
            if (!lastCountedLabel.equals(label, ignoreCase = true)) {
                lastCountedLabel = label;
                AppPreferences.put(PrefKey.KEY_VAST_VOD_PLAY_DURATION,
                    AppPreferences.getInt(PrefKey.KEY_VAST_VOD_PLAY_DURATION, -1) + 1) // only on NEW item

            }
        } else {
            lastCountedLabel = label;
            AppPreferences.put(PrefKey.KEY_VAST_VOD_PLAY_DURATION,
                AppPreferences.getInt(PrefKey.KEY_VAST_VOD_PLAY_DURATION, -1) + 1) // only on NEW item

        }

        // Kept as a string because saveHistory writes it straight into current_length.
        watchedPosition = positionMs.toString() // time watched

    }
    // endregion


    // region Playback Actions & Controls

    private fun showBrightnessLevel() {
        // Cancels a pending hide so the overlay stays while brightness keeps changing.
        progressBarHideJob?.cancel()
        binding.clProgress.visibility = View.VISIBLE
        binding.progressLevel.max = 100
        // Brightness 0 to 1 becomes a percentage, so 0.42 shows 42 on both the bar and the text;
        // the overlay hides two seconds later.
        binding.progressLevel.progress = (BrightnessUtils.getBrightness(this) * 100).toInt()
        binding.txtProgressLevel.text = (BrightnessUtils.getBrightness(this) / 1f * 100).toInt().toString()
        scheduleProgressBar()
    }
    // endregion

    // region TrackSelection

    private fun showTrackSelection() {
        // Controls are hidden first so the dialog gets focus.
        hideNavigationControls()
        when {
            isExoPlayerType() -> {
                // Exo: opens a dialog only when none is open and the selector has tracks to offer.
                if (!isTrackDialogShown && trackSelector != null && TrackSelectionDialog.hasTrackContent(
                        trackSelector
                    )
                ) {
                    isTrackDialogShown = true
                    // The dismiss callback clears the flag so the next click can open the dialog
                    // again.
                    trackDialog = TrackSelectionDialog.createForSelector(trackSelector) {
                        isTrackDialogShown = false
                    }
                    trackDialog?.show(this.supportFragmentManager, null)
                }
            }

            isVlcPlayer() -> {
                // VLC: lists its tracks and passes them to showTrackSelector; an empty list gives
                // a toast.
                val tracks = vlcPlayer?.getTrackInfo(this.supportFragmentManager)
                if (!tracks.isNullOrEmpty()) {
                    showTrackSelector(tracks, this.supportFragmentManager)
                } else {
                    Toast.makeText(
                        this,
                        this.resources.getString(R.string.no_tracks_available),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            isPurplePlayerType() -> {
                Toast.makeText(
                    this,
                    this.resources.getString(R.string.no_tracks_available),
                    Toast.LENGTH_SHORT
                ).show()
            }

            else -> {
                Toast.makeText(
                    this,
                    this.resources.getString(R.string.track_selection_unavailable),
                    Toast.LENGTH_SHORT
                ).show()
            }

        }
    }

    // endregion

    // region Media Info

    private fun bindMediaInfo() {
        // Selected text views scroll long titles as a marquee.
        binding.txtMediaTitle.isSelected = true

        binding.txtMediaSeasonEpisodeTitle.isSelected = true

        binding.txtStreamType.text = streamType.name
        if (streamType == PSStreamType.SERIES) {
            binding.txtMediaSeasonEpisodeTitle.isVisible = true
            currentEpisode?.let { episode ->
                binding.txtMediaTitle.text = episode.seriesName.toSafeText()
                // Gives, for example, "S1 E3: Pilot"; a blank episode title falls back to the
                // series name.
                binding.txtMediaSeasonEpisodeTitle.text = String.format(
                    Locale.ENGLISH,
                    "S%s E%s: %s",
                    episode.season,
                    episode.episode_num,
                    episode.episodeNameTitle.toSafeText().trim().ifEmpty { episode.seriesName.toSafeText() })
                binding.txtMediaDesc.text = episode.plot
                binding.txtSeriesName.text = episode.seriesName.toSafeText()
                binding.txtSeasonEpisode.text = String.format(
                    Locale.ENGLISH,
                    "S%s E%s",
                    episode.season,
                    episode.episode_num
                )
                binding.txtEpisodeName.text =
                    String.format(
                        Locale.ENGLISH,
                        "%s",
                        episode.episodeNameTitle.toSafeText().trim().ifEmpty { episode.seriesName.toSafeText() })
            }
        } else {
            binding.txtMediaSeasonEpisodeTitle.isVisible = false
            binding.txtMediaTitle.text = this.contentTitle
            // Catch-up shows use their own description; everything else uses the loaded media
            // plot, or "".
            binding.txtMediaDesc.text = when (val live = this.viewModel.selectedModel) {
                is CatchupShowModel -> {
                    live.description
                }

                else -> {
                    this.viewModel.mediaInfo?.plot ?: ""
                }
            }
        }
    }
    // endregion

    private fun shrinkDescription() {
        binding.txtMediaDesc.animateMaxLines(10)
    }

    // region Season

    private fun setSeasonAdapter() {
        // The season list is built once; later calls only return focus to it.
        if (seasonAdapter == null) {
            val model = viewModel.mediaInfo
            if (model != null && model.seriesInfoModel != null && model.seriesInfoModel!!.seasonList != null) {
                val controller = AnimationUtils.loadLayoutAnimation(this, R.anim.grid_layout_animation)
                binding.vgvSeasons.layoutAnimation = controller
                // position of the season of the current episode, -1 if it is not in the list
                val seasonIndex = model.seriesInfoModel?.seasonList?.indexOfFirst {
                    // indexOfFirst gives -1 when the playing episode's season is not listed; the
                    // ?: 0 applies only when the season list is null.
                    it.season_number == currentEpisode?.season
                } ?: 0
                binding.vgvSeasons.setSelectedPosition(seasonIndex) { }
                // Focusing a season records its name, rebuilds the episode grid for it and marks
                // it selected.
                seasonAdapter = SeasonAdapter(
                    this,
                    true,
                    viewModel.isTvMode,
                    model.seriesInfoModel!!.seasonList!!,
                    -1
                ) { position, seasons ->
                    updateSeasonTitle(seasons.name ?: "")
                    // Keeps episodes whose season equals the season number exactly, with case
                    // counted.
                    viewModel.mediaInfo?.seriesInfoModel?.let { seriesInfo ->
                        val episodes = ArrayList<Episodes>()
                        seriesInfo.episodesList?.map { episode ->
                            if (seasons.season_number.equals(episode.season, ignoreCase = false)) episodes.add(episode)
                        }
                        setEpisodeAdapter(episodes)
                    }
                    "onSeasonFocus index=$position    Seasons=$seasons"
                    // Posted so the selection mark is applied after the grid has taken the new
                    // data.
                    binding.vgvSeasons.post { seasonAdapter?.setSelectedSeason(position) }
                }
                binding.vgvSeasons.configureGrid(1)
                binding.vgvSeasons.adapter = seasonAdapter
                if (viewModel.isTvMode) {
                    // Waits 200 ms for the children to be laid out; with seasonIndex -1,
                    // getChildAt returns null and no focus moves.
                    binding.vgvSeasons.postDelayed({
                        binding.vgvSeasons.getChildAt(seasonIndex)?.requestFocus()
                    }, 200L)
                }
            }
        } else {
            binding.vgvSeasons.requestFocus()
        }
    }

    // endregion

    // region Controls

    private fun hideEpisodePanel() {
        // After the collapse, focus goes to viewFocusHolder so it does not stay inside the hidden
        // panel.
        binding.clEpisode.collapseAnimated {
            binding.viewFocusHolder.requestFocus()
            binding.clPlayerControls.requestLayout()
        }
    }

    private fun hideNavigationControls() {
        // Same focus hand-off after the controls hide.
        binding.clNavigationControlExo.hideAnimated {
            binding.viewFocusHolder.requestFocus()
            binding.clPlayerControls.requestLayout()
        }

    }
    // endregion


    // region Auto Hide
    private fun scheduleHideOverlay(delayMs: Long) {
        // Does nothing when the overlay is already hidden. After the delay it hides the overlay
        // and the episode panel.
        if (binding.clOverlay.visibility != View.VISIBLE) return
        overlayHideJob = lifecycleScope.launch {
            delay(delayMs)
            withContext(Dispatchers.Main) {
                binding.clOverlay.isVisible = false
                hideEpisodePanel()
            }
        }
    }

    private fun scheduleProgressBar(delayMs: Long = 2000L) {
        // The two-second default is used by showBrightnessLevel.
        if (binding.clProgress.visibility != View.VISIBLE) return
        progressBarHideJob = lifecycleScope.launch {
            delay(delayMs)
            binding.clProgress.isVisible = false
        }
    }

    // endregion

    // Shows the navigation controls and hides them again after 10 seconds.
    fun showNavigationControls() {
        if (binding.clNavigationControlExo.visibility != View.VISIBLE) {
            // Not shown while the episode panel is open, so the two panels never overlap.
            if (!binding.clEpisode.isVisible) {
                updatePlayPauseIcon()
                binding.clNavigationControlExo.showWithAction {
                    binding.btnPlayPause.requestFocus()
                    binding.controlsContainer.requestLayout()
                }
                uiHandler.removeCallbacks(controlsRunnable)
                uiHandler.postDelayed(controlsRunnable, 10000)
            }
        }
    }

    // Ticks every quarter of the last timer, or every 5 seconds when no timer is set.
    fun scheduleAdsTimer(source: String?) {
        // With a timer the interval is a quarter of it, e.g. 20 000 ms gives a tick every 5 000 ms
        // to onAdsObservableTick. With -1 each five-second tick calls onDurationTick, which calls
        // this method again and restarts the interval.
        adsTimerDisposable?.dispose()

        val ticksPerTimer = 4L

        if (lastTimer != -1L) {
            adsTimerDisposable = Observable.interval(lastTimer / ticksPerTimer, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { t ->
                    onAdsObservableTick(this, t)
                }
        } else {
            adsTimerDisposable = Observable.interval(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { t ->
                    onDurationTick(this, t)
                }
        }
    }

    /**
     * Hides the controls, then reveals the episode panel; the season list is built once the reveal
     * finishes.
     */
    fun setupEpisodePanel() {

        hideNavigationControls()
        binding.clEpisode.revealWithAction {
            setSeasonAdapter()
        }
    }

    override fun onVisibilityChanged(visibility: Int) {
        // Controller visibility changes need no handling here.
    }

    /**
     * VLC only: needs both the list and a live media player, and each choice goes to
     * selectVlcTrack.
     */
    fun showTrackSelector(trackSelector: ArrayList<MediaTrackModel>?, fragmentManager: FragmentManager) {
        if (trackSelector != null && vlcPlayer != null) {
            if (vlcPlayer!!.mMediaPlayer != null) {
                val dialogFragment: DialogFragment? = CustomDialogs.createForTrackSelector(
                    trackSelector
                ) { model, index ->
                    selectVlcTrack(this, model, index)
                }
                dialogFragment?.show(fragmentManager, null)
            }
        }
    }

   /**
    * Builds the ExoPlayer with a custom load control: 5 000 ms minimum buffer, a maximum from
    * preferences (10 000 by default), 5 000 ms before start and 2 500 ms after a rebuffer. The
    * stored maximum must be at least the 5 000 ms minimum, or the Media3 builder throws
    * IllegalArgumentException.
    */
   fun initializePlayer() {
       val prefs = AppPreferences
       val maxBuffer = prefs.getInt(PrefKey.KEY_EXO_MAX_BUFFER_DURATION, 10_000)

       val loadControl = DefaultLoadControl.Builder()

           .setAllocator(DefaultAllocator(true, 64))
           .setBufferDurationsMs(
               5000,
               maxBuffer,
               5000,
               2500
           )
           .setTargetBufferBytes(-1)
           .setPrioritizeTimeOverSizeThresholds(true)
           .build()

       binding.textError.visibility = View.GONE

       playerView?.setControllerVisibilityListener(this)
       // Hardware decoding unless the saved decoder preference names something else.
       val usesHw = prefs
           .getString(PrefKey.KEY_APP_PLAYER_DECODER, DecoderType.HARDWARE_DECODER.nm) == DecoderType.HARDWARE_DECODER.nm

       val renderersFactory = createRenderersFactory(usesHw)

       trackSelector = DefaultTrackSelector(this)

       trackParameters = DefaultTrackSelector.Parameters.Builder(this).build()

       trackSelector!!.setParameters(trackParameters!!)

       // Data sources come from MediaSourceHelper; playerView, null outside Exo mode, serves as ad
       // view provider.
       val mediaSourceFactory =
           DefaultMediaSourceFactory(MediaSourceHelper.buildDataSourceFactory(this, null))
               .setAdViewProvider(playerView)

       exoPlayer = ExoPlayer.Builder(this, renderersFactory)
           .setMediaSourceFactory(mediaSourceFactory)
           .setTrackSelector(trackSelector!!)
           .setLoadControl(loadControl)
           .build()


       // Ready, loading and error events go to PlayerEventListener.
       exoPlayer?.addListener(PlayerEventListener())


       // true lets ExoPlayer request and handle audio focus for the music stream.
       exoPlayer?.setAudioAttributes(AudioAttributes.DEFAULT,true)
       exoPlayer?.playWhenReady = true
       exoPlayer?.volume = 1f
       playerView?.player = exoPlayer
       playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
       exoPlayer?.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
       playerView?.hideController()
       playerView?.player?.prepare()
       // Only the Exo path creates this handler, which the seek-refresh code uses.
       seekHandler = Handler(Looper.getMainLooper())
   }

    /**
     * Shows the music volume as a percentage. Both bar values are scaled by 100, so level 7 of 15
     * gives progress 700 of 1500 and text 46; a hide is scheduled after two seconds.
     */
    fun showVolumeOverlay(audioManager: AudioManager) {
        adsCounter?.cancel()

        binding.volumeLayout.visibility = View.VISIBLE

        binding.volumeProgress.max = 100 * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        binding.volumeProgress.progress =100 * streamVolume

        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val relativeVolume: Float = streamVolume.toFloat() / maxVolume

        val percentage = (relativeVolume * 100f).toInt()

        binding.volumeText.text = percentage.toString()
        hideVolumeGestureLayout(2000L)
    }

    /**
     * Relaunches this activity with the same stream and finishes the current one. With
     * switchPlayer the next engine from playerTypeName is used, otherwise the same one; the
     * episode index and last-episode flag are passed on.
     */
    fun restartWithPlayer(switchPlayer: Boolean) {
        val intent = Intent(this, PlayerActivity::class.java)
        intent.putExtra("whatfrom", streamType)
        intent.putExtra("Stream_ids", streamId)
        intent.putExtra("Switch_Player", switchPlayer)

        if (!switchPlayer) {
            intent.putExtra("which_player", playerType)
        } else {
            intent.putExtra("which_player", playerTypeName)
        }

        intent.putExtra("playing_url", playingUrl)
        intent.putExtra("position", playbackPosition)
        intent.putExtra("ISLASTEPISODE", lastEpisode)
        startActivity(intent)
        finish()
    }

    /**
     * One countdown tick a second later; onAdsCountdownTick schedules the next while seconds
     * remain.
     */
    fun scheduleAdsCountdownTick() {
        Handler(Looper.getMainLooper()).postDelayed({
            onAdsCountdownTick(this)
        }, 1000)
    }

    fun isExoPlayerType(): Boolean {
        return playerType.equals(PSPlayerType.EXO.name, ignoreCase = true)
    }

    // True when the view is one of the on-screen playback controls.
    fun isPlaybackControl(view: View): Boolean {
        return view == binding.btnRewind || view == binding.btnPlayPause || view == binding.btnFastForward ||
                view == binding.includeExoLayout.btnEpisode || view == binding.includeExoLayout.btnAspectRatio ||
                view == binding.includeExoLayout.btnAvc || view == binding.includeExoLayout.btnSwitchPlayer ||
                view == binding.llNextEpisode
    }

    /**
     * Shows the controls on the UI thread.
     */
    fun showDelayedControls() {
        runAction {
            applyControlsVisibility(true)
        }
    }

    /**
     * Every exit path ends here: timers are removed, each engine is stopped or paused and ads are
     * paused. For series, the chosen season and episode title are returned as the activity result.
     */
    override fun finish() {
        uiHandler.removeCallbacks(controlsRunnable)
        hideHandler.removeCallbacks(hideRunnable)
        if (purpleVideoView != null) purpleVideoView!!.pause()
        if (vlcPlayer != null) {
            vlcPlayer?.stop()
            vlcPlayer?.reset()
        }
        pausePlayer()

        adsPlayer?.pauseAds()

        if (streamType == PSStreamType.SERIES) {
            val data = Intent()
            data.putExtra("selectedSeason", pendingSeason)
            data.putExtra("selectedEpisode", pendingEpisode)
            setResult(RESULT_OK, data)
        }

        super.finish()
    }

    fun isLastEpisode() = lastEpisode

    /**
     * Flips the navigation controls based on their current visibility.
     */
    fun toggleControls() {
        if (binding.clNavigationControlExo.visibility == View.VISIBLE) {
            hideNavigationControls()
        } else {
            showNavigationControls()
        }
    }

    /**
     * Rounds to the nearest second: 3 725 400 ms gives 3 725 s, shown as "1:02:05", and 59 499 ms
     * gives "00:59". An unset time shows "00:00"; hours appear only when non-zero.
     */
    fun getFormattedTime(time: Long): String{
        var time = time
        if (time == C.TIME_UNSET) time = 0L
        var totalSeconds = (time + 500) / 1000
        val seconds = totalSeconds % 60
        totalSeconds /= 60
        val minutes = totalSeconds % 60
        totalSeconds /= 60
        val hours = totalSeconds

        return if (hours > 0) {
            String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)
        }
    }

    fun getTouchCallback(): IVideoTouchCallback = touchCallback

    fun getTouchImpl(): ITouchSystemExecute = touchImpl

    fun isPipSupported(): Boolean = pipSupported

    /**
     * The icon follows the engine named by playerType. When that engine or its media player is
     * missing, the icon is left as it is.
     */
    fun updatePlayPauseIcon() {
        when {
            isExoPlayerType() && exoPlayer != null -> when {
                exoPlayer!!.playWhenReady -> binding.btnPlayPause.setImageResource(R.drawable.ic_pause)
                !exoPlayer!!.playWhenReady -> binding.btnPlayPause.setImageResource(R.drawable.ic_play)
            }
            isVlcPlayer() && vlcPlayer != null && vlcPlayer!!.mMediaPlayer != null -> when {
                vlcPlayer!!.mMediaPlayer.isPlaying -> binding.btnPlayPause.setImageResource(R.drawable.ic_pause)
                !vlcPlayer!!.mMediaPlayer.isPlaying -> binding.btnPlayPause.setImageResource(R.drawable.ic_play)
            }
            isPurplePlayerType() && purpleVideoView != null -> when {
                purpleVideoView!!.isPlaying -> binding.btnPlayPause.setImageResource(R.drawable.ic_pause)
                else -> binding.btnPlayPause.setImageResource(R.drawable.ic_play)
            }
        }
    }

    fun isPurplePlayerType() :Boolean {
        return playerType.equals(PSPlayerType.PURPLE.name, ignoreCase = true)
    }

	/**
	 * Fixed 16:9 parameters, also set on the activity so later PiP entries use them.
	 */
	@RequiresApi(Build.VERSION_CODES.O)
	fun buildPipParams(): PictureInPictureParams {
		val ratio = Rational(16, 9)
		aspectRatio = ratio

		val params = PictureInPictureParams.Builder()
			.setAspectRatio(aspectRatio)
			.build()
		setPictureInPictureParams(params)
		return params
	}

	fun isVlcPlayer(): Boolean =
		playerType.equals(PSPlayerType.VLC.name, ignoreCase = true)

	fun updateDurationDisplay() {
		// Exo only, since it dereferences exoPlayer with !!; shows the duration and records it
		// through updatePosition.
		exoPlayer!!.let { player ->
			binding.txtDuration.text = getFormattedTime(player.duration)

			val time = getFormattedTime(player.duration)
			updatePosition(time, player.duration, false)
		}
	}

	
	fun showStatus(message: String) {
	}

	
	/**
	 * Starts a five-second ad countdown: the ring animates to full over one second and the first
	 * tick follows a second later.
	 */
	fun showAdsCountdown() {
		adSecondsLeft = 5
		adProgressMax = 100

		binding.includeAdsLayout.flAdsTimer.setVisibility(View.VISIBLE)
		binding.includeAdsLayout.txtAdsMsg.setVisibility(View.GONE)
		binding.includeAdsLayout.layoutAdsInfo.setVisibility(View.VISIBLE)

		binding.includeAdsLayout.txtAdsTimer.text = adSecondsLeft.toString()

		binding.includeAdsLayout.circularProgressBar.setProgressMax(adProgressMax.toFloat())
		binding.includeAdsLayout.circularProgressBar.setRoundBorder(true)
		binding.includeAdsLayout.circularProgressBar.setStartAngle(360.0f)

		binding.includeAdsLayout.circularProgressBar.setProgressWithAnimation(100f, 1000L)

		scheduleAdsCountdownTick()
	}

	/**
	 * Sets the bar range to the Exo duration and records it; the 500 ms progress poll starts only
	 * in Exo mode.
	 */
	fun updateSeekBar() {
		exoPlayer?.let { player ->
			binding.playerProgress.setMax(player.duration.toInt())
			binding.txtDuration.text = getFormattedTime(player.duration)

			val time = getFormattedTime(player.duration)
			updatePosition(time, player.duration, false)

			if (isExoPlayerType()) {
				progressUpdate()
			}
		}
	}

	
	/**
	 * show true means an ad is taking the screen, so the content engine is hidden, muted and
	 * paused; false restores it. Exo is paused through playWhenReady and volume; VLC and Purple
	 * are hidden and stopped in a posted call.
	 */
	fun pausePlayerForAd(show: Boolean) {
		if (!show) {
			binding.vastLoader.setVisibility(View.GONE)
			binding.dummyViewVast.setVisibility(View.GONE)
			binding.includeAdsLayout.txtAdsMsg.setVisibility(View.GONE)
			binding.includeAdsLayout.layoutAdsInfo.setVisibility(View.VISIBLE)
			binding.includeAdsLayout.flAdsTimer.setVisibility(View.GONE)
		}

		if (isExoPlayerType()) {
			logDebug()
			"pauseLivePlayer: called  isExo ........1:$show"

			// Exo: muted and paused while the ad shows, visible and playing afterwards.
			exoPlayer?.let { player ->
				player.volume = if (show) 0f else 1f
				playerView!!.setVisibility(if (show) View.GONE else View.VISIBLE)
				player.playWhenReady = !show

				if (!show) {
					showNavigation = true
					vlcPlayer?.setVisibility(View.GONE)
				}
			}
		} else if (isVlcPlayer()) {
			vlcPlayer?.let { vlc ->
				logDebug()
				"pauseLivePlayer: called  isVLC ........1:$show"

				if (show) {
					logDebug()
					"pauseLivePlayer: called  isVLC ........2:$show"

					// Posted to the view's queue, so the hide runs after the current frame.
					vlc.post { hideAndStopVlcPlayer(this) }
				} else {
					showNavigation = true
					playerView?.setVisibility(View.GONE)
					logDebug()
					"pauseLivePlayer: called  isVLC ........3:$show"

					vlc.setVisibility(View.VISIBLE)
					vlc.hideShowPlayer(false)
					// A destroyed activity is not resumed.
					if (isDestroyed()) return
					// Calls the activity's own onResume, which resumes ads and moves VLC back to
					// watchedPosition before VLC restarts below.
					onResume()
					vlc.start()
					vlc.enableVolume()
				}
			} ?: run {
				showNavigation = true
				logDebug()
			}

			vlcPlayer?.hideControl(7)
		} else if (isPurplePlayerType()) {
			purpleVideoView?.let { purple ->
				if (show) {
					logDebug()
					"pauseLivePlayer: called  isPurple ........2:$show"

					// Same posted hide as for VLC.
					purple.post { hideAndStopPurpleVideoView(this) }
				} else {
					showNavigation = true
					playerView?.setVisibility(View.GONE)
					logDebug()
					"pauseLivePlayer: called  isPurple ........3:$show"

					purple.setVisibility(View.VISIBLE)
					purple.hideShowPlayer(false)
					purple.start()
					purple.enableVolume()
				}
			} ?: run {
				showNavigation = true
				logDebug()
			}

			purpleVideoView?.hideControl()
		}
	}

	/**
	 * Ad loading or progress pauses the content; when it ends, the content resumes.
	 */
	override fun onAdBufferingOrProgress(isLoading: Boolean) {
		pausePlayerForAd(isLoading)
		binding.dummyViewVast.setVisibility(View.GONE)
	}

	/**
	 * A finished ad re-arms the ad timer.
	 */
	override fun onAdCompletion() {
		scheduleAdsTimer("onAdCompletion")
	}

	/**
	 * A failed ad is reported as a status and the timer is re-armed.
	 */
	override fun onAdError(errorMessage: String?) {
		logDebug()
		"vastAds status:onAdError=$errorMessage"

		analytics().reportStatus(streamType.name, contentType, PSStatus.BENFL)

		scheduleAdsTimer("onAdError-->$errorMessage")
	}

	/**
	 * Shows the VAST view and hides the VLC view behind it.
	 */
	override fun onAdLoaded() {
		logDebug()
		analytics().reportStatus(streamType.name, contentType, PSStatus.BENLO)
		binding.dummyViewVast.setVisibility(View.VISIBLE)
		vlcPlayer?.setVisibility(View.GONE)
	}

	/**
	 * An ad about to play shows the five-second countdown.
	 */
	override fun onAdPreLoaded() {
		logDebug()
		analytics().reportStatus(streamType.name, contentType, PSStatus.BENLO)
		showAdsCountdown()
	}

	// ================ EVENT HANDLING ================

	override fun onClick(v: View?) {
		// If an Ad is currently playing, ignore all player clicks
		adsPlayer?.isAdsPlaying?.let { isPlaying ->
			if (isPlaying) return
		}

		// Clicks on views whose ids are not listed do nothing.
		val id = v?.id
		when {
			id == R.id.btn_back -> {
				// The first back click builds the exit dialog. If a dialog reference is already
				// held, the click saves history and leaves at once.
				if (optionsDialog == null) {
					optionsDialog = AppDialog.Builder()
						.setTitle(resources.getString(R.string.exit))
						.setMessage(resources.getString(R.string.exit_confirmation))
						.setPopupEnabled(isPipSupported() && prefs().isPopupPlayerEnabled())
						.setPositiveButton(resources.getString(R.string.exit)) { 
							// Exit clears the reference, then finishes only after history has been
							// saved.
							setOptionsDialogOf(this, null)
							saveHistory { finish() }
						}
						.setNegativeAction { 
							setOptionsDialogOf(this, null) }
						.setNeutralButton(
							if (isPipSupported() && prefs().isPopupPlayerEnabled())
								resources.getString(R.string.popup_player)
							else resources.getString(R.string.cancel)
						) { 
							setOptionsDialogOf(this, null)

							// The neutral button enters PiP only when PiP and the popup setting
							// are both on; otherwise it acts as cancel.
							if (isPipSupported() && prefs().isPopupPlayerEnabled()) {
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
									enterPictureInPictureMode(buildPipParams())
								} else {
									showToastText(getString(R.string.popup_player_not_supported))
								}
							}
						}
						.setOnDismiss { 
							setOptionsDialogOf(this, null) }
						.show(this)
				} else {
					saveHistory { finish() }
				}
			}

			id == R.id.btn_next_episode -> {
				playNextEpisode()
			}

			id == R.id.btn_ads -> {
				startAds()
			}

			id == R.id.btn_tracks -> {
				
				showTrackSelection()
			}

			id == R.id.btn_show_controls -> {
				showDelayedControls()
			}

			// Play/pause goes to whichever engine playerType names.
			id == R.id.btn_play_pause -> {
				if (isExoPlayerType()) {
					togglePlayPause()
				} else if (isVlcPlayer()) {
					vlcPlayer?.playpauseonclick()
				} else if (isPurplePlayerType()) {
					purpleVideoView?.playpauseonclick()
				}
			}

			id == R.id.btn_forward -> {
				if (isExoPlayerType()) {
					seekForward()
				} else if (isVlcPlayer()) {
					vlcPlayer?.moveForward()
				} else if (isPurplePlayerType()) {
					purpleVideoView?.moveForward()
				}
			}

			id == R.id.btn_rewind -> {
				if (isExoPlayerType()) {
					seekBackward()
				} else if (isVlcPlayer()) {
					vlcPlayer?.moveBackward()
				} else if (isPurplePlayerType()) {
					purpleVideoView?.moveBackward()
				}
			}

			id == R.id.player_overlay -> {
				hideEpisodePanel()
				toggleControls()
			}

			// aspectRatioMode holds the aspect-ratio cycle state here, stepping 1 to 2 to 3 and back to
			// 1. While it holds any other value, including its initial 0, a click changes nothing.
			// Only the resize mode differs between steps; the scaling mode is the same in all
			// three.
			id == R.id.btn_aspect_ratio -> {
				// The Exo cycle is driven by aspectRatioMode, the other engines keep their own.
				if (isExoPlayerType()) {
					// Cycles Fill -> Fit -> Zoom
					when (aspectRatioMode) {
						1 -> {
							showAspectRatioText("Fill")
							playerView!!.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
							exoPlayer!!.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
							aspectRatioMode = 2
						}

						2 -> {
							showAspectRatioText("Fit")
							playerView!!.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
							exoPlayer!!.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
							aspectRatioMode = 3
						}

						3 -> {
							showAspectRatioText("Zoom")
							playerView!!.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
							exoPlayer!!.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
							aspectRatioMode = 1
						}
					}
				} else if (isVlcPlayer()) {
					// VLC returns the name of its new mode; an empty name shows nothing.
					val aspectName = vlcPlayer?.toggleVlcAspectRatio()
					if (!StringUtils.isEmpty(aspectName)) {
						showAspectRatioText(aspectName!!)
					}
				} else if (isPurplePlayerType()) {
					val purpleAspectName = purpleVideoView?.toggleAspectRatio()
					if (!StringUtils.isEmpty(purpleAspectName)) {
						showAspectRatioText(purpleAspectName!!)
					}
				}
			}

			// Direct PiP entry; before Android O a toast explains it is unavailable.
			id == R.id.btn_pip -> {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					enterPictureInPictureMode(buildPipParams())
				} else {
					showToast(R.string.popup_player_not_supported)
				}
			}

			id == R.id.btn_episode -> {
				setupEpisodePanel()
			}

			// Saves history, then relaunches with the next engine.
			id == R.id.btn_switch_player -> {
				showPlayerSelection()
			}
		}
	}

    /**
     * The binding must exist before initPlayback, which reads and writes its views. When PiP is
     * enabled the screen is also locked to sensor landscape.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setRootView(binding.root)
        PurpleSDK.connection?.let { appPrefs().setConnection(it) }
        if (appPrefs().isPipEnabled()) flip()
        initPlayback()
    }

    /**
     * Releases every engine, the ad players and both Rx subscriptions; bluePlayer only if it was
     * ever assigned.
     */
    override fun onDestroy() {
        adsCounter?.cancel()
        hideHandler.removeCallbacks(hideRunnable)
        vlcPlayer?.release()
        progressDisposable?.dispose()
        purpleVideoView?.release(true)
        releaseExoPlayer()
        adsTimerDisposable?.dispose()
        adsPlayer?.onDestroy()
        if (this::bluePlayer.isInitialized) {
            bluePlayer.onRelease()
        }
        adsTimerDisposable = null
        progressDisposable = null
        adsPlayer = null
        vlcPlayer = null
        purpleVideoView = null
        playerView = null
        super.onDestroy()
    }

    /**
     * Focused playback controls grow to 110% and shrink back when focus leaves.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (view != null && isPlaybackControl(view)) {
            view.scaleView(if (hasFocus) 1.1f else 1.0f)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Handles only key-down events; the rest goes to the superclass.
        if (event!!.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                // Back closes the innermost layer first: episode panel, then controls, then an
                // open exit dialog, and only then shows the exit dialog.
                KeyEvent.KEYCODE_BACK -> {
                    if (binding.clEpisode.isVisible) {
                        hideEpisodePanel()
                    } else if (binding.clNavigationControlExo.isVisible) {
                        hideNavigationControls()
                    } else {
                        // A second back press while the dialog is showing dismisses it.
                        val dialog = optionsDialog
                        if (dialog != null && dialog.isShowing) {
                            optionsDialog!!.dismissDialog()
                            optionsDialog = null
                            return true
                        }
                        if (optionsDialog == null) {
                            optionsDialog = AppDialog.Builder()
                                .setTitle(resources.getString(R.string.exit))
                                .setMessage(resources.getString(R.string.exit_confirmation))
                                .setNeutralVisible(isPipSupported() && appPrefs().isPipEnabled())
                                .setPositiveButton(resources.getString(R.string.exit)) {
                                    optionsDialog = null
                                    saveHistory { finish() }
                                }
                                .setNegativeAction { optionsDialog = null }
                                .setNeutralButton(
                                    if (isPipSupported() && appPrefs().isPipEnabled()) resources.getString(R.string.popup_player)
                                    else resources.getString(R.string.cancel)
                                ) {
                                    optionsDialog = null
                                    if (isPipSupported() && appPrefs().isPipEnabled()) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            enterPictureInPictureMode(buildPipParams())
                                        } else {
                                            showToast(getString(R.string.popup_player_not_supported))
                                        }
                                    }
                                }
                                .setOnDismiss { optionsDialog = null }
                                .show(this)
                            return true
                        }
                        // Reached when a dialog reference exists but is not showing: save and
                        // leave.
                        saveHistory { finish() }
                    }
                    return true
                }

                // Media keys are swallowed while an ad plays. With no matching engine they fall
                // through to the superclass.
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    if (adsPlayer?.isAdsPlaying() == true) return true
                    if (isVlcPlayer()) {
                        vlcPlayer!!.playpauseonclick()
                        return true
                    }
                    if (isPurplePlayerType()) {
                        purpleVideoView!!.playpauseonclick()
                        return true
                    }
                    if (isExoPlayerType()) {
                        togglePlayPause()
                        return true
                    }
                }

                KeyEvent.KEYCODE_MEDIA_REWIND -> {
                    if (adsPlayer?.isAdsPlaying() == true) return true
                    if (isVlcPlayer()) {
                        vlcPlayer?.moveBackward()
                        return true
                    }
                    if (isPurplePlayerType()) {
                        purpleVideoView?.moveBackward()
                        return true
                    }
                    // Exo rewind uses the 30 000 ms seekStepMs from the content position; a zero
                    // duration falls through to the superclass.
                    if (exoPlayer!!.duration != 0L) {
                        exoPlayer!!.seekTo(exoPlayer!!.contentPosition - seekStepMs)
                        return true
                    }
                }

                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                    if (adsPlayer?.isAdsPlaying() == true) return true
                    if (isVlcPlayer()) {
                        vlcPlayer?.moveForward()
                        return true
                    }
                    if (isPurplePlayerType()) {
                        purpleVideoView?.moveForward()
                        return true
                    }
                    // Fast-forward also needs the Exo view, not just the player.
                    if (isExoPlayerType() && playerView != null) {
                        exoPlayer!!.seekTo(exoPlayer!!.contentPosition + seekStepMs)
                        return true
                    }
                }

                // Up and down are consumed only while an ad plays.
                KeyEvent.KEYCODE_DPAD_UP -> {
                    if (adsPlayer?.isAdsPlaying() == true) return true
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (adsPlayer?.isAdsPlaying() == true) return true
                }

                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (adsPlayer?.isAdsPlaying() == true) return true
                    // Left from the episode list moves focus to the seasons; right does the
                    // reverse.
                    if (binding.clEpisode.isVisible && binding.rvEpisode.hasFocus()) {
                        return binding.rvSeason.requestFocus()
                    }
                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (adsPlayer?.isAdsPlaying() == true) return true
                    if (binding.clEpisode.isVisible && binding.rvSeason.hasFocus()) {
                        return binding.rvEpisode.requestFocus()
                    }
                }

                KeyEvent.KEYCODE_DPAD_CENTER -> {
                    if (adsPlayer?.isAdsPlaying() == true) return true
                    // Centre shows hidden controls; once they are visible it goes on to the
                    // focused button.
                    if (!binding.clNavigationControlExo.isVisible) {
                        showNavigationControls()
                        return true
                    }
                }

                KeyEvent.KEYCODE_VOLUME_UP -> {
                    // Raises the music volume one step, clamped to the maximum, so at 15 of 15 it
                    // stays 15. The system UI shows only with a wired headset; the overlay always
                    // updates.
                    val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val volume = (manager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() + 1)
                        .coerceIn(0.0f, manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat())
                    if (volume <= manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                        manager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            volume.toInt(),
                            if (manager.isWiredHeadsetOn) AudioManager.FLAG_SHOW_UI else 0
                        )
                    }
                    showVolumeOverlay(manager)
                    return true
                }

                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    // Lowers one step, clamped at 0, the same way.
                    val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val volume = (manager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() - 1)
                        .coerceIn(0.0f, manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat())
                    if (volume <= manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                        manager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            volume.toInt(),
                            if (manager.isWiredHeadsetOn) AudioManager.FLAG_SHOW_UI else 0
                        )
                    }
                    showVolumeOverlay(manager)
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Purple pauses; Exo and ads pause as well.
     */
    override fun onPause() {
        super.onPause()
        purpleVideoView?.pause()
        // VLC is stopped and reset rather than paused; onResume restores its position from
        // watchedPosition.
        vlcPlayer?.let {
            it.stop()
            vlcPlayer?.reset()
        }
        pausePlayer()
        adsPlayer?.pauseAds()
    }

    /**
     * On the created state it returns before calling the superclass, so neither the super call nor
     * the isInPipMode update happens.
     */
    @SuppressLint("MissingSuperCall")
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        // Nothing to update until the activity has actually started
        if (lifecycle.currentState == Lifecycle.State.CREATED) {
            return
        }
        if (isInPictureInPictureMode) {
            // Subtitles go back to the default size for the small window.
            playerView?.subtitleView?.setFractionalTextSize(SubtitleView.DEFAULT_TEXT_SIZE_FRACTION)
            hideNavigationControls()
            purpleVideoView?.resume()
            // When VLC reports it resumed and watchedPosition is non-empty, that string is read as
            // a millisecond time and playback restarts 2000 ms earlier; "90000" becomes
            // setTime(88000).
            vlcPlayer?.onResume()?.let { if (it && watchedPosition.isNotEmpty()) vlcPlayer!!.mMediaPlayer.setTime(watchedPosition.toLong() - 2000) }
            if (playerView != null && exoPlayer != null) {
                resumeExoPlayback()
            }
        } else {
            // Leaving PiP brings back the controls.
            showNavigationControls()
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        isInPipMode = isInPictureInPictureMode
    }

    /**
     * Resumes the Purple view and ads, repositions VLC and resumes Exo only when both its view and
     * player exist.
     */
    override fun onResume() {
        super.onResume()
        purpleVideoView?.resume()
        adsPlayer?.resumeAds()
        // Same restore as in PiP: VLC was stopped and reset in onPause, so it is repositioned to
        // watchedPosition minus 2000 ms, e.g. "45000" resumes at 43000.
        vlcPlayer?.onResume()?.let { if (it && watchedPosition.isNotEmpty()) vlcPlayer!!.mMediaPlayer.setTime(watchedPosition.toLong() - 2000) }
        if (playerView != null && exoPlayer != null) {
            resumeExoPlayback()
        }
    }

    override fun onStart() {
        super.onStart()
        // Logs a player-open event each time the screen starts.
        eventTracker().logEvent(PSEventName.PLAYER.name)
    }

    override fun onStop() {
        super.onStop()
        // playerType is matched against each enum's name or toString; any other string counts as
        // DEFAULT.
        val type = when (playerType) {
            PSPlayerType.VLC.name, PSPlayerType.VLC.toString() -> PSPlayerType.VLC
            PSPlayerType.EXO.name, PSPlayerType.EXO.toString() -> PSPlayerType.EXO
            PSPlayerType.PURPLE.name, PSPlayerType.PURPLE.toString() -> PSPlayerType.PURPLE
            else -> PSPlayerType.DEFAULT
        }
        eventTracker().logPlayerUsage(streamType, type)

        // VLC is stopped and reset on stop, Exo only paused.
        vlcPlayer?.stop()
        vlcPlayer?.reset()
        if (exoPlayer != null) {
            pausePlayer()
        }
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Any touch or key restarts the ten-second hide while the controls or the episode panel
        // are visible.
        if (binding.clNavigationControlExo.isVisible || binding.clEpisode.isVisible) {
            uiHandler.removeCallbacks(controlsRunnable)
            uiHandler.postDelayed(controlsRunnable, 10000L)
        }
    }

    /**
     * Called by the ad player with the same meaning as pausePlayerForAd.
     */
    override fun pauseLivePlayer(pause: Boolean) {
        pausePlayerForAd(pause)
    }

    /**
     * Replaces any running poll with a 500 ms one, but only when Exo is set to play. Each tick
     * updates the bar, time label and play counter and checks for the end.
     */
    fun progressUpdate() {
        if (progressDisposable != null) {
            progressDisposable?.dispose()
            progressDisposable = null
        }
        val player = exoPlayer
        if (player != null && player.playWhenReady) {
            progressDisposable = Observable.interval(500L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    override fun accept(t: Long) {
                        try {
                            if (exoPlayer != null && exoPlayer!!.playWhenReady) {
                                binding.playPauseButton.setImageResource(R.drawable.ic_pause)
                                binding.progressBar.max = exoPlayer?.duration?.toInt() ?: 0
                                binding.progressBar.progress = exoPlayer!!.currentPosition.toInt()
                                binding.positionText.text = getFormattedTime(exoPlayer!!.currentPosition)
                                updatePlayDuration(
                                    getFormattedTime(exoPlayer!!.currentPosition),
                                    exoPlayer!!.currentPosition,
                                    false
                                )

                                // A zero position is skipped, so the check cannot fire before
                                // playback starts.
                                if (exoPlayer!!.currentPosition.toInt() != 0) {
                                    val currentProgress: String = getFormattedTime(exoPlayer!!.currentPosition)
                                    val maxProgress = getFormattedTime(exoPlayer!!.duration)
                                    // Times are compared at second resolution. With a 5 400 200 ms
                                    // duration shown as "1:30:00", any position from 5 399 500 ms
                                    // on matches, so a movie finishes slightly early.
                                    val isVodFinished: Boolean = currentProgress == maxProgress && streamType == PSStreamType.VOD
                                    if (isVodFinished) {
                                        finish()
                                    }
                                }
                                val currentProgress = getFormattedTime(exoPlayer!!.currentPosition)
                                val maxProgress = getFormattedTime(exoPlayer!!.duration)
                                // "00:00" is excluded so an unknown duration does not count as the
                                // end. Series move to the next episode, catch-up closes.
                                if (!maxProgress.equals("00:00", ignoreCase = true) &&
                                    maxProgress.equals(currentProgress, ignoreCase = true)
                                ) {
                                    // Stops further ticks before the end is handled.
                                    progressDisposable?.dispose()
                                    if (exoPlayer != null) {
                                        setWatched()
                                        when (streamType) {
                                            PSStreamType.SERIES -> playNextEpisode()
                                            PSStreamType.CATCHUP -> finish()
                                            else -> {}
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        }
    }

    /**
     * Only clears playWhenReady, so the player keeps its position and media.
     */
    fun pausePlayer() {
        if (exoPlayer != null) {
            exoPlayer?.playWhenReady = false
            exoPlayer?.playbackState
        }
    }

    /**
     * Series only. History for the finished episode is saved first; then the index moves on and
     * the next episode's URL, id and title are set. Out of range or without a list, the screen
     * closes.
     */
    fun playNextEpisode() {
        if (streamType == PSStreamType.SERIES) {
            saveHistory {
                episodeIndex += 1
                viewModel.mediaInfo?.seriesInfoModel?.episodesList?.let { episodesList ->
                    if (episodesList.size > episodeIndex && episodeIndex >= 0) {
                        val nextEpisode = episodesList[episodeIndex]
                        currentEpisodeId = nextEpisode.id ?: ""
                        // Link-list sources use the first link, others a URL built by the SDK; ""
                        // when neither exists.
                        val streamUrl: String = if (viewModel.usesPlayingLinks()) {
                            val playingLinkList = nextEpisode.playingLinkList
                            if (playingLinkList != null) {
                                (if (playingLinkList.size > 0) playingLinkList[0].link else "") ?: ""
                            } else {
                                ""
                            }
                        } else {
                            PurpleSDK.getSeriesEpisodeUrl(nextEpisode.id, nextEpisode.container_extension) ?: ""
                        }
                        playingUrl = streamUrl
                        streamId = nextEpisode.id ?: ""
                        // The list is non-empty here because episodeIndex is in range.
                        lastEpisode = viewModel.mediaInfo?.seriesInfoModel?.episodesList?.last() == nextEpisode
                        applyControlsVisibility(false)
                        currentEpisode = nextEpisode
                        contentTitle = nextEpisode.title ?: ""
                        // Cleared so the next item can do its own resume seek.
                        isHistorySeekDone = false
                        // Starts the new episode through the history lookup, which leads to
                        // startPlayback.
                        logPlayback()
                    } else {
                        finish()
                    }
                } ?: finish()
            }
        }
    }

    /**
     * Each call raises the global ad play counter. Only the first schedules loadFirstTimeAds, five
     * seconds later. Exo calls this on every ready state, VLC on start, Purple on a resumed
     * prepare.
     */
    fun scheduleAds(playerName: String) {
        prepareAds()
        if (!isAdsLoadFirstTime) {
            isAdsLoadFirstTime = true
            Handler(Looper.getMainLooper()).postDelayed({ loadFirstTimeAds() }, 5000L)
        }
    }

    fun togglePlayPause() {
        // Exo only: exoPlayer is dereferenced with !! before any check.
        if (exoPlayer!!.playWhenReady) {
            exoPlayer!!.playWhenReady = false
            resetControlsTimer()
            onPlaybackPaused()
            binding.playPauseButton.setImageResource(R.drawable.ic_play)
            binding.playPauseButton.requestFocus()
        } else if (exoPlayer != null) {
            exoPlayer!!.playWhenReady = true
            resetControlsTimer()
            binding.playPauseButton.setImageResource(R.drawable.ic_pause)
            binding.playPauseButton.requestFocus()
        }
    }

    /**
     * A model with a non-zero uid means resume. An empty URL starts nothing; otherwise retries
     * reset, movies and episodes show their info overlay briefly and the engine named by
     * playerType starts.
     */
    fun startPlayback(model: HistoryModel?) {
        binding.textError.isVisible = false
        var resume = false
        if (model != null && model.uid != 0L) {
            resume = true
        }
        if (!StringUtils.isEmpty(playingUrl)) {
            preparePlayback()
            // A movie or an episode shows what is playing on the overlay, which then hides itself.
            if (streamType == PSStreamType.VOD || streamType == PSStreamType.SERIES) {
                bindMediaInfo()
                binding.clOverlay.isVisible = true
                scheduleHideOverlayOf(this)
            }
            val headers = HashMap<String, String>()
            // A fixed User-Agent header goes to every engine; Purple uses its own fallback only
            // when the key is missing.
            headers["User-Agent"] = "alletec"
            if (isVlcPlayer()) {
                startVlcPlayer(resume, headers, playingUrl)
            } else if (isPurplePlayerType()) {
                startPurplePlayer(resume, headers, playingUrl)
            } else {
                startExoPlayer(resume, headers, playingUrl)
            }
            // Reacts only to user drags, seeking the active engine in milliseconds; the Exo poll
            // restarts 200 ms later, while the other engines have no seek handler.
            binding.progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        if (isVlcPlayer()) {
                            vlcPlayer?.mMediaPlayer?.setTime(progress.toLong())
                        } else if (isPurplePlayerType()) {
                            purpleVideoView?.seekTo(progress)
                        } else if (isExoPlayerType()) {
                            exoPlayer?.seekTo(progress.toLong())
                        }
                        seekHandler?.removeCallbacks(seekRunnable)
                        seekHandler?.postDelayed(seekRunnable, 200L)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        }
    }

    /**
     * Hides the other engines, creates the ExoPlayer if released and starts the URL.
     */
    fun startExoPlayer(resume: Boolean, headers: HashMap<String, String>, url: String) {
        vlcPlayer?.visibility = View.GONE
        purpleVideoView?.visibility = View.GONE
        playerView?.visibility = View.VISIBLE
        if (exoPlayer == null) {
            initializePlayer()
        }
        exoPlayer?.playWhenReady = true
        val uri = Uri.parse(url)
        // The MIME type is inferred from the URL, e.g. an .m3u8 path gives HLS. Any other type
        // gives null, leaving Media3 to detect the format.
        val mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(url))
        val builder = MediaItem.Builder()
        builder.setUri(uri).setMediaMetadata(MediaMetadata.Builder().setTitle("tesss").build()).setMimeType(mimeType)
        // true resets the position, so the item starts at 0 unless the resume seek follows.
        exoPlayer?.setMediaItem(builder.build(), true)
        exoPlayer?.prepare()
        playerView?.hideController()
        if (resume) {
            if (history != null && !history!!.current_length.isNullOrEmpty()) {
                val player = exoPlayer
                if (player != null && !isHistorySeekDone) {
                    isHistorySeekDone = true
                    // Resume two seconds before the saved position
                    player.seekTo(history!!.current_length!!.toLong() - 2000)
                    seekHandler?.removeCallbacks(seekRunnable)
                    seekHandler?.postDelayed(seekRunnable, 200L)
                }
            }
        }
    }

    /**
     * Order matters: adsPlayer must exist and the extras must be read before setupViews, and
     * logPlayback runs last to start the history lookup. Controls hide after ten seconds.
     */
    fun initPlayback() {
        prepareActivity()
        adsPlayer = AdsPlayerVast()
        readIntentExtras()
        setupViews()
        logPlayback()

        uiHandler.removeCallbacks(controlsRunnable)
        uiHandler.postDelayed(controlsRunnable, 10000L)
    }

    /**
     * onDone runs on each path, immediately or after the database call.
     */
    fun saveHistory(onDone: () -> Unit) {
        // Catch-up streams are not kept in history.
        if (streamType == PSStreamType.CATCHUP) {
            onDone.invoke()
            return
        }

        if (!TextHelper.isEmpty(playingUrl)) {
            // The URL is saved as the dashboard video even when the position is not.
            AppPreferences.put(PrefKey.KEY_DASHBOARD_VIDEO_URL, playingUrl)
        }

        // Without any progress there is nothing worth saving.
        if (watchedPosition.equals("", true)) {
            onDone.invoke()
            return
        }

        // Without a history row a new row is inserted; with one the row in historyId is updated. If
        // historyId is -1, nothing is saved. onDone runs exactly once on every path, so callers
        // can chain on it.
        if (!hasHistoryRow) {
            // The new row's uid is found by looking it up again by streamId, so the next save
            // updates the row instead of adding another.
            PurpleSDK.db.history().insert(
                HistoryModel().apply {
                    connectionId = getAppData().getConnection().uid
                    stream_type = streamType
                    stream_id = streamId
                    series_id = seriesId
                    play_name = contentTitle
                    first_watch_at = startedAt
                    last_watch_at = startedAt
                    total_length = this@PlayerActivity.totalLength
                    current_length = watchedPosition
                    playing_url = playingUrl
                    player_type = playerType
                },
                {
                    PurpleSDK.db.history().getHistoryByStreamId(streamId) { saved ->
                        if (saved != null) {
                            historyId = saved.uid
                            hasHistoryRow = true
                        }
                        onDone.invoke()
                    }
                }
            )
        } else if (historyId != -1L) {
            // Movies are updated by stream id, series by series id.
            val streamValue = if (streamType == PSStreamType.VOD) streamId else seriesId
            PurpleSDK.db.history().updateMovieSeriesHistory(
                historyId,
                watchedPosition,
                startedAt,
                streamValue,
                { onDone.invoke() }
            )
        } else {
            onDone.invoke()
        }
    }

    /**
     * Does nothing when vlcPlayer is null. Errors from setSource print and close the screen.
     */
    fun startVlcPlayer(shouldResume: Boolean, map: HashMap<String, String>, url: String) {
        vlcPlayer?.let { player ->
            player.visibility = View.VISIBLE
            purpleVideoView?.visibility = View.GONE
            playerView?.visibility = View.GONE

            // Set up as non-live; catch-up hides the controller and series get previous and next
            // buttons.
            player.initPlayer(player, null, false)
            player.setLiveContent(false)
            if (streamType == PSStreamType.CATCHUP) {
                player.hideControllerForCatchup()
            }
            player.setPrevNextButton(streamType == PSStreamType.SERIES)
            player.setIsCatchup(streamType == PSStreamType.CATCHUP)
            try {
                player.setSource(
                    Uri.parse(url),
                    map,
                    AppPreferences.getString(PrefKey.KEY_APP_PLAYER_DECODER, DecoderType.HARDWARE_DECODER.nm),
                    object : VLCPlayer.VlcEventChangeListener {
                        // VLC time in milliseconds drives the bar, label and play counter.
                        override fun RunningTime(time: Long) {
                            val currentTime = TimeUtils.formatTime(time)
                            binding.seekBar.progress = time.toInt()
                            binding.textCurrentTime.text = currentTime
                            updatePlayDuration(currentTime, time, true)
                        }

                        // Duration sets the bar range and is kept as totalLength.
                        override fun TotalTime(duration: Long) {
                            val currentTime = TimeUtils.formatTime(duration)
                            binding.textTotalTime.text = currentTime
                            binding.seekBar.max = duration.toInt()
                            updatePosition(currentTime, duration, true)
                        }

                        // Ending more than a second before the end time restarts via
                        // startPlayback, e.g. end 3 600 000 and progress 3 000 000. Since
                        // isHistorySeekDone is already true, that restart makes no resume seek.
                        override fun onEndReached() {
                            vlcPlayer?.let {
                                // Ended well before the end time: restart playback instead of leaving.
                                if (it.getEndtime() - it.getCurrentProgress() > 1000) {
                                    startPlayback(history)
                                } else {
                                    when (streamType) {
                                        PSStreamType.SERIES -> playNextEpisode()
                                        PSStreamType.CATCHUP -> finish()
                                        else -> finish()
                                    }
                                }
                            }
                        }

                        override fun onHideController() {
                            // On TV devices the gesture view shows again when VLC hides its
                            // controller.
                            if (getAppData().isTvDevice()) {
                                binding.dummyPlayerView.visibility = View.VISIBLE
                            }
                        }

                        override fun onNext() {
                            playNextEpisode()
                        }

                        override fun onPausePlaying() {
                            onPlaybackPaused()
                        }

                        // Seeks to the saved position once, when resuming and the media player
                        // exists.
                        override fun onPlaying(vararg objects: Any?) {
                            if (shouldResume) {
                                history?.let { history ->
                                    if (!history.current_length.isNullOrEmpty() && player.mMediaPlayer != null && !isHistorySeekDone) {
                                        isHistorySeekDone = true
                                        // Resume slightly before the saved position.
                                        player.mMediaPlayer.time = history.current_length!!.toLong() - 2000
                                    }
                                }
                            }
                        }

                        override fun onPrevious() {
                            playNextEpisode()
                        }

                        // VLC start triggers ad scheduling.
                        override fun onStarted() {
                            scheduleAds("VLC")
                        }

                        override fun onSwitchPlayer() {
                            // Switching players runs on the UI thread.
                            runAction { showPlayerSelection() }
                        }

                        override fun onStopped() {
                        }

                        override fun onVOut() {
                        }
                    }
                )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                finish()
            }
        }
    }

    /**
     * Hides the other engines and starts the Purple view with the decoder preference. The bar
     * range starts at 1000 until TotalTime gives the real duration.
     */
    fun startPurplePlayer(shouldResume: Boolean, map: HashMap<String, String>, url: String) {
        vlcPlayer?.visibility = View.GONE
        playerView?.visibility = View.GONE
        purpleVideoView?.visibility = View.VISIBLE

        binding.seekBar.max = 1000
        binding.seekBar.keyProgressIncrement = 5
        purpleVideoView?.setVideoPath(
            url,
            if (map.containsKey("User-Agent")) map["User-Agent"] else "Purple IJK Player",
            AppPreferences.getString(PrefKey.KEY_APP_PLAYER_DECODER, DecoderType.HARDWARE_DECODER.nm)
        )
        purpleVideoView?.start()
        purpleVideoView?.setPlayerListener(object : PurpleVideoView.PurpleListener {
            override fun RunningTime(time: Long) {
                // Running time in milliseconds feeds the bar, label and play counter.
                binding.seekBar.progress = time.toInt()
                val currentTime = TimeUtils.formatTime(time)
                binding.textCurrentTime.text = currentTime
                updatePlayDuration(currentTime, time, true)
            }

            override fun SeekbarProgress(progress: Int) {
                binding.seekBar.progress = progress
            }

            override fun TotalTime(duration: Long) {
                binding.seekBar.max = duration.toInt()
                val currentTime = TimeUtils.formatTime(duration)
                binding.textTotalTime.text = currentTime
                updatePosition(currentTime, duration, true)
            }

            override fun onCompletion(player: IMediaPlayer?) {
                // Series move to the next episode; every other type closes the screen.
                when (streamType) {
                    PSStreamType.SERIES -> playNextEpisode()
                    PSStreamType.CATCHUP -> finish()
                    else -> finish()
                }
            }

            override fun onError(player: IMediaPlayer?, what: Int, extra: Int): Boolean {
                return false
            }

            override fun onInfo(player: IMediaPlayer?, what: Int, extra: Int): Boolean {
                return false
            }

            override fun onNext() {
                playNextEpisode()
            }

            // Closes the screen on the UI thread whatever the flag says.
            fun exitPlayer(exit: Boolean) {
                runAction { finish() }
            }

            override fun onBufferingUpdate(player: IMediaPlayer?, percent: Int) {
            }

            override fun onExit(exit: Boolean) {
                exitPlayer(exit)
            }

            override fun onHideController() {
                if (getAppData().isTvDevice()) {
                    binding.dummyPlayerView.visibility = View.VISIBLE
                }
            }

            override fun onPausePlaying() {
                onPlaybackPaused()
            }

            override fun onPrepared(player: IMediaPlayer?) {
                // Resumes once from the saved position minus two seconds; ads are scheduled only
                // on this resume path for the Purple engine.
                if (shouldResume) {
                    history?.let { history ->
                        if (!history.current_length.isNullOrEmpty() && !isHistorySeekDone) {
                            isHistorySeekDone = true
                            // Resume slightly before the saved position.
                            purpleVideoView?.mediaPLayer?.seekTo(
                                history.current_length!!.toLong() - 2000
                            )
                            scheduleAds("PURPLE")
                        }
                    }
                }
            }

            override fun onPlaying(vararg objects: Any?) {
                // Playing sets the pause icon on the main button.
                binding.btnPlayPause.setImageResource(R.drawable.ic_btn_pause)
            }

            override fun onPrevious() {
                playNextEpisode()
            }

            override fun onSeekComplete(player: IMediaPlayer?) {
            }

            override fun onSwitchPlayer() {
                runAction { showPlayerSelection() }
            }

            override fun onTimedText(player: IMediaPlayer?, text: IjkTimedText?) {
            }

            override fun onVideoSizeChanged(player: IMediaPlayer?, width: Int, height: Int, sarNum: Int, sarDen: Int) {
            }
        })
    }

    /**
     * Starts playback indirectly: resumeFromHistory looks up saved progress and then calls
     * startPlayback.
     */
    fun logPlayback() {
        resumeFromHistory(streamId, playingUrl)
    }

    /**
     * Releases the ExoPlayer and nulls it, so a later start builds a new one.
     */
    fun releaseExoPlayer() {
        exoPlayer?.let {
            it.release()
            exoPlayer = null
            mediaSource = null
        }
    }

    /**
     * Back is handled through onKeyDown's KEYCODE_BACK branch instead.
     */
    override fun onBackPressed() {
        // Back presses are ignored.
    }

    override fun onNaBenCompletion() {
    }

    override fun onAdsApiCall(message: String?) {
    }

    override fun onAdsLoadedJson(message: String?) {
    }

    override fun onAdsStatusChanged(message: String?) {
    }

    /**
     * Connects ExoPlayer events to the UI, ad scheduling and error retries.
     */
    inner class PlayerEventListener : Player.Listener {
        override fun onIsLoadingChanged(isLoading: Boolean) {
            // Keeps the PlayerView's built-in controller hidden whenever loading changes.
            playerView?.hideController()
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // Every entry into the ready state, including after rebuffering, schedules ads and
            // refreshes the bar and progress poll.
            if (playbackState == Player.STATE_READY) {
                scheduleAds("EXO")
                updateSeekBar()
            }
            updatePlaybackState()
        }

        override fun onPlayerError(error: PlaybackException) {
            error.printStackTrace()
            // Each error re-prepares the player and increments retryCount.
            // Once it exceeds maxRetries, the error text stays visible and no more retries
            // are made.
            if (retryCount <= maxRetries) {
                // The toast shows the count before it is incremented, so the first retry says 0.
                this@PlayerActivity.showToast(
                    "Please wait we are trying (" + retryCount + ") to play channel"
                )
                retryCount = retryCount + 1
                playerView?.hideController()
                binding.textError.visibility = View.GONE
                exoPlayer?.prepare()
            } else {
                binding.textError.visibility = View.VISIBLE
                playerView?.hideController()
            }
        }
    }


    /**
     * Ensures the action runs on the main thread.
     */
    private fun runAction(action: () -> Unit) {
        runOnUiThread { action() }
    }

    private fun logDebug() {
    }

    private fun prepareActivity() {
        // Keeps the screen on while this activity is in front, and hides the system bars.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        hideSystemUi()
    }

    private fun flip() {
        // Locks to landscape in either direction, following the sensor.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    private fun hideSystemUi() {
        // Draws edge to edge, hides the status and navigation bars and lets a swipe show them for
        // a moment.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, binding.root).let { controller ->
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    private fun applyControlsVisibility(visible: Boolean) {
        if (visible) showNavigationControls() else hideNavigationControls()
    }

    /**
     * Restarts the ten-second hide after a play or pause.
     */
    private fun resetControlsTimer() {
        uiHandler.removeCallbacks(controlsRunnable)
        uiHandler.postDelayed(controlsRunnable, 10000L)
    }

    private fun onPlaybackPaused() {
        updatePlayPauseIcon()
    }

    private fun updatePlaybackState() {
        // Buffering only when Exo reports the buffering state; the icon is refreshed either way.
        isBuffering = exoPlayer?.playbackState == Player.STATE_BUFFERING
        updatePlayPauseIcon()
    }

    private fun preparePlayback() {
        // Each new start gets a fresh retry budget and a hidden error text.
        retryCount = 0
        binding.textError.visibility = View.GONE
    }

    // Marks the item as watched to its end, so the saved history holds the full length.
    private fun setWatched() {
        watchedPosition = totalLength
    }

    /**
     * Stored for finish to return with the result.
     */
    private fun updateSeasonTitle(seasonName: String) {
        pendingSeason = seasonName
    }

    private fun showPlayerSelection() {
        // Saves history before relaunching with the next engine.
        saveHistory { restartWithPlayer(true) }
    }

    private fun prepareAds() {
        // Raises a global counter shared beyond this activity.
        ++AdsConfig.ADS_PLAY_COUNTER
    }

    private fun loadFirstTimeAds() {
        scheduleAdsTimer("loadFirstTimeAds")
    }

    private fun startAds() {
        scheduleAdsTimer("startAds")
    }

    /**
     * Static helpers that take the activity, so callbacks and other classes can read and change
     * its private state.
     */
    companion object {

        fun notifySeasonItemChanged(activity: PlayerActivity, index: Int) {
            // Refreshes one season item with a payload when the list has items.
            activity.seasonAdapter?.let { adapter ->
                if (adapter.itemCount > 0) adapter.notifyItemChanged(index, 300)
            }
        }

        fun isPurplePlayerOf(activity: PlayerActivity): Boolean =
            activity.isPurplePlayerType()

        fun isBufferingOf(activity: PlayerActivity): Boolean = activity.isBuffering

        fun scheduleHideOverlayOf(activity: PlayerActivity, delay: Long = 500L) =
            activity.scheduleHideOverlay(delay)

        fun isPlayerSwitchOf(activity: PlayerActivity): Boolean = activity.isPlayerSwitch

        fun isVlcPlayerOf(activity: PlayerActivity): Boolean = activity.isVlcPlayer()

        /**
         * Ad interval ticks go to showStatus; exceptions are printed so the subscription keeps
         * running.
         */
        fun onAdsObservableTick(activity: PlayerActivity, tick: Long) {
            try {
                activity.showStatus("initAdsObservable")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun updateSeekBarOf(activity: PlayerActivity) = activity.updateSeekBar()

        /**
         * Restarts the ad timer, which disposes and recreates the current interval.
         */
        fun onDurationTick(activity: PlayerActivity, tick: Long) {
            try {
                activity.scheduleAdsTimer("initAdsobservable -1 duration")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // 0 = subtitle, 1 = audio, 2 = video
        fun selectVlcTrack(activity: PlayerActivity, model: TrackModel, index: Int) {
            // Needs the VLC media player to exist; an index outside 0 to 2 changes nothing.
            activity.vlcPlayer?.let { vlc ->
                when (index) {
                    0 -> vlc.mMediaPlayer.setSpuTrack(model.id)
                    1 -> vlc.mMediaPlayer.setAudioTrack(model.id)
                    2 -> vlc.mMediaPlayer.setVideoTrack(model.id)
                }
            }
        }

        fun playNextEpisodeOf(activity: PlayerActivity) = activity.playNextEpisode()

        fun playOnVlcOrExoOf(activity: PlayerActivity, url: String) = activity.scheduleAds(url)

        fun togglePlayPauseOf(activity: PlayerActivity) = activity.togglePlayPause()

        /**
         * Five ticks go from 5 seconds and ring 100 to 4/75, 3/50, 2/25, 1/0 and 0/-25. The
         * negative ring value is not drawn, and at 0 the ad message replaces the timer.
         */
        fun onAdsCountdownTick(activity: PlayerActivity) {
            activity.adSecondsLeft--
            activity.binding.includeAdsLayout.txtAdsCounter.text = activity.adSecondsLeft.toString()
            activity.adProgressMax -= 25
            if (activity.adProgressMax >= 0) {
                activity.binding.includeAdsLayout.circularProgressBar.updateProgress(activity.adProgressMax)
            }
            if (activity.adSecondsLeft != 0) {
                activity.scheduleAdsCountdownTick()
            } else {
                activity.binding.includeAdsLayout.txtAdsMsg.visibility = View.VISIBLE
                activity.binding.includeAdsLayout.layoutAdsInfo.visibility = View.GONE
            }
        }

        fun startPlaybackOf(activity: PlayerActivity, model: HistoryModel?) =
            activity.startPlayback(model)

        fun setHasHistoryRowOf(activity: PlayerActivity, hasRow: Boolean) {
            activity.hasHistoryRow = hasRow
        }

        fun setHistoryIdOf(activity: PlayerActivity, id: Long) {
            activity.historyId = id
        }

        fun setContentTitleOf(activity: PlayerActivity, title: String) {
            activity.contentTitle = title
        }

        fun setStreamIdOf(activity: PlayerActivity, id: String) {
            activity.streamId = id
        }

        fun setEpisodeListOf(activity: PlayerActivity, list: ArrayList<Episodes>) =
            activity.setEpisodeAdapter(list)

        fun setOptionsDialogOf(activity: PlayerActivity, dialog: AppDialog?) {
            activity.optionsDialog = dialog
        }

        fun setHistoryOf(activity: PlayerActivity, model: HistoryModel?) {
            activity.history = model
        }

        fun setCurrentEpisodeOf(activity: PlayerActivity, episodes: Episodes) {
            activity.currentEpisode = episodes
        }

        fun setPlayingUrlOf(activity: PlayerActivity, url: String) {
            activity.playingUrl = url
        }

        /**
         * Called in a posted task when an ad starts. vlcPlayer must be non-null; it is hidden,
         * paused if playing, and muted.
         */
        fun hideAndStopVlcPlayer(activity: PlayerActivity) {
            activity.vlcPlayer!!.apply {
                hideShowPlayer(true)
                visibility = View.GONE
                if (isPlaying()) pause()
                setBackgroundColor(Color.BLACK)
                disableVolume()
            }
        }

        fun setPlaybackPositionOf(activity: PlayerActivity, position: Int) {
            activity.playbackPosition = position
        }

        /**
         * Same as for VLC: requires purpleVideoView, then hides, pauses and mutes it.
         */
        fun hideAndStopPurpleVideoView(activity: PlayerActivity) {
            activity.purpleVideoView!!.apply {
                hideShowPlayer(true)
                visibility = View.GONE
                if (isPlaying()) pause()
                setBackgroundColor(Color.BLACK)
                disableVolume()
            }
        }

        fun setIsBufferingOf(activity: PlayerActivity, buffering: Boolean) {
            activity.isBuffering = buffering
        }

        fun setEpisodeIndexOf(activity: PlayerActivity, index: Int) {
            activity.episodeIndex = index
        }

        fun setSeasonAdapterOf(activity: PlayerActivity) = activity.setSeasonAdapter()

        fun setCurrentEpisodeIdOf(activity: PlayerActivity, id: String) {
            activity.currentEpisodeId = id
        }

        fun showPlayOnVlcOrExoStatus(activity: PlayerActivity) {
            activity.showStatus("scheduleAds")
        }

        /**
         * The stored title is returned by finish as the selected episode.
         */
        fun setPendingTitleOf(activity: PlayerActivity, title: String) {
            activity.pendingEpisode = title
        }

        fun updatePlayPauseIconOf(activity: PlayerActivity) = activity.updatePlayPauseIcon()

        fun buildPipParamsOf(activity: PlayerActivity): PictureInPictureParams =
            activity.buildPipParams()

        fun updateDurationDisplayOf(activity: PlayerActivity) = activity.updateDurationDisplay()

        /**
         * Lets callers chain work after history is saved, such as episode selection.
         */
        fun saveHistoryOf(activity: PlayerActivity, callback: Function0<Unit>) =
            activity.saveHistory(callback)
    }

}
