package com.alletec.player.activities

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Handler
import android.view.View
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView

import com.example.purpleiptv.R
import com.fof.android.vlcplayer.VLCPlayer
import com.gms.ads.vsdk.AdsPlayerVast
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.alletec.player.utils.AdUtils

import io.nn.neun.ActivityPlayerBinding
import io.nn.neun.AppPreferences
import io.nn.neun.BaseActivity
import io.nn.neun.DecoderType
import io.nn.neun.PrefKeys
import io.nn.neun.TextHelper
import io.nn.neun.TimeUtils
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import io.nn.neun.showToast
import androidx.media3.common.util.UnstableApi
import java.util.HashMap

import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkTimedText

@SuppressLint("RestrictedApi")
@UnstableApi
class PlayerActivity :
    BaseActivity(),
    PlayerView.ControllerVisibilityListener,
    View.OnClickListener,
    View.OnFocusChangeListener,
    AdsPlayerVast.OnPlayerEventChangeListener {

    private var vlcPlayer: VLCPlayer? = null
    private var purpleVideoView: PurpleVideoView? = null
    private var playerView: PlayerView? = null
    private var exoPlayer: ExoPlayer? = null
    private var mediaSource: MediaSource? = null
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null

    private var adsPlayer: AdsPlayerVast? = null
    var playerType: String = AdUtils.rememberedChoiceKey.defaultPlayer()
    private lateinit var binding: ActivityPlayerBinding
    private var uiHandler: Handler
    private var controlsRunnable: Runnable

    /**
     * This flag selects between insert and update in saveHistory.
     */
    private var controlsVisible: Boolean = false

    private var streamType: PSStreamType
    private var contentTitle: String
    private var streamId: String
    private var seriesId: String
    private var categoryId: String
    private var currentCategory: String
    private var playingUrl: String
    private val playerTag: String
    /**
     * -1 means there is no history row to update.
     */
    private var historyId: Long

    fun initPlayback() {
        // readIntentExtras must run before setupViews and logPlayback, since logPlayback reads
        // streamId and playingUrl.
        prepareActivity()
        adsPlayer = AdsPlayerVast()
        readIntentExtras()
        setupViews()
        logPlayback()

        uiHandler.removeCallbacks(controlsRunnable)
        // The controls runnable is removed before re-posting, so calling initPlayback again leaves
        // only one pending run; it fires 10000 ms (10 s) later.
        uiHandler.postDelayed(controlsRunnable, 10000L)
    }

    fun saveHistory(onDone: () -> Unit) {
        // Catch-up streams are not kept in history.
        if (streamType == PSStreamType.CATCHUP) {
            onDone.invoke()
            return
        }

        // The dashboard URL is stored even when no history row is written below.
        if (!TextHelper.isEmpty(playingUrl)) {
            AppPreferences.putString(PrefKeys.KEY_DASHBOARD_VIDEO_URL, playingUrl)
        }

        // With ignoreCase, this matches only an empty string.
        if (currentCategory.equals("", true)) {
            onDone.invoke()
            return
        }

        // Controls hidden inserts a new row; controls visible updates the row in historyId. If
        // historyId is -1, nothing is saved. onDone runs exactly once on every path, so callers
        // can chain on it.
        if (!controlsVisible) {
            PurpleSDK.db.history().insert(
                HistoryModel().apply {
                    connectionId = getAppData().getConnection().uid
                    stream_type = streamType
                    stream_id = streamId
                    series_id = seriesId
                    play_name = contentTitle
                    first_watch_at = playerTag
                    last_watch_at = playerTag
                    total_length = categoryId
                    current_length = currentCategory
                    playing_url = playingUrl
                    player_type = playerType
                },
                { onDone.invoke() }
            )
        } else if (historyId != -1L) {
            // VOD rows are keyed by streamId; every other type uses seriesId.
            val streamValue = if (streamType == PSStreamType.VOD) streamId else seriesId
            PurpleSDK.db.history().updateMovieSeriesHistory(
                historyId,
                currentCategory,
                playerTag,
                streamValue,
                { onDone.invoke() }
            )
        } else {
            onDone.invoke()
        }
    }

    fun startVlcPlayer(shouldResume: Boolean, map: HashMap<String, String>, url: String) {
        // If vlcPlayer is null, the whole method does nothing and no player is made visible.
        vlcPlayer?.let { player ->
            player.visibility = View.VISIBLE
            purpleVideoView?.visibility = View.GONE
            playerView?.visibility = View.GONE

            player.initPlayer(player, null, false)
            player.setLiveContent(false)
            if (streamType == PSStreamType.CATCHUP) {
                player.hideControllerForCatchup()
            }
            // Previous/next buttons are shown only for series.
            player.setPrevNextButton(streamType == PSStreamType.SERIES)
            player.setIsCatchup(streamType == PSStreamType.CATCHUP)
            try {
                player.setSource(
                    Uri.parse(url),
                    map,
                    AppPreferences.getString(PrefKeys.KEY_APP_PLAYER_DECODER, DecoderType.HARDWARE_DECODER.nm),
                    object : VLCPlayer.VlcEventChangeListener {
                        override fun RunningTime(time: Long) {
                            val currentTime = TimeUtils.formatTime(time)
                            // Positions in ms are narrowed to Int; values above Int.MAX_VALUE
                            // (about 24.8 days) would wrap.
                            binding.seekBar.progress = time.toInt()
                            binding.textCurrentTime.text = currentTime
                            forwardProgressLabel(currentTime, time, true)
                        }

                        override fun TotalTime(duration: Long) {
                            val currentTime = TimeUtils.formatTime(duration)
                            binding.textTotalTime.text = currentTime
                            binding.seekBar.max = duration.toInt()
                            forwardStatusUpdate(currentTime, duration, true)
                        }

                        override fun onEndReached() {
                            vlcPlayer?.let {
                                // Ended well before the end time: restart playback instead of leaving.
                                if (it.getEndtime() - it.getCurrentProgress() > 1000) {
                                    restartPlayback(history)
                                } else {
                                    // Series move to another episode; every other type closes the
                                    // player.
                                    when (streamType) {
                                        PSStreamType.SERIES -> switchEpisode()
                                        PSStreamType.CATCHUP -> finish()
                                        else -> finish()
                                    }
                                }
                            }
                        }

                        override fun onHideController() {
                            // The placeholder view is shown only on TV devices after the
                            // controller hides.
                            if (getAppData().isTvDevice()) {
                                binding.dummyPlayerView.visibility = View.VISIBLE
                            }
                        }

                        override fun onNext() {
                            switchEpisode()
                        }

                        override fun onPausePlaying() {
                            onPlaybackPaused()
                        }

                        override fun onPlaying(vararg objects: Any?) {
                            if (shouldResume) {
                                history?.let { history ->
                                    if (!history.current_length.isNullOrEmpty() && player.mMediaPlayer != null && !isResumeApplied()) {
                                        setResumeApplied(true)
                                        // Resume slightly before the saved position.
                                        player.mMediaPlayer.time = history.current_length!!.toLong() - 2000
                                    }
                                }
                            }
                        }

                        override fun onPrevious() {
                            switchEpisode()
                        }

                        override fun onStarted() {
                            onPlaybackStarted("VLC")
                        }

                        override fun onSwitchPlayer() {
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

    fun startPurplePlayer(shouldResume: Boolean, map: HashMap<String, String>, url: String) {
        vlcPlayer?.visibility = View.GONE
        playerView?.visibility = View.GONE
        purpleVideoView?.visibility = View.VISIBLE

        // 1000 is only a starting range; TotalTime later replaces max with the real duration in
        // ms.
        binding.seekBar.max = 1000
        binding.seekBar.keyProgressIncrement = 5
        purpleVideoView?.setVideoPath(
            url,
            if (map.containsKey("User-Agent")) map["User-Agent"] else "Purple IJK Player",
            AppPreferences.getString(PrefKeys.KEY_APP_PLAYER_DECODER, DecoderType.HARDWARE_DECODER.nm)
        )
        purpleVideoView?.start()
        purpleVideoView?.setPlayerListener(object : PurpleVideoView.PurpleListener {
            override fun RunningTime(time: Long) {
                binding.seekBar.progress = time.toInt()
                val currentTime = TimeUtils.formatTime(time)
                binding.textCurrentTime.text = currentTime
                forwardProgressLabel(currentTime, time, true)
            }

            override fun SeekbarProgress(progress: Int) {
                binding.seekBar.progress = progress
            }

            override fun TotalTime(duration: Long) {
                binding.seekBar.max = duration.toInt()
                val currentTime = TimeUtils.formatTime(duration)
                binding.textTotalTime.text = currentTime
                forwardStatusUpdate(currentTime, duration, true)
            }

            override fun onCompletion(player: IMediaPlayer?) {
                // Same end handling as the VLC path: series switch episode, others finish.
                when (streamType) {
                    PSStreamType.SERIES -> switchEpisode()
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
                switchEpisode()
            }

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
                if (shouldResume) {
                    history?.let { history ->
                        if (!history.current_length.isNullOrEmpty() && !isResumeApplied()) {
                            // Setting the flag before seeking keeps a second onPrepared from
                            // seeking again.
                            setResumeApplied(true)
                            // Resume slightly before the saved position.
                            purpleVideoView?.mediaPLayer?.seekTo(
                                history.current_length!!.toLong() - 2000
                            )
                            // In this listener, onPlaybackStarted is reached only when the resume
                            // seek is applied.
                            onPlaybackStarted("PURPLE")
                        }
                    }
                }
            }

            override fun onPlaying(vararg objects: Any?) {
                binding.btnPlayPause.setImageResource(R.drawable.ic_btn_pause)
            }

            override fun onPrevious() {
                switchEpisode()
            }

            override fun onSeekComplete(player: IMediaPlayer?) {
            }

            override fun onSwitchPlayer() {
                runAction { showPlayerSelection() }
            }

            override fun onTimedText(player: IMediaPlayer?, text: IjkTimedText?) {
            }

            override fun onVideoSizeChanged(i: IMediaPlayer?, width: Int, height: Int, sarNum: Int, sarDen: Int) {
            }
        })
    }

    fun logPlayback() {
        resumeFromHistory(streamId, playingUrl)
    }

    fun releaseExoPlayer() {
        exoPlayer?.let {
            // The fields are cleared after release, so a second call finds null and does nothing.
            it.release()
            exoPlayer = null
            mediaSource = null
        }
    }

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

    inner class PlayerEventListener : Player.Listener {
        override fun onIsLoadingChanged(isLoading: Boolean) {
            playerView?.hideController()
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // 3: ready to play
            if (playbackState == 3) {
                onPlaybackStarted("EXO")
                onPlayerReady()
            }
            updatePlaybackState()
        }

        override fun onPlayerError(error: PlaybackException) {
            error.printStackTrace()
            // Each error re-prepares the player and increments the getPlaybackSpeedIndex counter.
            // Once it exceeds getFocusDelayMs, the error text stays visible and no more retries
            // are made.
            if (getPlaybackSpeedIndex() <= getFocusDelayMs()) {
                this@PlayerActivity.showToast(
                    "Please wait we are trying (" + getPlaybackSpeedIndex() + ") to play channel"
                )
                setPlaybackSpeedIndex(getPlaybackSpeedIndex() + 1)
                playerView?.hideController()
                binding.textError.visibility = View.GONE
                exoPlayer?.prepare()
            } else {
                binding.textError.visibility = View.VISIBLE
                playerView?.hideController()
            }
        }
    }

}
