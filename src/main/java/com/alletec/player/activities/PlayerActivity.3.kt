package com.alletec.player.activities

import android.annotation.SuppressLint
import android.app.PictureInPictureParams
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.media3.common.C
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView
import com.example.purpleiptv.R
import com.fof.android.vlcplayer.VLCPlayer
import com.fof.android.vlcplayer.models.TrackModel
import com.gms.ads.vsdk.AdsPlayerVast
import com.gms.ads.vsdk.BluePlayer
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.player.playercontrol.ITouchSystemExecute
import com.dorvobex.player.playercontrol.IVideoTouchCallback
import com.dorvobex.player.playercontrol.TouchController
import com.dorvobex.purplesdk.sdkmodels.Episodes
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.alletec.player.utils.AdUtils
import io.nn.neun.AdsTimer
import io.nn.neun.AppConfig
import io.nn.neun.AppState
import io.nn.neun.BaseActivity
import io.nn.neun.BoolHelper
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.Function0
import io.nn.neun.OptionsDialog
import io.nn.neun.PlayerBinding
import io.nn.neun.SeasonAdapter

/**
 * Full-screen player screen that hosts one of three playback views (ExoPlayer, VLC or
 * PurpleVideoView) plus a VAST ad player. The companion functions give outside callers access to
 * its private state.
 */
@SuppressLint("RestrictedApi")
class PlayerActivity : BaseActivity(), PlayerView.ControllerVisibilityListener, View.OnClickListener,
    View.OnFocusChangeListener, AdsPlayerVast.OnPlayerEventChangeListener {

    private lateinit var binding: PlayerBinding
    private var playerView: PlayerView? = null
    private var mediaSource: MediaSource? = null
    private var exoPlayer: ExoPlayer? = null
    private var adsHelper: AdsTimer? = null
    private var mPlayerType: String = AdUtils.defaultPlayer()
    private var vlcPlayer: VLCPlayer? = null
    private var adSecondsLeft = 0
    private var adProgressMax = 0
    private var isControlsLocked = false
    private var isAdsRunning = false
    private var adsDisposable: Disposable? = null
    private var playerDisposable: Disposable? = null
    private var adsTimer: AdsTimer? = null
    private var trackParameters: DefaultTrackSelector.Parameters? = null
    private var purpleVideoView: PurpleVideoView? = null
    private lateinit var playingUrl: String
    private lateinit var streamType: PSStreamType
    private lateinit var contentTitle: String
    private lateinit var streamId: String
    private lateinit var categoryId: String
    private lateinit var pendingTitle: String
    private var adsPlayer: AdsPlayerVast? = null
    private var playbackPosition: Int = 0

    private var controlsVisible = false
    private var isInPipMode = false
    private var isBuffering = false
    private var adHelper: SeasonAdapter? = null
    private val playerTag: String
    private val maxAdDuration: Int
    private var currentEpisode: Episodes? = null
    private var lastPositionMs: Long = -1L
    private lateinit var currentEpisodeId: String
    private lateinit var seriesId: String
    private var optionsDialog: OptionsDialog? = null

    private var history: HistoryModel? = null
    private var historyId: Long = 0

    private lateinit var mainHandler: Handler
    private lateinit var touchSystemExecute: ITouchSystemExecute
    private lateinit var touchCallback: IVideoTouchCallback
    private var touchController: TouchController? = null
    private lateinit var currentCategory: String
    private var episodeIndexSaved = 0

    /**
     * Requires binding and streamType to be set first. streamType is lateinit and is read here, so
     * reading it earlier throws.
     */
    fun setupViews() {

        binding.imgBackController.visibility =
            if (prefs.isMobileDevice()) View.VISIBLE else View.GONE

        // Only one playback view is created, chosen by the player type. The hide/stop helpers
        // below use !!, so each must only be called for the view that was actually built here.
        if (isExoPlayerType()) {
            playerView = PlayerView(this)
            binding.playerContainer.addView(playerView)
            playerView?.setBackgroundColor(Color.BLACK)
            playerView?.setShowBuffering(1)
            playerView?.setUseController(false)
            playerView?.setResizeMode(0)
            exoPlayer?.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)
        } else if (isVlcPlayer()) {
            vlcPlayer = VLCPlayer(this)
            binding.playerContainer.addView(vlcPlayer)
        } else if (isPurplePlayerType()) {
            purpleVideoView = PurpleVideoView(this)
            binding.playerContainer.addView(purpleVideoView)
        }

        // PiP is offered only on mobile with the device flag set, and only for VOD and series.
        // Live streams never get the button.
        if (getDeviceFlag() && prefs.isMobileDevice()) {
            if (streamType == PSStreamType.VOD || streamType == PSStreamType.SERIES) {
                binding.includeExoLayout.btnPipMode.visibility = View.VISIBLE
            }
        }

        binding.bluePlayerView.visibility = View.VISIBLE
        binding.layoutSidePanel.visibility = View.INVISIBLE
        binding.layoutBottomPanel.visibility = View.INVISIBLE
        // Each panel is pushed off-screen by its own size so it can later slide in. Before the
        // first layout pass width and height are 0, so the offset stays 0 until the panels are
        // measured.
        binding.layoutSidePanel.translationX = binding.layoutSidePanel.width.toFloat()
        binding.layoutBottomPanel.translationY = binding.layoutBottomPanel.height.toFloat()
        // Focus starts on the dummy view, which also receives the touch controller below, so key
        // and touch input reach the player before any panel is shown.
        binding.dummyPlayerView.requestFocus()
        binding.flAdsLayout.visibility = View.VISIBLE
        // The next-episode prompt is shown only for series, and never while an ad is running.
        binding.llNextEpisode.visibility =
            if (isAdsRunning || streamType != PSStreamType.SERIES) View.GONE
            else View.VISIBLE
        binding.includeExoLayout.btnEpisode.visibility =
            if (streamType != PSStreamType.SERIES) View.GONE else View.VISIBLE
        setClickListeners()
        setFocusListeners()
        binding.txtCurrentPlayer.setText(mPlayerType)
        binding.txtCurrentPlayer.visibility = View.VISIBLE
        // The player-type label stays up for 3 seconds.
        Handler(Looper.getMainLooper()).postDelayed({ hideCurrentPlayerLabel(this) }, 3000L)

        touchController = TouchController(touchCallback, binding.dummyPlayerView)

        // Only the ExoPlayer path needs initializePlayer. VLC and PurpleVideoView were fully
        // created above.
        if (!isVlcPlayer() && !isPurplePlayerType()) {
            initializePlayer()
        }

        // The listener is set before BluePlayer is built, because BluePlayer receives this same
        // adsPlayer instance.
        adsPlayer?.initListener(
            binding.adsPlayerView, this,
            resources.getString(R.string.app_name),
            "13.0", packageName, binding.dummyViewVast, this
        )

        // Ads playback is skipped when the ad-free state is set
        if (adsPlayer != null && !BoolHelper.isTrue(AppState.isAdFree())) {
            BluePlayer(
                this,
                true,
                adsPlayer,
                "purple",
                resources.getString(R.string.app_name),
                !prefs.isMobileDevice(), AppConfig.AD_CONSENT,
                AdUtils.businessType()
            ).initPlayer(binding.bluePlayerView).apply { setBluePlayer(this) }
        }
    }

    fun resumeExoPlayback() {
        if (exoPlayer != null) {
            binding.dummyViewVast.visibility = View.GONE
            vlcPlayer?.visibility = View.GONE
            playerView!!.onResume()
            exoPlayer!!.playWhenReady = true
            exoPlayer!!.playbackState
        }
    }


    fun seekToLiveEdge() {
        if (exoPlayer == null || exoPlayer!!.duration == 0L) {
            return
        }
        // Steps back by maxAdDuration from the current position. For example, 90 000 ms with
        // maxAdDuration 30 000 seeks to 60 000 ms. A zero duration skips the seek.
        exoPlayer!!.seekTo((exoPlayer!!.currentPosition.toInt() - maxAdDuration).toLong())
        binding.btnRewind.requestFocus()
    }

    fun createRenderersFactory(useHardwareDecoders: Boolean): RenderersFactory {
        val factory = DefaultRenderersFactory(this)
        // With hardware decoding, extension renderers are off and decoders come from
        // getDecoderInfosSorted. Otherwise extension renderers are preferred over platform
        // decoders.
        if (useHardwareDecoders) factory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF).setMediaCodecSelector { s, z, z2 ->
            getDecoderInfosSorted(s, z, z2)
        }
        else factory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)

        return factory
    }

    companion object {

        fun notifySeasonItemChanged(activity: PlayerActivity, index: Int) {
            activity.adHelper?.let { adapter ->
                if (adapter.itemCount > 0) adapter.notifyItemChanged(index, 300)
            }
        }

        fun isPurplePlayerOf(activity: PlayerActivity): Boolean =
            activity.isPurplePlayerType()

        fun isBufferingOf(activity: PlayerActivity): Boolean = activity.isBuffering

        fun scheduleHideOverlayOf(activity: PlayerActivity, delay: Long = 500L) =
            activity.scheduleHideOverlay(delay)

        fun isControlsLockedOf(activity: PlayerActivity): Boolean = activity.isControlsLocked

        fun isVlcPlayerOf(activity: PlayerActivity): Boolean = activity.isVlcPlayer()

        /**
         * The tick value is ignored. Exceptions are printed and swallowed, so one failing tick
         * does not end the timer callbacks.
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
         * Same as above: the tick is unused and failures are only printed.
         */
        fun onDurationTick(activity: PlayerActivity, tick: Long) {
            try {
                activity.scheduleProgressTimer("initAdsobservable -1 duration")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // 0 = subtitle, 1 = audio, 2 = video
        fun selectVlcTrack(activity: PlayerActivity, model: TrackModel, index: Int) {
            // Indices other than 0–2 do nothing. Nothing happens if no VLC view exists.
            activity.vlcPlayer?.let { vlc ->
                when (index) {
                    0 -> vlc.mMediaPlayer.setSpuTrack(model.id)
                    1 -> vlc.mMediaPlayer.setAudioTrack(model.id)
                    2 -> vlc.mMediaPlayer.setVideoTrack(model.id)
                }
            }
        }

        fun playNextEpisodeOf(activity: PlayerActivity) = activity.playNextEpisode()

        fun playOnVlcOrExoOf(activity: PlayerActivity, url: String) = activity.playOnVLCOrExo(url)

        fun togglePlayPauseOf(activity: PlayerActivity) = activity.togglePlayPause()

        /**
         * Each tick removes one second and 25 progress units, then reschedules itself until the
         * counter reaches exactly 0. For example, 4 seconds and a max of 100 go 75, 50, 25, 0, and
         * the ad message appears on the last tick.
         */
        fun onAdsCountdownTick(activity: PlayerActivity) {
            activity.adSecondsLeft--
            activity.binding.includeAdsLayout.txtAdsCounter.text = activity.adSecondsLeft.toString()
            activity.adProgressMax -= 25
            // Progress is not pushed below zero if the max runs out before the seconds do.
            if (activity.adProgressMax >= 0) {
                activity.binding.includeAdsLayout.circularProgressBar.updateProgress(activity.adProgressMax)
            }
            if (activity.adSecondsLeft != 0) {
                activity.postDelayedEpisodeAction()
            } else {
                activity.binding.includeAdsLayout.txtAdsMsg.visibility = View.VISIBLE
                activity.binding.includeAdsLayout.layoutAdsInfo.visibility = View.GONE
            }
        }

        fun startPlaybackOf(activity: PlayerActivity, model: HistoryModel) =
            activity.startPlayback(model)

        fun setControlsVisibleOf(activity: PlayerActivity, visible: Boolean) {
            activity.controlsVisible = visible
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

        fun setOptionsDialogOf(activity: PlayerActivity, dialog: OptionsDialog?) {
            activity.optionsDialog = dialog
        }

        fun setHistoryOf(activity: PlayerActivity, model: HistoryModel) {
            activity.history = model
        }

        fun setCurrentEpisodeOf(activity: PlayerActivity, episodes: Episodes) {
            activity.currentEpisode = episodes
        }

        fun setPlayingUrlOf(activity: PlayerActivity, url: String) {
            activity.playingUrl = url
        }

        fun hideAndStopVlcPlayer(activity: PlayerActivity) {
            // Throws if the VLC view was never created in setupViews. The view is hidden, paused
            // only if it is playing, and muted; it is not released.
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

        fun hideAndStopPurpleVideoView(activity: PlayerActivity) {
            // Throws if PurpleVideoView was never created in setupViews. Same hide, pause and mute
            // steps as the VLC helper.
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
            activity.episodeIndexSaved = index
        }

        fun setSeasonAdapterOf(activity: PlayerActivity) = activity.setSeasonAdapter()

        fun setCurrentEpisodeIdOf(activity: PlayerActivity, id: String) {
            activity.currentEpisodeId = id
        }

        fun showPlayOnVlcOrExoStatus(activity: PlayerActivity) {
            activity.showStatus("playOnVLCOrExo")
        }

        fun setPendingTitleOf(activity: PlayerActivity, title: String) {
            activity.pendingTitle = title
        }

        fun updatePlayPauseIconOf(activity: PlayerActivity) = activity.updatePlayPauseIcon()

        fun buildPipParamsOf(activity: PlayerActivity): PictureInPictureParams =
            activity.buildPipParams()

        fun updateDurationDisplayOf(activity: PlayerActivity) = activity.updateDurationDisplay()

        fun saveHistoryOf(activity: PlayerActivity, callback: Function0<Unit>) =
            activity.saveHistory(callback)
    }

}
