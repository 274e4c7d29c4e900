package com.alletec.player.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.RequiresApi
import androidx.lifecycle.Lifecycle
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView
import androidx.media3.ui.SubtitleView
import com.example.purpleiptv.R
import com.fof.android.vlcplayer.VLCPlayer
import com.gms.ads.vsdk.AdsPlayerVast
import com.gms.ads.vsdk.BluePlayer
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.player.playercontrol.ITouchSystemExecute
import com.dorvobex.player.playercontrol.IVideoTouchCallback
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdknums.PSEventName
import com.dorvobex.purplesdk.sdknums.PSPlayerType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdknums.PSType
import com.alletec.player.utils.AdUtils
import io.nn.neun.ActivityChannelDetailBinding
import io.nn.neun.BaseActivity
import io.nn.neun.ChannelAdapter
import io.nn.neun.ChannelViewModel
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.Job
import io.nn.neun.showToast
import org.koin.androidx.viewmodel.ext.android.viewModel

@UnstableApi
class ChannelDetailActivity : BaseActivity(), View.OnClickListener, View.OnFocusChangeListener, PlayerView.ControllerVisibilityListener, AdsPlayerVast.OnPlayerEventChangeListener {
    lateinit var binding: ActivityChannelDetailBinding
    var vlcPlayer: VLCPlayer? = null
    lateinit var bluePlayer: BluePlayer
    var selectedIndex = -1
    var categoryName = ""
    var channelCategory = ""
    lateinit var contentType: PSType
    var trackSelector: DefaultTrackSelector? = null
    var exoPlayer: ExoPlayer? = null
    var playerView: PlayerView? = null
    var isPlayerReady = false
    var allChannels: List<LiveChannelModel>? = null
    var channelList = ArrayList<LiveChannelModel>()
    val viewModel: ChannelViewModel by viewModel()
    var channelAdapter: ChannelAdapter? = null
    var isFullscreen = false
    var isPlaybackStarted = false
    var pageIndex = 0
    var currentPage = 0
    var isLoading = false
    var totalPages = 0
    var loadedCount = 0
    var scrollPosition = 0
    var lastVisiblePosition = 0
    var purpleVideoView: PurpleVideoView? = null
    var previousChannel: LiveChannelModel? = null
    var selectedIndex2 = -1
    var currentIndex = -1
    var defaultSetting = AdUtils.rememberedChoiceKey.defaultValue()
    var currentStreamIndex = 0
    var errorCount = 0
    lateinit var handler: Handler
    lateinit var epgRunnable: Runnable
    lateinit var aspectRatioHandler: Handler
    lateinit var aspectRatioRunnable: Runnable
    lateinit var adHandler: Handler
    lateinit var controlsRunnable: Runnable
    var isInPictureInPicture = false
    var adsPlayer: AdsPlayerVast? = null
    var adsPlayer2: AdsPlayerVast? = null
    var adsDisposable: Disposable? = null
    var epgDisposable: Disposable? = null
    var epgJob: Job? = null
    var searchJob: Job? = null
    var isEpgVisible = false
    var searchQuery = ""
    lateinit var touchImpl: ITouchSystemExecute
    lateinit var touchCallback: IVideoTouchCallback
    /**
     * Kept in the companion object, so it is shared by every instance of this activity.
     */
    companion object { var epgDescription: EPGModelDescription? = null }

    /**
     * The ExoPlayer is released and nulled, so every exoPlayer?. call does nothing until another
     * instance is assigned.
     */
    override fun onPause() {
        super.onPause()
        vlcPlayer?.stop()
        exoPlayer?.playWhenReady = false
        exoPlayer?.release()
        exoPlayer = null
        adsPlayer?.pauseAds()
    }

    override fun onAdsLoadedJson(response: String?) {}

    override fun onAdsApiCall(response: String?) {}

    override fun onAdsStatusChanged(response: String?) {}

    override fun onAdCompletion() {}

    override fun onNaBenCompletion() {}

    /**
     * Any touch or key extends an active controller by showControllerFor(2) and also schedules a
     * refresh.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        if (isControllerActive()) {
            showControllerFor(2)
        }
        scheduleRefresh()
    }

    @SuppressLint("MissingSuperCall")
    @RequiresApi(26)
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        // While the lifecycle is still CREATED this returns before the super call and before
        // isInPictureInPicture is updated, which is why the missing-super-call lint check is
        // suppressed above.
        if (lifecycle.currentState == Lifecycle.State.CREATED) return
        if (isInPictureInPictureMode) {
           playerView?.subtitleView?.setFractionalTextSize(SubtitleView.DEFAULT_TEXT_SIZE_FRACTION)
            hidePlayerControls()
            playMedia(3)
        } else {
            showPlayerControls()
        }

        // The flag is only stored after the controls and playback have been switched for the new
        // mode.
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        isInPictureInPicture = isInPictureInPictureMode
    }

    override fun onResume() {
        super.onResume()
        playMedia(3)
        adsPlayer?.resumeAds()
    }
    override fun onStart() {
        super.onStart()
        analytics().logEvent(PSEventName.PLAYER.name)
    }

    override fun onStop() {
        // channelCategory is matched against player type enum names; any other string, including
        // an empty one, is logged as DEFAULT.
        analytics().logPlayback(PSStreamType.LIVE, when (channelCategory) {
            PSPlayerType.VLC.name -> PSPlayerType.VLC
            PSPlayerType.EXO.name -> PSPlayerType.EXO
            PSPlayerType.PURPLE.name -> PSPlayerType.PURPLE
            else -> PSPlayerType.DEFAULT
        })
        purpleVideoView?.stopPlayback()
        // ExoPlayer is released here only when a player view exists; releasePlayer() below still
        // runs in every case.
        playerView?.let {
            it.onPause()
            exoPlayer?.release()
            exoPlayer = null
            trackSelector = null
        }
        releasePlayer()
        super.onStop()
    }
    /**
     * Paging restarts with currentPage at 1 while pageIndex goes back to 0.
     */
    fun resetChannelState() {
        selectedIndex = -1
        channelList.clear()

         isEpgVisible = true
        pageIndex = 0
        errorCount = 0
        currentPage = 1
        isLoading = false
        totalPages = 0
        loadedCount = 0
        scrollPosition = 0
        lastVisiblePosition = 0


    }

    override fun pauseLivePlayer(pause: Boolean) {
        setAdsVisible(pause)
    }
    /**
     * With hardware decoders, extension renderers are turned off and the codec list comes straight
     * from MediaCodecUtil. Otherwise extension renderers are preferred over MediaCodec ones.
     */
    fun createRenderersFactory(useHardwareDecoders: Boolean): RenderersFactory {
        val renderersFactory = DefaultRenderersFactory(this).apply {
            if (useHardwareDecoders) {
                setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
                setMediaCodecSelector { mimeType, requiresSecureDecoder, requiresTunnelingDecoder ->
                    MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)
                }
            } else {
                setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
            }
        }
        return renderersFactory
    }
    fun cancelDelayedHides() {
        handler.removeCallbacks(epgRunnable)
        adHandler.removeCallbacks(controlsRunnable)
    }

    /**
     * The subscription is disposed once and nulled, so repeated calls are no-ops.
     */
    fun disposePlayerSubscription(index: Int) {
        adsDisposable?.let {
            it.dispose()
            adsDisposable = null
        }
    }
   /**
    * The keyboard is hidden first, then the trimmed query is used. An empty query just clears the
    * shown list.
    */
   fun performSearch() {
        currentFocus?.let {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(it.windowToken, 0)
        }
        searchQuery = binding.searchInputText.text.trim().toString()
        if (searchQuery.isNotEmpty()) {
            // This category searches without resetting paging state; all other categories reset it
            // before the search.
            if (categoryName == "Recently Added") viewModel.searchRecentlyAdded("All", searchQuery)
            else {
                resetChannelState()
                viewModel.searchChannels(-1, "All", searchQuery)
            }
        } else updateChannelList(ArrayList())
    }

    /**
     * isFavorite is the state before the toggle. The button, toast, model and database all receive
     * its inverse.
     */
    fun updateFavourite(isFavorite: Boolean, channel: LiveChannelModel?) {
        channel?.let {
            binding.channelOptions.btnFavourite.isSelected = !isFavorite
            if (isFavorite) showToast(this@ChannelDetailActivity, R.Strings.removedFromFavourites)
            else showToast(this@ChannelDetailActivity, R.Strings.addedToFavourites)
            it.favourite = !isFavorite
            val index = channelList.indexOfFirst { item -> item.uid == it.uid }
            if (index != -1) {
                channelList[index] = it
                // The payload 700 asks the adapter for a partial rebind of that row instead of a
                // full one.
                channelAdapter?.notifyItemChanged(index, 700)
            }
            PurpleSDK.db.liveTv().updateFavourite(it.stream_id ?: "", it.favourite, it.name ?: "") {
                // Favourite counts are re-sorted only after the update callback fires.
                PurpleSDK.db.liveTv().searchAndSortByFavoriteCount { }
            }
        }
    }
    /**
     * Matching is case-sensitive and channels with a null name never match. A non-blank query
     * replaces allChannels with the filtered list, so each later call narrows that list further.
     */
    fun filterChannels() {
        allChannels?.let { all ->
            // Without a query the full list is shown as it is
            val list = if (searchQuery.isNotBlank()) all.filterTo(ArrayList()) { it.name?.contains(searchQuery) == true }.also { allChannels = it }
            else all as ArrayList<LiveChannelModel>
            if (list.count() > 0) {
                updateNoDataState(false)
                binding.txtNoDataForSearch.visibility = View.GONE
                binding.vgvChannelSearch.visibility = View.VISIBLE
                updateChannelList(list)
            } else {
                binding.txtNoDataForSearch.visibility = View.VISIBLE
                binding.vgvChannelSearch.visibility = View.GONE
                updateNoDataState(true)
            }
        }
    }
    /**
     * Each call restarts the 3000 ms timer, so the label hides 3 s after the most recent change.
     */
    fun showAspectRatio(ratio: String) {
        binding.txtAspectRatioExo.visibility = View.VISIBLE
        binding.txtAspectRatioExo.text = ratio
        aspectRatioHandler.removeCallbacks(aspectRatioRunnable)
        aspectRatioHandler.postDelayed(aspectRatioRunnable, 3000)
    }
    /**
     * Only the first active player in this order is affected. For ExoPlayer, max gives volume 1.0
     * and otherwise 0.0, which mutes it.
     */
    fun applyVolume(max: Boolean) {
        when {
            isExoPlayerActive() -> exoPlayer?.volume = if (max) 1.0f else 0.0f
            isVlcActive() -> if (max) vlcPlayer?.enableVolume() else vlcPlayer?.disableVolume()
            isPurpleActive() -> if (max) purpleVideoView?.enableVolume() else purpleVideoView?.disableVolume()
        }
    }
}
