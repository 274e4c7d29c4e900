package com.alletec.player.activities

import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.view.isVisible
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView
import com.example.purpleiptv.R
import com.fof.android.vlcplayer.VLCPlayer
import com.gms.ads.vsdk.AdsPlayerVast
import com.gms.ads.vsdk.BluePlayer
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.player.playercontrol.IVideoTouchCallback
import com.dorvobex.player.playercontrol.TouchController
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdknums.PSStatus
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdknums.PSType
import com.alletec.player.utils.AdUtils
import io.nn.neun.ActivityChannelDetailBinding
import io.nn.neun.AdState
import io.nn.neun.AppConfig
import io.nn.neun.BaseActivity
import io.nn.neun.BoolExt
import io.nn.neun.CategoryListAdapter
import io.nn.neun.ChannelListAdapter
import io.nn.neun.ParentalControlDialog

class ChannelDetailActivity : BaseActivity(), View.OnClickListener, View.OnFocusChangeListener,
    PlayerView.ControllerVisibilityListener, AdsPlayerVast.OnPlayerEventChangeListener {

    private lateinit var touchCallback: IVideoTouchCallback
    private var channelListVisible2 = false
    private var isFullscreen = false
    private var selectedChannel2: LiveChannelModel? = null
    private var currentPosition = 0
    private var isLoading = false
    private lateinit var streamType: PSStreamType
    private lateinit var contentType: PSType
    private var isPlayerReady = false

    private lateinit var binding: ActivityChannelDetailBinding
    private var categoryName = ""
    private var channelId = -1
    private var selectedIndex2 = 0
    private var currentPage = 1
    private var searchQuery = ""
    private var epgEndTime = 0L
    private var channelList = ArrayList<LiveChannelModel>()

    private var exoPlayer: ExoPlayer? = null

    private var purpleVideoView: PurpleVideoView? = null

    private var currentModel: BaseModel? = null

    private var channelAdapter2: ChannelListAdapter? = null

    private var baseModels: ArrayList<BaseModel>? = null

    private var adsPlayer: AdsPlayerVast? = null

    private val handler = Handler(Looper.getMainLooper())

    private var adsShowing = false
    private var adsTotalSeconds = 0

    private var adsPlayer2: AdsPlayerVast? = null
    private var mediaSource: MediaSource? = null

    private var adRequest: ParentalControlDialog? = null
    private var previousChannel: LiveChannelModel? = null
    private var channelModel: LiveChannelModel? = null

    override fun onAdLoaded() {
        // For HIBEN content, BENLO is reported on load as well as on preload, so that type logs
        // the status twice per ad.
        if (contentType== PSType.HIBEN)
            adTracker().trackStatus(streamType.name,contentType, PSStatus.BENLO)
        // A black cover over the video area keeps content frames from showing behind or around the
        // ad.
        binding.dummyViewVastLiveTv.isVisible = true
        binding.dummyViewVastLiveTv.setBackgroundColor(
            Color.parseColor("#000000")
        )

        // Hide the content player while the ad plays
        if (isVlcPlayerActive()) {
            // Both players are hidden whichever one is active, so neither can show through while
            // the ad runs.
            vlcPlayer?.visibility = View.GONE
            purpleVideoView?.visibility = View.GONE
        } else if (isNativePlayerActive()) {
            purpleVideoView?.visibility = View.GONE
            vlcPlayer?.visibility = View.GONE
        }
    }

    override fun onAdPreLoaded() {
        adTracker().trackStatus(streamType.name,contentType, PSStatus.BENLO)
        startAdsCountdown()
    }


    override fun onAdError(error: String?) {
        adTracker().trackStatus(streamType.name,contentType, PSStatus.BENFL)
    }
    override fun onAdBufferingOrProgress(isAdsLoaderProgressShow: Boolean) {
        binding.dummyViewVastLiveTv.visibility = View.VISIBLE
        binding.dummyViewVastLiveTv.setBackgroundColor(
            Color.parseColor("#000000")
        )
    }

    private var adapter: CategoryListAdapter? = null


    private var trackSelector: DefaultTrackSelector? = null

    private var vlcPlayer: VLCPlayer? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The window format is set once the window exists; setting it before attachment would have
        // no window to apply to.
        window.setFormat(PixelFormat.RGBA_8888)
    }

    override fun onBackPressed() {
        adsPlayer?.releaseAdPlayer()
    }

    fun setupViews() {
        binding.imgBackController.isVisible = appSettings().isTouchMode()
        binding.txtMarqueeFirst.isSelected = true
        binding.txtMarqueeSecond.isSelected = true
        binding.searchOpenView.isVisible = false
        binding.vgvChannelSearch.isVisible = false
        binding.groupSchedule.isVisible = false
        binding.flAdsLayoutLiveTv.isVisible = true
        binding.groupEpgDescription.isVisible = false
        binding.txtNoDataforChannelVgv.isVisible = false
        binding.txtNoDataForSearch.isVisible = false
        setupList()
        val moveToSearch = resources.getString(if (channelListVisible2) R.string.live_tv_m3u else R.string.live_tv)
        setScreenTitle(moveToSearch)
        if (channelListVisible2) binding.includeControllerBtn.imgEpg.isVisible = false
        if (isPipSupported() && appSettings().isTouchMode()) binding.includeControllerBtn.btnPipMode.isVisible = true

        // Side and bottom panels start off-screen
        binding.panelRight.translationX = binding.panelRight.width.toFloat()
        binding.panelRightSecondary.translationX = binding.panelRightSecondary.width.toFloat()
        binding.panelBottom.translationY = binding.panelBottom.height.toFloat()
        binding.panelLeft.translationX = -binding.panelLeft.width.toFloat()

        binding.touchBlockerView.setOnTouchListener { v, event -> consumeTouch(v, event) }
        binding.touchBlockerViewSecondary.setOnTouchListener { v, event -> consumeTouchAlt(v, event) }

        initPlayerView()

        // touchCallback is lateinit and must be assigned before this point, or this line throws.
        TouchController(touchCallback, binding.dummyPlayerViewLivetv)

        binding.etSearch.setOnEditorActionListener { v, actionId, event ->
            onSearchEditorAction(v, actionId, event)
        }

        adsPlayer?.initListener(
            binding.vastPlayerView,
            this,
            resources.getString(R.string.app_name),
            "13.0",
            packageName,
            binding.dummyViewVastLiveTv,
            this
        )

        val vastPlayer = adsPlayer
        // The banner player is built only when a VAST player exists and ads have not been removed.
        // It gets the inverse of touch mode.
        if (vastPlayer != null && !BoolExt.isTrue(AdState.adsRemoved())) {
            binding.bluePlayerView.isVisible = true
            val bluePlayer = BluePlayer(
                this,
                true,
                vastPlayer,
                "purple",
                resources.getString(R.string.app_name),
                !appSettings().isTouchMode(),
                AppConfig.AD_CONSENT,
                AdUtils.getPersonalizedAdsState()
            )
            setBluePlayer(bluePlayer.initPlayer(binding.bluePlayerView))
        }
    }

    /**
     * isLoading works here as a "needs PIN" flag. It is set only for locked channels in these
     * categories or in search results.
     */
    fun playChannel(position: Int, model: LiveChannelModel) {
        isLoading = false
        currentModel = model

        // In touch mode the list selection moves before the block check, so the highlight changes
        // even when playback is refused. An unlocked channel is then selected a second time below.
        if (appSettings().isTouchMode()) {
            onChannelSelected(position, model)
        }

        if (isPlaybackBlocked()) return

        // Locked channels in these lists or in search results ask for the parental PIN
        when (categoryName) {
            "All", "Favorites", "Recently Added" -> if (model.getParental_control()) isLoading = true
        }

        if (binding.etSearch.text?.trim().toString().isNotEmpty() && model.getParental_control()) {
            isLoading = true
        }

        // If parental control is off in settings, locked channels play without a PIN. Cancelling
        // the dialog only drops its reference and plays nothing.
        if (isLoading && appSettings().isParentalControlEnabled()) {
            adRequest = ParentalControlDialog.Builder()
                .setOnCancel { adRequest = null }
                .setOnSuccess {
                    adRequest = null
                    onChannelSelected(position, model)
                    onModelLoaded(position, model)
                }
                .show(this)
        } else {
            onChannelSelected(position, model)
            onModelLoaded(position, model)
        }
        // The dialog result arrives later, so the flag is cleared right away and does not carry
        // over to the next call.
        isLoading = false
    }

    /**
     * Channel switching does not wrap at either end. With 10 channels and currentPosition 9,
     * "next" does nothing.
     */
    fun switchChannel(isNext: Boolean) {
        if (isNext) {
            if (channelList.size >= binding.vgvChannelList.selectedPosition) {
                var currentPos = currentPosition
                if (channelList.size > currentPos + 1) {
                    currentPos++
                    val model = channelList[currentPos]
                    binding.vgvChannelList.selectedPosition = currentPos
                    playChannel(currentPos, model)
                }
            }
        }else{
            // The "previous" guard checks the list's selected position, but the index is taken
            // from currentPosition.
            if (binding.vgvChannelList.selectedPosition > 0 && channelList.size > 0) {
                val currentPos = currentPosition - 1
                val model = channelList[currentPos]
                binding.vgvChannelList.selectedPosition = currentPos
                playChannel(currentPos, model)
            }
        }
    }

    fun releasePlayer() {
        // Repeated calls are harmless. mediaSource is cleared only when a player existed.
        exoPlayer?.let {
            it.release()
            exoPlayer = null
            mediaSource = null
        }
    }

    companion object {
        /**
         * This is held in the companion, so every instance of the activity shares one value.
         */
        var epgDescription: EPGModelDescription? = null
    }

}
