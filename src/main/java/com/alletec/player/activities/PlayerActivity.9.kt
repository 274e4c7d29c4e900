package com.alletec.player.activities

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import androidx.core.view.isVisible
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView

import com.example.purpleiptv.R
import com.fof.android.vlcplayer.VLCPlayer
import com.gms.ads.vsdk.AdsPlayerVast
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.player.playercontrol.ITouchSystemExecute
import com.dorvobex.player.playercontrol.IVideoTouchCallback
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdknums.PSStreamType

import io.nn.neun.ActivityPlayerBinding
import io.nn.neun.AdsHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.nn.neun.BaseActivity
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.disposables.Disposable
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.nn.neun.StringUtils
import androidx.media3.common.util.Util

import java.util.HashMap
import java.util.concurrent.TimeUnit

@SuppressLint("RestrictedApi")
class PlayerActivity : BaseActivity(), PlayerView.ControllerVisibilityListener, View.OnClickListener,
    View.OnFocusChangeListener, AdsPlayerVast.OnPlayerEventChangeListener {
    var isHistorySeekDone: Boolean = false
    var isLastEpisode: Boolean = false
    var history: HistoryModel? = null
    private var isAdsLoadFirstTime = false
    private lateinit var binding: ActivityPlayerBinding
    var adsHelper: AdsHelper? = null
    private var vlcPlayer: VLCPlayer? = null
    private var purpleVideoView: PurpleVideoView? = null
    private var adsDisposable: Disposable? = null
    private var exoPlayer: ExoPlayer? = null
    var playerView: PlayerView? = null
    var trackParameters: DefaultTrackSelector.Parameters? = null
    private var seekHandler: Handler? = null
    private var streamType: PSStreamType = PSStreamType.LIVE
    var contentTitle: String = ""
    var currentCategory: String = ""
    var categoryId: String = ""
    var playingLiveChannelUrl: String = ""
    private var playingUrl: String = ""
    private var episodeIndex: Int = 0
    lateinit var touchImpl: ITouchSystemExecute
    lateinit var touchCallback: IVideoTouchCallback
    private val seekRunnable = Runnable { progressUpdate() }
    private var currentEpisodeId: String = ""
    var uiHandler = Handler(Looper.getMainLooper())
    var controlsRunnable = Runnable { applyControlsVisibility(false) }

    override fun onUserInteraction() {
        super.onUserInteraction()
        if (binding.clNavigationControlExo.isVisible || binding.clEpisode.isVisible) {
            uiHandler.removeCallbacks(controlsRunnable)
            // Controls hide 10 s after the last interaction, but the timer restarts only while the
            // navigation or episode panel is shown.
            uiHandler.postDelayed(controlsRunnable, 10000L)
        }
    }

    override fun pauseLivePlayer(z: Boolean) {
        pauseLive(z)
    }

    fun progressUpdate() {
        // Only one polling subscription may exist, because this method is re-entered through
        // seekRunnable after every seek; the previous ticker is disposed first.
        if (adsDisposable != null) {
            adsDisposable?.dispose()
            adsDisposable = null
        }
        val localExoPlayer2 = exoPlayer
        if (localExoPlayer2 != null && localExoPlayer2.playWhenReady) {
            // Ticks every 500 ms and delivers on the main thread. It keeps ticking until disposed,
            // even if playback is paused later.
            adsDisposable = Observable.interval(500L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    override fun accept(t: Long) {
                        try {
                            if (exoPlayer != null && exoPlayer!!.playWhenReady) {
                                binding.playPauseButton.setImageResource(R.drawable.ic_pause)
                                // SeekBar units are milliseconds of media time, which is why
                                // onProgressChanged passes progress straight to the seek calls.
                                binding.progressBar.max = exoPlayer?.duration?.toInt() ?: 0
                                binding.progressBar.progress = exoPlayer!!.currentPosition.toInt()
                                binding.positionText.text = formatElapsed(exoPlayer!!.currentPosition)
                                // History is rewritten on every tick, about twice per second.
                                updateHistory(
                                    formatElapsed(exoPlayer!!.currentPosition),
                                    exoPlayer!!.currentPosition,
                                    false
                                )

                                // A position of 0 is skipped so a stream that has not started yet
                                // is never taken as finished.
                                if (exoPlayer!!.currentPosition.toInt() != 0) {
                                    val currentProgress: String = formatElapsed(exoPlayer!!.currentPosition)
                                    val maxProgress = formatElapsed(exoPlayer!!.duration)
                                    val isVodFinished: Boolean = currentProgress == maxProgress && streamType == PSStreamType.VOD
                                    if (isVodFinished) {
                                        finish()
                                    }
                                }
                                val currentProgress = formatElapsed(exoPlayer!!.currentPosition)
                                val maxProgress = formatElapsed(exoPlayer!!.duration)
                                // Finish is detected by comparing formatted strings, so it
                                // triggers within the display resolution of formatElapsed. The
                                // "00:00" guard stops a zero duration from matching a position of
                                // 00:00 at start-up.
                                if (!maxProgress.equals("00:00", ignoreCase = true) &&
                                    maxProgress.equals(currentProgress, ignoreCase = true)
                                ) {
                                    // Disposing here stops further ticks, so the completion
                                    // handling below runs once per end of stream.
                                    adsDisposable?.dispose()
                                    if (exoPlayer != null) {
                                        setWatched()
                                        when (streamType) {
                                            PSStreamType.SERIES -> onEpisodeCompleted()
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

    fun pausePlayer() {
        if (exoPlayer != null) {
            exoPlayer?.playWhenReady = false
            exoPlayer?.playbackState
        }
    }

    fun playNextEpisode() {
        if (streamType == PSStreamType.SERIES) {
            // The index only changes inside the saveHistory callback, after the current episode's
            // history has been handed over.
            saveHistory {
                // The index advances before the bounds check. With 10 episodes, index 9 becomes 10
                // and the activity finishes.
                episodeIndex += 1
                repository.mediaInfo?.seriesInfoModel?.episodesList?.let { episodesList ->
                    if (episodesList.size > episodeIndex && episodeIndex >= 0) {
                        val temp = episodesList[episodeIndex]
                        currentEpisodeId = temp.id ?: ""
                        val streamUrl: String = if (repository.usesPlayingLinks()) {
                            val playingLinkList = temp.playingLinkList
                            if (playingLinkList != null) {
                                (if (playingLinkList.size > 0) playingLinkList[0].link else "") ?: ""
                            } else {
                                ""
                            }
                        } else {
                            PurpleSDK.getSeriesEpisodeUrl(temp.id, temp.container_extension) ?: ""
                        }
                        playingUrl = streamUrl
                        streamId = temp.id ?: ""
                        // isLastEpisode is decided by equality with the final list element.
                        isLastEpisode = repository.mediaInfo?.seriesInfoModel?.episodesList?.last() == temp
                        applyControlsVisibility(false)
                    } else {
                        finish()
                    }
                } ?: finish()
            }
        }
    }

    fun playOnVLCOrExo(str3: String) {
        prepareAds()
        // The flag is set before posting, so first-time ads are scheduled at most once per
        // activity, 5 s after the first call.
        if (!isAdsLoadFirstTime) {
            isAdsLoadFirstTime = true
            Handler(Looper.getMainLooper()).postDelayed({ loadFirstTimeAds() }, 5000L)
        }
    }

    fun togglePlayPause() {
        // Requires exoPlayer to be non-null; the first check dereferences it directly.
        if (exoPlayer!!.playWhenReady) {
            exoPlayer!!.playWhenReady = false
            resetControlsTimer()
            handlePause()
            binding.playPauseButton.setImageResource(R.drawable.ic_play)
            binding.playPauseButton.requestFocus()
        } else if (exoPlayer != null) {
            exoPlayer!!.playWhenReady = true
            resetControlsTimer()
            binding.playPauseButton.setImageResource(R.drawable.ic_pause)
            binding.playPauseButton.requestFocus()
        }
    }

    fun startPlayback(model: HistoryModel?) {
        binding.textError.isVisible = false
        var resume = false
        // Resuming requires a history model with a non-zero uid.
        if (model != null && model.uid != 0L) {
            resume = true
        }
        if (!StringUtils.isEmpty(playingUrl)) {
            preparePlayback()
            val headers = HashMap<String, String>()
            headers["User-Agent"] = "alletec"
            if (isVlcPlayer()) {
                startVlcPlayer(resume, headers, playingUrl)
            } else if (isPurplePlayer()) {
                startPurplePlayer(resume, headers, playingUrl)
            } else {
                startExoPlayer(resume, headers, playingUrl)
            }
            binding.progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        if (isVlcPlaying) {
                            vlcPlayer?.mMediaPlayer?.setTime(progress.toLong())
                        } else if (isPurplePlaying) {
                            purpleVideoView?.seekTo(progress)
                        } else if (isExoPlaying) {
                            exoPlayer?.seekTo(progress.toLong())
                        }
                        // Restarts progress polling 200 ms after the last user seek, so dragging
                        // does not rebuild the ticker on every step.
                        seekHandler?.removeCallbacks(seekRunnable)
                        seekHandler?.postDelayed(seekRunnable, 200L)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        }
    }

    fun startExoPlayer(resume: Boolean, headers: HashMap<String, String>, url: String) {
        vlcPlayer?.visibility = View.GONE
        purpleVideoView?.visibility = View.GONE
        playerView?.visibility = View.VISIBLE
        if (exoPlayer == null) {
            initExoPlayer()
        }
        // Set before prepare so playback begins as soon as the item is ready.
        exoPlayer?.playWhenReady = true
        val uri = Uri.parse(url)
        // The MIME type comes from the URL's extension, so a ".m3u8" URL is treated as HLS. For
        // non-adaptive types this yields null and the player detects the format itself.
        val mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(url))
        val builder = MediaItem.Builder()
        builder.setUri(uri).setMediaMetadata(MediaMetadata.Builder().setTitle("tesss").build()).setMimeType(mimeType)
        // true resets the position, so any resume offset must be applied after this call.
        exoPlayer?.setMediaItem(builder.build(), true)
        exoPlayer?.prepare()
        playerView?.hideController()
        if (resume) {
            if (history != null && !history!!.current_length.isNullOrEmpty()) {
                val player = exoPlayer
                if (player != null && !isHistorySeekDone) {
                    // The flag is set before seeking so the history position is applied only once
                    // per activity. Example: a saved value of "65000" seeks to 63000 ms.
                    isHistorySeekDone = true
                    // Resume two seconds before the saved position
                    player.seekTo(history!!.current_length!!.toLong() - 2000)
                    seekHandler?.removeCallbacks(seekRunnable)
                    seekHandler?.postDelayed(seekRunnable, 200L)
                }
            }
        }
    }
}
