package com.alletec.player.activities

import android.animation.Animator
import android.graphics.Color
import android.util.Rational
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultAllocator
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.example.purpleiptv.R
import com.fof.android.vlcplayer.VLCPlayer
import com.gms.ads.vsdk.AdsPlayerVast
import com.gms.ads.vsdk.BluePlayer
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.alletec.player.utils.AdUtils
import io.nn.neun.ActivityChannelDetailBinding
import io.nn.neun.AppPreferences
import io.nn.neun.BaseActivity
import io.nn.neun.CategoryAdapter
import io.nn.neun.ChannelListAdapter
import io.nn.neun.DataSourceProvider
import io.nn.neun.DecoderType
import io.nn.neun.PreferenceKey
import io.nn.neun.e5a
import io.reactivex.rxjava3.disposables.Disposable
import io.nn.neun.hideView
import io.reactivex.rxjava3.core.Observable
import io.nn.neun.xh
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class ChannelDetailActivity : BaseActivity(), View.OnClickListener, View.OnFocusChangeListener,
    PlayerView.ControllerVisibilityListener, AdsPlayerVast.OnPlayerEventChangeListener {

    private lateinit var binding : ActivityChannelDetailBinding

    private var adsPlayer: AdsPlayerVast? = null

    private var adsDisposable: Disposable? = null


    companion object {

        /**
         * This is kept on the companion, so a single value is shared by every instance of this
         * activity.
         */
        var epgDescription: EPGModelDescription? = null

    }

    // Player components
    private var mediaSource: MediaSource? = null
    private var exoPlayer: ExoPlayer? = null
    private var purplePlayer: PurpleVideoView? = null
    private var vlcPlayer: VLCPlayer? = null
    private var playerView: PlayerView? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var trackParameters: DefaultTrackSelector.Parameters? = null
    private lateinit var bluePlayer: BluePlayer

    // State variables
    private var channelList: ArrayList<BaseModel>? = null

    private var currentStreamIndex: Int = -1

    private var searchText: String = ""
    private var adsSkipCount = 0
    private var volumeLevel: Int = 1
    private var playbackState: Int = 0
    private var focusPosition: Int = 0
    private var lastSelectedPosition: Int = 0
    private var channelTitle : String = ""
    private var isPipActive: Boolean = false
    private var isEpgVisible: Boolean = false
    private var isControllerVisible: Boolean = false
    private var isFavoritesOnly: Boolean = false
    private var isFullscreen: Boolean = false



    private var previousChannel: LiveChannelModel? = null

    /**
     * This screen only handles live streams.
     */
    private val streamType: PSStreamType = PSStreamType.LIVE
    private var isEpgStarted: Boolean = false

    private var epgRefreshJob: Job? = null
    private var channelIndex: Int = -1

    private var isAdsPlaying = false

    // Adapter
    private var categoryAdapter: CategoryAdapter? = null
    private var channelAdapter: ChannelListAdapter? = null

    lateinit var aspectRatio: Rational
    var aspectRatioRunnable: Runnable = Runnable { }

    private var epgJob: Job? = null
    private var epgLoaderJob: Disposable? = null
    private var disposable: Disposable? = null

    private lateinit var layoutAnimation: LayoutAnimationController


    /**
     * Always returns true. Focus returns to the search button once the EPG panel is hidden.
     */
    private fun hideEpgProgram(): Boolean {
        hideView(binding.vgvEpgProgram) {
            binding.btnSearch.requestFocus()
            binding.rlMain.requestLayout()
        }
        return true
    }

    private fun showToastMessage() {
        Toast.makeText(this, resources.getString(R.string.toast_message), Toast.LENGTH_SHORT).show()
    }

    private fun closeSearch(): Boolean {
        // The circular collapse and the hideView call run together. The search field, the query
        // and the results adapter are reset only when the animation ends.
        if (binding.flSearch.isVisible) {
            // Collapse the search panel towards the centre of the search icon
            val anim = ViewAnimationUtils.createCircularReveal(
                binding.searchOpenView,
                (binding.ivSearchIcon.right + binding.ivSearchIcon.left) / 2,
                (binding.ivSearchIcon.top + binding.ivSearchIcon.bottom) / 2,
                AdUtils.getRevealRadius(), 0.0f
            )
            anim.duration = 200L
            anim.start()
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    binding.txtNoDataForSearch.isVisible = false
                    binding.searchOpenView.isVisible = false
                    binding.etSearch.setText("")
                    binding.etSearch.text.clear()
                    searchText = ""
                    binding.rvSearchResult.adapter = null
                    // Detaches the listener after the reset so it does not run again if the
                    // animator is reused.
                    anim.removeAllListeners()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            hideView(binding.flSearch) {
                binding.btnSearch.requestFocus()
                binding.rlMain.requestLayout()
            }
        }
        // Returns true whether or not the search panel was open.
        return true
    }

    /**
     * Does nothing unless the EPG layout is currently shown.
     */
    private fun launchEpgUpdate(time: Long) {
        if (binding.layoutEpg.visibility != View.VISIBLE) {
            return
        }
        epgRefreshJob = lifecycleScope.launch {
        }
    }

    private fun setLiveChannelsScrollListener() {
        binding.rvLiveChannels.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // When pagination is disabled, scrolling never asks for more channels.
                if (!getAppConfig().isPaginationDisabled()) {
                    val layoutManager = binding.rvLiveChannels.layoutManager
                    if (layoutManager != null) {
                        // adsSkipCount and volumeLevel are reused here to hold the attached row
                        // count and the total item count.
                        adsSkipCount = recyclerView.childCount
                        volumeLevel = layoutManager.itemCount
                        // Estimates the first visible row as half the attached rows before
                        // channelIndex, floored at 0. For example, channelIndex 30 with 12 rows
                        // attached gives 30 - 6 = 24.
                        currentStreamIndex = (channelIndex - adsSkipCount / 2).coerceAtLeast(0)
                        // A larger itemCount than the last recorded one means a page has arrived.
                        // This clears the in-flight flag and records the new count.
                        if (isEpgVisible && volumeLevel > lastSelectedPosition) {
                            isEpgVisible = false
                            lastSelectedPosition = volumeLevel
                        }
                        // Request the next page when the list is scrolled close to its end
                        if (!isPipActive && !isEpgVisible
                            && volumeLevel - adsSkipCount <= currentStreamIndex + 20
                            && playbackState <= focusPosition
                        ) {
                            // Both flags are set here so that further scroll events do not send
                            // the same page request again while this one is pending.
                            binding.progressLoadLiveTv.isVisible = true
                            viewModel.loadLiveChannels(playbackState, channelTitle, searchText)
                            isEpgVisible = true
                            isPipActive = true
                        }
                    }
                }
            }
        })
    }

    private fun startEpgTimer(time: Long) {
        disposePlayerSubscription(3)
        epgLoaderJob = Observable.interval(1L, TimeUnit.MINUTES).subscribeOn(e5a.e()).observeOn(xh.e()).subscribe { }
    }

    private fun initPlayer(headers: Map<String, String>) {

        // This is the maximum buffer length in milliseconds, 10000 when nothing is stored.
        val bufferDurationInMilli = AppPreferences.getInt(
            PreferenceKey.KEY_EXO_MAX_BUFFER_DURATION, 10000
        )

        // Buffers at least 5000 ms and at most the stored maximum. Playback starts after 5000 ms,
        // or after 2500 ms when resuming from a rebuffer. The builder requires the stored maximum
        // to be at least the 5000 ms minimum.
        val loadControl = DefaultLoadControl.Builder().setAllocator(
            DefaultAllocator(
                true, 64
            )
        ).setBufferDurationsMs(5 * 1000, bufferDurationInMilli, 5 * 1000, 2500)
            .setTargetBufferBytes(-1).setPrioritizeTimeOverSizeThresholds(true).build()

        playerView?.setControllerVisibilityListener(this)

        val useDecoderType = AppPreferences.getString(
            PreferenceKey.KEY_APP_PLAYER_DECODER,
            DecoderType.HARDWARE_DECODER.nm
        )

        // Hardware decoding is used when the stored decoder name matches, and also when no
        // preference is stored, since that is the default.
        val factory = createRenderersFactory(useDecoderType == DecoderType.HARDWARE_DECODER.nm)

        // A caller-supplied User-Agent header wins over the built-in one.
        val userAgent = if (headers.containsKey("User-Agent")) headers["User-Agent"] else "Purple EXO Player"

        trackSelector = DefaultTrackSelector(this)
        trackParameters = DefaultTrackSelector.Parameters.Builder(this).build()

        // The parameters are applied before the selector is handed to the player builder.
        trackSelector!!.parameters = trackParameters!!

        val dataSourceFactory = DataSourceProvider.createDataSourceFactory(this, userAgent)
        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory).
        setAdViewProvider(playerView)

        exoPlayer = ExoPlayer.Builder(this, factory).
        setMediaSourceFactory(mediaSourceFactory).
        setTrackSelector(trackSelector!!).setLoadControl(loadControl).
        build().also {
            it?.addListener(PlayerEventListener()) }

        // Passing true makes the player manage audio focus with these attributes.
        exoPlayer?.setAudioAttributes(AudioAttributes.DEFAULT, true)

        // The player starts with the same mute state that the mute button currently shows.
        applyVolume(binding.playerControls.btnMute.isSelected)
        playerView?.setPlayer(exoPlayer)
        playerView?.useController = false
        playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        exoPlayer?.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
        playerView?.hideController()
        playerView?.player?.prepare()

    }

    /**
     * Only the first matching player branch runs. If none matches, no view is added to the
     * container.
     */
    private fun initPlayerView() {
        when {
            useExoPlayer() -> {
                playerView = PlayerView(this).also {
                    binding.flPlayerContainer.addView(it)
                    it.setBackgroundColor(Color.BLACK)
                    it.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
                    it.useController = false
                    it.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    exoPlayer?.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
                }
            }
            useVlcPlayer() -> {
                vlcPlayer = VLCPlayer(this).also {
                    binding.flPlayerContainer.addView(it)
                    it.initPlayer(it, null, false)
                    it.setLiveContent(true)
                    it.setOnClickListener(this)
                }
            }
            usePurpleVideoView() -> {
                purplePlayer = PurpleVideoView(this).also {
                    binding.flPlayerContainer.addView(it)
                    it.setLiveContent(true)
                }
            }

        }
    }
}
