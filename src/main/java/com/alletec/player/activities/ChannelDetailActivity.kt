/*
 * Hosts the live TV screen: it plays a channel through one of three back ends (ExoPlayer, VLC or
 * PurpleVideoView) and drives the category, channel, search and EPG lists from remote keys and
 * touch. onCreate inflates the binding, reads the player choice, builds the player view and
 * registers view-model observers. Those observers form a chain: watch history or the selected
 * channel leads to the category list, then the channel total, then paged channel loads, then
 * setupChannelList and scheduleChannelScroll. Picking a channel runs playChannel for the parental
 * PIN check, then selectChannel and playMedia, which builds the stream URL, saves history and
 * hands the URL to the active back end. playerSetting decides the back end for every player call,
 * and several main-looper handlers share runnables that hide the controller, popup, arrow and
 * labels after a delay.
 */
package com.alletec.player.activities

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.PictureInPictureParams
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PixelFormat
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Rational
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.core.view.isVisible
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.leanback.widget.VerticalGridView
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
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultAllocator
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.media3.ui.SubtitleView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.AdsConfig
import com.bumptech.glide.Glide
import com.example.purpleiptv.R
import com.fof.android.vlcplayer.VLCPlayer
import com.gms.ads.vsdk.AdsPlayerVast
import com.gms.ads.vsdk.BluePlayer
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.player.playercontrol.AdjustInfo
import com.dorvobex.player.playercontrol.ITouchSystemExecute
import com.dorvobex.player.playercontrol.IVideoTouchCallback
import com.dorvobex.player.playercontrol.MediaLightUtils
import com.dorvobex.player.playercontrol.ProgressInfo
import com.dorvobex.player.playercontrol.TouchController
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdknums.PSEventName
import com.dorvobex.purplesdk.sdknums.PSPlayerType
import com.dorvobex.purplesdk.sdknums.PSStatus
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdknums.PSType
import com.alletec.player.dialogs.TrackSelectionDialog
import com.alletec.player.models.CustomModel
import com.alletec.player.utils.AdUtils
import io.nn.neun.ActivityChannelDetailBinding
import io.nn.neun.AD_CONSENT
import io.nn.neun.AdState
import io.nn.neun.adTracker
import io.nn.neun.afterLayout
import io.nn.neun.analytics
import io.nn.neun.AnimUtils
import io.nn.neun.AppConfig
import io.nn.neun.AppDialog
import io.nn.neun.AppLogger
import io.nn.neun.AppPreferences
import io.nn.neun.appSettings
import io.nn.neun.BaseActivity
import io.nn.neun.BoolExt
import io.nn.neun.CategoryAdapter
import io.nn.neun.ChannelAdapter
import io.nn.neun.ChannelDetailViewModel
import io.nn.neun.configureGrid
import io.nn.neun.DataSourceProvider
import io.nn.neun.DecoderType
import io.reactivex.rxjava3.schedulers.Schedulers
import io.nn.neun.EpgProgramAdapter
import io.nn.neun.getActivityContext
import io.nn.neun.getAppConfig
import io.nn.neun.getDeviceHelper
import io.nn.neun.getSettings
import io.nn.neun.hideView
import io.nn.neun.isInputLocked
import io.nn.neun.isPaginationDisabled
import io.nn.neun.isParentalControlEnabled
import io.nn.neun.isPipAllowed
import io.nn.neun.isTouchMode
import io.nn.neun.logPlayback
import io.nn.neun.OptionsAdapter
import io.nn.neun.ParentalControlDialog
import io.nn.neun.PrefKey
import io.nn.neun.scale
import io.nn.neun.setScreenTitle
import io.nn.neun.settings
import io.nn.neun.shouldBlockKeys
import io.nn.neun.showToast
import io.nn.neun.slideInLeft
import io.nn.neun.slideInUp
import io.nn.neun.slideOutDown
import io.nn.neun.slideOutLeft
import io.nn.neun.TextHelper
import io.nn.neun.TimeUtils
import io.nn.neun.toDisplayText
import io.nn.neun.touch
import io.nn.neun.trackStatus
import io.nn.neun.usesPlayingUrl
import io.nn.neun.ViewUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Live channel screen: plays the selected channel and drives the category, channel and EPG lists,
 * search and the player controller from remote keys.
 *
 * Live TV screen. One click handler serves the toolbar, the search bar and the player controls,
 * and it works with whichever of ExoPlayer, VLC or PurpleVideoView is active.
 */
@UnstableApi
@Suppress("OVERRIDE_DEPRECATION")
class ChannelDetailActivity : BaseActivity(), View.OnClickListener, View.OnFocusChangeListener,
    PlayerView.ControllerVisibilityListener, AdsPlayerVast.OnPlayerEventChangeListener {

    /**
     * Set in onCreate before initViews runs; any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityChannelDetailBinding
    var channelAdapter: ChannelAdapter? = null
    @JvmField
    var adapter: CategoryAdapter? = null
    var epgProgramAdapter: EpgProgramAdapter? = null
    var categoryList: ArrayList<BaseModel>? = null
    private var exoPlayer: ExoPlayer? = null
    private var playerView: PlayerView? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var trackParameters: DefaultTrackSelector.Parameters? = null
    private var currentUrl: String? = null
    /**
     * Estimated first visible row of the channel list, computed in the scroll listener; -1 until
     * the first scroll event.
     */
    private var firstVisibleRow = -1
    private var channelIndex = 0
    private val streamType: PSStreamType = PSStreamType.LIVE
    private var contentType: PSType = PSType.VIBEN
    /**
     * Copied into player_type of each new history row; the back end itself is chosen from
     * playerSetting, not from this field.
     */
    private var playerType = PSPlayerType.VLC.name
    private var categoryName = ""
    /**
     * Name of the chosen back end. loadPlayerType overwrites it from preferences, and isExoPlayer,
     * isVlcPlayer and isPurplePlayer compare it ignoring case.
     */
    private var playerSetting = AdUtils.defaultValue()
    private lateinit var bluePlayer: BluePlayer
    private var epgRefreshDisposable: Disposable? = null
    private var loadingHelper: Disposable? = null
    private var purpleVideoView: PurpleVideoView? = null
    private var vlcPlayer: VLCPlayer? = null
    /**
     * Epoch milliseconds as text. saveWatchHistory stores the value held when it is called, and
     * playMedia's completion callback then replaces it with the current time.
     */
    private var watchTimestamp = System.currentTimeMillis().toString()
    @JvmField
    var epgPrograms: MutableList<EPGModelDescription>? = null
    private var hideVolumeJob: Job? = null
    private var isPinRequired = false
    private var isAppending = false
    private var currentPage = 1
    /**
     * Used by PlayerEventListener with errorCount <= maxRetries; starting from 0, the STATE_ENDED
     * branch restarts the stream six times (errorCount 0 to 5) before it shows the error text.
     */
    private val maxRetries = 5
    private var lastSelectedIndex = -1
    /**
     * Channels of the current category as loaded so far; appended pages are added to it, and
     * resetChannelState clears it.
     */
    private var channelList = ArrayList<LiveChannelModel>()
    private var historyModel: HistoryModel? = null
    private var selectedChannel: LiveChannelModel? = null
    private var selectedIndex: Int = -1
    /**
     * Set by the EPG observer to the index of the running programme and used to select that row
     * when the EPG grid opens; updateChannelList also writes it.
     */
    private var currentProgramIndex: Int = -1
    private var selectedCategoryIndex = -1
    private var currentModel: BaseModel? = null
    var popupWindow: PopupWindow? = null
    private var isM3uLogin = false
    private var isControllerVisible = false
    @JvmField
    var currentChannel: LiveChannelModel? = null
    /**
     * Performs the real brightness and volume changes for touch gestures; touchCallback forwards
     * its brightness and volume calls here through getTouchImpl.
     */
    private var touchExecutor: ITouchSystemExecute = object : ITouchSystemExecute {
        override fun changeBrightnessImpl(value: Float) {
            MediaLightUtils.setAppBrightness(value, this@ChannelDetailActivity)
            updateBrightnessUi()
        }

        override fun changeSystemVolumeImpl(value: Float) {
            // STREAM_MUSIC is the stream that media playback uses.
            val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // The float is cut down to a whole volume step, so 7.9 becomes 7.
            manager.setStreamVolume(AudioManager.STREAM_MUSIC, value.toInt(), AudioManager.FLAG_VIBRATE)
            showVolumeOverlay(manager)
        }

        // Brightness is reported on a 0..1 scale, with the current value read from the activity
        // window.
        override fun getBrightnessInfo(): AdjustInfo {
            return AdjustInfo(0.0f, 1.0f, MediaLightUtils.getActivityBrightness(this@ChannelDetailActivity))
        }

        // Duration and position come from whichever back end is selected, in milliseconds; null is
        // returned when that player or its media player is missing.
        override fun getProgressInfo(): ProgressInfo? {
            val duration = if (isExoPlayer()) {
                exoPlayer?.duration
            } else if (isVlcPlayer()) {
                vlcPlayer?.mMediaPlayer?.length
            } else {
                purpleVideoView?.mediaPLayer?.duration
            }
            val position = if (isExoPlayer()) {
                exoPlayer?.currentPosition
            } else if (isVlcPlayer()) {
                vlcPlayer?.mMediaPlayer?.time
            } else {
                purpleVideoView?.mediaPLayer?.currentPosition
            }
            // Debug text; it is built but not logged
            "getProgressInfo: $duration $position"
            return if (duration != null && position != null) ProgressInfo(0L, duration, position) else null
        }

        // getStreamMinVolume exists from API 28 (P), so older devices use 0 as the floor.
        override fun getVolumeInfo(): AdjustInfo {
            val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val minVolume = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) manager.getStreamMinVolume(AudioManager.STREAM_MUSIC).toFloat() else 0.0f
            val maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
            val volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
            return AdjustInfo(minVolume, maxVolume, volume)
        }
    }
    /**
     * Passed to TouchController in setupViews; its tap and seek hooks are empty, while brightness
     * and volume go to touchExecutor.
     */
    private var touchCallback: IVideoTouchCallback = object : IVideoTouchCallback {
        override fun changeBrightnessImpl(value: Float) {
            getTouchImpl().changeBrightnessImpl(value)
        }

        override fun changeSystemVolumeImpl(value: Float) {
            getTouchImpl().changeSystemVolumeImpl(value)
        }

        override fun getBrightnessInfo(): AdjustInfo {
            return getTouchImpl().getBrightnessInfo()
        }

        override fun getProgressInfo(): ProgressInfo? {
            val duration = if (isExoPlayer()) {
                exoPlayer?.duration
            } else if (isVlcPlayer()) {
                vlcPlayer?.mMediaPlayer?.length
            } else {
                purpleVideoView?.mediaPLayer?.duration
            }
            val position = if (isExoPlayer()) {
                exoPlayer?.currentPosition
            } else if (isVlcPlayer()) {
                vlcPlayer?.mMediaPlayer?.time
            } else {
                purpleVideoView?.mediaPLayer?.currentPosition
            }
            // Debug text; it is built but not logged
            "getProgressInfo: $duration $position"
            return if (duration != null && position != null) ProgressInfo(0L, duration, position) else null
        }

        override fun getVolumeInfo(): AdjustInfo {
            return getTouchImpl().getVolumeInfo()
        }

        override fun onAfterDropSeek() {}

        override fun onBeforeDropSeek() {}

        override fun onDoubleTap() {}

        override fun onDroppingSeek(positionMs: Long, durationMs: Long) {}

        override fun onSingleTap() {}
    }
    private var isChannelListShown = false
    private var isFirstLoad = true
    private var isFavoritesOnly: Boolean = false
    private var currentPosition = 0
    private var searchQuery = ""
    private var pageIndex = 0
    private var channelPageCount = 0
    private var loadPageCount = 0
    private var mediaSource: MediaSource? = null
    /**
     * Position in the ExoPlayer aspect cycle; 3 means the next aspect press selects Zoom.
     */
    private var aspectRatioMode = 3
    /**
     * Created on first access with no thread synchronisation, so it must be touched from the main
     * thread; initViews reaches it first through loadPlayerType.
     */
    private val viewModel: ChannelDetailViewModel by lazy(LazyThreadSafetyMode.NONE, ChannelDetailViewModelProvider(this, null, null, null))
    private var adsPlayer: AdsPlayerVast? = null
    /**
     * Seconds left on the ad countdown and the ring's percentage; startAdsCountdown sets them to 5
     * and 100 and each tick lowers them by 1 and 25.
     */
    private var adCountdown = 5
    private var adProgress = 0
    private var adsPlayer2: AdsPlayerVast? = null
    private var adsDisposable: Disposable? = null
    private var allChannels: List<LiveChannelModel>? = null
    /**
     * Evaluated once: picture-in-picture needs API 26 (O) and the device feature flag.
     */
    private val pipSupported by lazy {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
    }

    companion object {
        /**
         * Held in the companion object, so the value is shared by every instance of this activity;
         * it is cleared when EPG data arrives and when a channel without EPG gets focus.
         */
        var epgDescription: EPGModelDescription? = null
        /**
         * Static helper that returns the default codec list for a MIME type; for H.264 it returns
         * a reversed copy, so the list from MediaCodecSelector is not modified.
         */
        fun getDecoderInfos(mimeType: String, secure: Boolean, tunneling: Boolean): List<MediaCodecInfo> {
            val infos = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, secure, tunneling)
            // For H.264 the decoders are tried in reverse order
            if (mimeType == "video/avc") {
                val h264Preferred = ArrayList(infos)
                h264Preferred.reverse()
                return h264Preferred
            }
            return infos
        }
    }

    private var focusedChannel: LiveChannelModel? = null
    private var selectedModel: BaseModel? = null

    private lateinit var adapterAnimation: LayoutAnimationController

    private var previousChannel: LiveChannelModel? = null

    /**
     * Set by buildPictureInPictureParams before first use; reading it earlier throws.
     */
    private lateinit var aspectRatio: Rational
    private var isFullscreen = false
    /**
     * Time of the last accepted click, used by onClick to drop clicks that come within a second of
     * it.
     */
    private var lastClickTime: Long = 0

    private var dialog: AppDialog? = null

    var parentalDialog: ParentalControlDialog? = null

    private var isInPictureInPicture = false

    /**
     * Loads the EPG for focusedChannel; callers remove and repost it with a 500 ms delay, so while
     * focus keeps moving only the channel focused last gets a load.
     */
    private val epgRunnable = Runnable { loadFocusedChannelEpg(this) }
    /**
     * Closes the options popup and slides the controller away; scheduleRefresh posts it 10 s after
     * input, and showControllerFor posts it after a given number of seconds.
     */
    private var controlsRunnable = Runnable { dismissPopupAndHideControls(this) }
    /**
     * Refreshes the channel info card 10 s after the last input through scheduleRefresh.
     */
    private val progressRunnable = Runnable { updateChannelInfo(0) }
    /**
     * Hides the left-arrow hint; onCreate posts it after 5 s and DPAD_LEFT posts it with no delay.
     */
    private var hideRunnable = Runnable { hideLeftArrow(this) }
    /**
     * Closes the popup, and hides the channel list only while ExoPlayer is playing or set to play;
     * VLC and Purple playback leave the list open.
     */
    private var closePopupRunnable = Runnable { dismissPopupAndHideChannelList(this) }
    private var hideChannelListRunnable = Runnable { hideChannelList() }
    /**
     * Hides the aspect-ratio label 3 s after showAspectRatio last showed it.
     */
    private var aspectRatioRunnable = Runnable { binding.txtAspectRatioExo.visibility = View.GONE }

    private var isPlayerReady = false
    /**
     * Every handler here is bound to the main looper, so the posted runnables touch views on the
     * UI thread.
     */
    private var aspectRatioHandler = Handler(Looper.getMainLooper())
    private var handler = Handler(Looper.getMainLooper())
    private val leftArrowHandler = Handler(Looper.getMainLooper())
    private var progressHandler = Handler(Looper.getMainLooper())
    private var popupHandler = Handler(Looper.getMainLooper())
    private var epgHandler = Handler(Looper.getMainLooper())
    private var controlsHandler = Handler(Looper.getMainLooper())
    /**
     * Blocks scroll-triggered page requests while a page is in flight; resetChannelState sets it,
     * and the scroll listener or an appended page clears it.
     */
    private var isPageLoading = false
    private var isEpgSynced = true

    private var adsTotalSeconds = 3
    private var errorCount = 0
    private var adsShowing = false
    /**
     * Rows attached to the channel RecyclerView at the last scroll event, used in the pagination
     * threshold.
     */
    private var attachedRowCount = 0
    private var isShowingTrackSelectionDialog: Boolean = false
    private var totalItemCount: Int = 1
    /**
     * Item count recorded when the last page load was seen to finish; an item count above it means
     * the pending load arrived.
     */
    private var lastItemCount: Int = 0
    private var isEpgStarted: Boolean = false
    private var hideBrightnessJob: Job? = null
    private var timeLabelTimer: Disposable? = null
    private lateinit var playerTypeName: String
    private var channelId = -1
    /**
     * While false, BACK on a locked first channel asks before leaving the module.
     */
    private var isParentalVerified: Boolean = false
    /**
     * Selected rows of the category, channel and EPG lists, kept by their selection listeners; a
     * value of 0 lets DPAD_UP jump to the search field.
     */
    private var categoryPosition: Int = 0
    private var channelPosition: Int = 0
    private var epgPosition: Int = 0
    var scrollPosition = 0
    var lastVisiblePosition = 0
    var searchJob: Job? = null
    /**
     * Set to 1 once EPG data has been handled.
     */
    private var pendingScrollPosition = 0
    private var popupVisible = false
    private var isReloading = false
    private var playingChannel: LiveChannelModel? = null
    private var channelModel: LiveChannelModel? = null

    // Moves the channel list selection and refreshes that row
    private fun selectChannelPosition(position: Int) {
        binding.rvChannelList.setSelectedPosition(position)
        if (adapter != null && adapter!!.itemCount > 0) {
            adapter?.notifyItemChanged(position, 400)
        }
    }

    /**
     * Rebinds one EPG row with payload 100 so the adapter can redraw its selection state.
     */
    private fun refreshItemAt(activity: ChannelDetailActivity, position: Int) {
        activity.epgProgramAdapter?.notifyItemChanged(position, 100)
    }

    /**
     * Clears adsShowing, which lets channel clicks through again since the click handlers return
     * early while it is set.
     */
    private fun onPopupDismissed(activity: ChannelDetailActivity, dialog: DialogInterface) {
        activity.adsShowing = false
    }

    /**
     * On the first load, row 0 is only redrawn, while any other position plays lastChannel; a
     * position above 0 comes from indexOf(lastChannel), so lastChannel is non-null there. Later
     * loads find the current channel by category id, category name and number, highlight it, and
     * scroll to it only while exactly one page has loaded.
     */
    private fun scrollToChannel(
        activity: ChannelDetailActivity,
        position: Int,
        lastChannel: LiveChannelModel?,
    ) {
        if (activity.isFirstLoad) {
            activity.isFirstLoad = false
            if (activity.channelList.isNotEmpty()) {
                if (position == 0) {
                    activity.channelAdapter?.notifyItemChanged(position, 400)
                } else {
                    // First load with a history match: playChannel runs the PIN check and then
                    // starts playback.
                    activity.playChannel(position, lastChannel as LiveChannelModel)
                }
            }
        } else {
            if (activity.currentChannel == null) return
            val index =
                activity.channelList.indexOfFirst { it.category_id == activity.currentChannel!!.category_id && it.category_name == activity.currentChannel!!.category_name && it.num == activity.currentChannel!!.num }
            if (index == -1) return
            val channelAdapter = activity.channelAdapter ?: return
            if (channelAdapter.getSelectedPosition() != index && channelAdapter.getChannels().size > index) {
                channelAdapter.setSelectedPosition(index)
                channelAdapter.notifyItemChanged(index, 900)
                // With more than one page loaded the list is not scrolled, so appended pages do
                // not pull the view back.
                if (activity.loadPageCount == 1) activity.binding.recyclerChannels.scrollToPosition(index)
            }
        }
    }

    /**
     * Posted after setupEpgList so the grid has its adapter when the running programme's row is
     * selected.
     */
    private fun scrollEpgListToCurrentProgram(activity: ChannelDetailActivity) {
        activity.binding.verticalGridView.setSelectedPosition(activity.currentProgramIndex)
    }

    /**
     * Each tick takes 1 from the countdown and 25 from the ring. From 5 and 100 the ticks give
     * 4/75, 3/50, 2/25, 1/0 and 0/-25; the last negative value is not drawn, no further tick is
     * scheduled, and the ad message replaces the countdown.
     */
    private fun onAdCountdownTick(activity: ChannelDetailActivity) {
        activity.adCountdown--
        activity.binding.includeAdsLayoutLiveTv.txtAdsCountdown.text = activity.adCountdown.toString()
        activity.adProgress -= 25
        if (activity.adProgress >= 0) activity.binding.includeAdsLayoutLiveTv.circularProgressBar.updateProgress(
            activity.adProgress
        )
        if (activity.adCountdown != 0) {
            activity.scheduleAdsTimerTick()
        } else {
            activity.binding.includeAdsLayoutLiveTv.txtAdsMsg.visibility = View.VISIBLE
            activity.binding.includeAdsLayoutLiveTv.layoutAdsInfo.visibility = View.GONE
        }
    }

    /**
     * Runs posted on the VLC view from setAdsVisible, so the content player is muted while an ad
     * is showing.
     */
    private fun disableVlcVolume(activity: ChannelDetailActivity) {
        // Requires vlcPlayer to be set, or this throws.
        activity.vlcPlayer!!.setBackgroundColor(Color.TRANSPARENT)
        activity.vlcPlayer!!.disableVolume()
    }

    /**
     * Same as disableVlcVolume for PurpleVideoView; purpleVideoView must be non-null.
     */
    private fun disableVideoVolume(activity: ChannelDetailActivity) {
        activity.purpleVideoView!!.disableVolume()
    }

    /**
     * Search, next and done all start a search; returning false leaves the event unconsumed, so
     * the editor's default handling still runs.
     */
    private fun onSearchAction(activity: ChannelDetailActivity, v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) activity.performSearch()
        return false
    }

    /**
     * Body of closePopupRunnable; the channel list closes only while ExoPlayer is playing or set
     * to play.
     */
    private fun dismissPopupAndHideChannelList(activity: ChannelDetailActivity) {
        activity.popupWindow?.dismiss()
        if (activity.exoPlayer?.isPlaying == true || activity.exoPlayer?.playWhenReady == true) {
            activity.hideChannelList()
        }
    }

    private fun hideLeftArrow(activity: ChannelDetailActivity) {
        activity.binding.leftArrowLayout.visibility = View.GONE
    }

    private fun dismissPopupAndHideControls(activity: ChannelDetailActivity) {
        activity.popupWindow?.dismiss()
        activity.hidePlayerControls()
    }

    /**
     * A channel without an EPG id, or no focused channel, loads with an empty id.
     */
    private fun loadFocusedChannelEpg(activity: ChannelDetailActivity) {
        activity.viewModel.loadEpg(activity.focusedChannel?.epg_channel_id ?: "")
    }

    /**
     * Returning true consumes every touch on the blocker views, so the views beneath them get
     * none.
     */
    private fun consumeTouch(v: View, event: MotionEvent): Boolean = true

    private fun consumeTouchAlt(v: View, event: MotionEvent): Boolean = true

    private fun dismissPopupAndFocusEpg() {
        popupWindow?.dismiss()
        hideEpgProgram()
    }

    private fun clearMessage() {
        binding.tvMessage.setText("")
        binding.tvMessage.setVisibility(View.INVISIBLE)
    }

    private fun dismissPopupAndHideSearch() {
        popupWindow?.dismiss()
        hideSearch()
    }

    /**
     * loadPlayerType must run before setupViews, because initPlayerView reads playerSetting, and
     * the ad players are created here before setupViews registers them. The global-layout listener
     * removes itself on its first call, so the search bar margins, the opening of the channel
     * list, the auto-hide timers and the paging reset happen once, after the first layout.
     */
    fun initViews() {
        AppPreferences.put(PrefKey.KEY_IS_LAUNCH_PLAYLIST, false)
        adsPlayer = AdsPlayerVast()
        adsPlayer2 = AdsPlayerVast()
        isM3uLogin = AppPreferences.getBoolean(PrefKey.KEY_IS_M3U_LOGIN)
        loadPlayerType()
        binding.layoutLoading.setVisibility(View.INVISIBLE)
        binding.layoutInfo.setVisibility(View.INVISIBLE)
        binding.layoutEpg.setVisibility(View.INVISIBLE)
        binding.channelPlayerControllerLayout.setVisibility(View.INVISIBLE)
        binding.layoutRoot.getViewTreeObserver()
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    binding.layoutRoot.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this)
                    layoutSearchBar()
                    showChannelList()
                    errorCount = 0
                    scheduleRefresh()
                    resetChannelState()
                }
            })
    }

    /**
     * Builds the category grid and restores the category of the last watched channel. indexOf
     * gives -1 when no row matches, and that becomes 0; for example, a history category found at
     * index 4 scrolls there, and after 200 ms restoreCategoryFocus clicks row 4, which loads its
     * channels.
     */
    fun showCategoryList(categories: ArrayList<BaseModel>) {
        val lastHistory = historyModel
        val targetCategoryId = lastHistory?.categoryId

        // Category of the last watched channel, if there is a history entry
        val targetCategory = if (lastHistory != null) {
            categories
                .filterIsInstance<LiveChannelModel>()
                .find { it.category_id == targetCategoryId }
        } else {
            null
        }

        val indexToScroll = (targetCategory?.let { categories.indexOf(it) } ?: 0).coerceAtLeast(0)

        binding.vgvChannelCategory.setLayoutAnimation(adapterAnimation)

        clearMessage()

        adapter = CategoryAdapter(
            this,
            categories,
            settings().isTouchMode(),
            { _, _, _, _ -> },
            { position, keyType, rawName, data ->
                if (selectedCategoryIndex == position) return@CategoryAdapter

                // The three built-in rows never ask for a PIN here; other categories use their own
                // parental_control flag.
                val isDefaultCategory = when (rawName) {
                    "All", "Favorites", "Recently Added" -> true
                    else -> false
                }
                if (isDefaultCategory) {
                    isPinRequired = false
                } else if (data is LiveChannelModel) {
                    isPinRequired = data.parental_control
                }

                // With parental control on and a locked category, selection waits for the PIN, and
                // SelectItemAction receives the name and position.
                if (settings().isParentalControlEnabled() && isPinRequired) {
                    ParentalControlDialog.Builder()
                        .setOnCancel { }
                        .setOnSuccess(SelectItemAction(this@ChannelDetailActivity, rawName, position))
                        .show(this@ChannelDetailActivity)
                } else {
                    setChannelSelection(rawName, position)
                }
            },
            PSStreamType.LIVE
        )

        binding.vgvChannelCategory.setAdapter(adapter)
        binding.vgvChannelCategory.configureGrid(1)

        binding.vgvChannelCategory.scrollToPosition(indexToScroll)

        // The 200 ms delay gives the grid time to bind rows before the target row is focused and
        // clicked.
        binding.vgvChannelCategory.postDelayed({
            restoreCategoryFocus(indexToScroll)
        }, 200)

        // Keeps categoryPosition current for the DPAD_UP jump to search.
        binding.vgvChannelCategory.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(
                parent: RecyclerView,
                selected: RecyclerView.ViewHolder?,
                position: Int,
                subposition: Int
            ) {
                super.onChildViewHolderSelected(parent, selected, position, subposition)
                categoryPosition = position
            }
        })
    }

    /**
     * Stores the index and name, rebuilds selectedModel, resets paging and asks the view model for
     * that category's channels. The highlight then moves: the old row, when there is one, rebinds
     * with payload 200 and the new row with 100.
     */
    fun setChannelSelection(channelName: String, position: Int) {
        selectedCategoryIndex = position
        categoryName = channelName
        // Each entry must be a LiveChannelModel or a CustomModel; any other type throws
        // ClassCastException, as does a null categoryList or an out-of-range position.
        selectedModel = if (categoryList!!.get(position) is LiveChannelModel) {
            categoryList!!.get(position) as LiveChannelModel
        } else {
            categoryList!!.get(position) as CustomModel
        }
        resetChannelState()
        viewModel.loadChannels(categoryName)
        if (adapter != null) {
            if (adapter!!.getSelectedPosition() != position) {
                if (adapter!!.getSelectedPosition() != -1) adapter?.notifyItemChanged(adapter!!.getSelectedPosition(), 200)
                adapter?.setSelectedPosition(position)
                adapter?.notifyItemChanged(position, 100)
            }
        }
    }

    /**
     * A new adapter is built on each call, with three callbacks: focus loads the EPG through
     * onChannelSelected, click plays with a PIN check, and the options callback opens the
     * favourite popup for the row's view.
     */
    fun setupChannelList(channelResponse: List<LiveChannelModel>) {
        binding.vgvChannel.setLayoutAnimation(adapterAnimation)
        channelAdapter = null
        channelAdapter = ChannelAdapter(
            this,
            ArrayList<BaseModel>(channelResponse),
            settings().isTouchMode(),
            { position, channel ->
                onChannelSelected(
                    position,
                    channel
                )
            },
            { position, model ->
                isPinRequired = false
                // The clicked model is recorded before the ads check, so the BACK key logic sees
                // it even while an ad blocks playback.
                setBaseModel(model)
                // Touch mode has no focus events, so the click also does the focus work of loading
                // the EPG.
                if (settings().isTouchMode()) onChannelSelected(position, model)
                if (adsShowing) return@ChannelAdapter
                val channelType = categoryName
                val isReservedCategory = when (channelType) {
                    "All", "Favorites", "Recently Added" -> true
                    else -> false
                }
                // In the All, Favorites and Recently Added rows a locked channel still needs the
                // PIN, since the category itself was not checked.
                if (isReservedCategory && (model as LiveChannelModel).parental_control) isPinRequired = true
                val searchInput = binding
                    .etSearch.text
                    ?.trim()
                    .toString()
                // Results found through search also ask for the PIN when the channel is locked.
                if (searchInput.isNotEmpty() && (model as LiveChannelModel).parental_control) isPinRequired = true
                // Clicking the channel that is already current never restarts it; only while the list is
                // shown is it hidden.
                if (currentChannel == model) {
                    if (isChannelListShown) {
                        hideChannelList()
                    }
                } else {
                    // The PIN dialog is kept in parentalDialog so releasePlayers can cancel it;
                    // cancel goes to ResetChannelAction and success to PlayChannelAction with the
                    // same position and model.
                    if (isPinRequired && settings().isParentalControlEnabled()) parentalDialog =
                        ParentalControlDialog.Builder()
                            .setOnCancel(ResetChannelAction(this@ChannelDetailActivity))
                            .setOnSuccess(PlayChannelAction(this@ChannelDetailActivity, position, model))
                            .show(this@ChannelDetailActivity)
                    else selectChannel(position, model as LiveChannelModel)
                    // Cleared after each click so the next channel starts without a pending PIN
                    // request.
                    isPinRequired = false
                }
            },
            { position, item, view ->
                if (view != null) {
                    showChannelOptions(view, item)
                }
            })
        binding.vgvChannel.setAdapter(channelAdapter)

        binding.vgvChannel.configureGrid(1)
        setLiveChannelsScrollListener()
        binding.vgvChannel.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(
                parent: RecyclerView,
                selected: RecyclerView.ViewHolder?,
                position: Int,
                subposition: Int
            ) {
                super.onChildViewHolderSelected(parent, selected, position, subposition)
                // Keeps channelPosition current for pagination and the DPAD_UP jump to search.
                channelPosition = position
            }
        })
        // Runs after the adapter is set, so the history channel can be found and selected in the
        // new list.
        scheduleChannelScroll()
    }

    /**
     * Marks the player active, stores the position and channel, moves the list highlight, and
     * starts playback; a position of -1 leaves the highlight where it is.
     */
    fun selectChannel(position: Int, model: LiveChannelModel) {
        isPlayerReady = true
        currentPosition = position
        currentChannel = model
        val currentAdapter = channelAdapter
        if (currentAdapter != null) {
            // The old row rebinds with payload 200 and the new row with 100, the same pair used
            // for category rows.
            if (position != -1 && currentAdapter.selectedPosition != position) {
                if (channelAdapter?.selectedPosition != -1) {
                    channelAdapter?.notifyItemChanged(channelAdapter!!.selectedPosition, 200)
                }
                channelAdapter!!.selectedPosition = position
                channelAdapter?.notifyItemChanged(channelAdapter!!.selectedPosition, 100)
            }
        }
        // The argument only tags the caller in playMedia's log line.
        playMedia(1)
    }

    /**
     * Acts only when focus lands on a different LiveChannelModel. When the login is not M3U and
     * the channel has an EPG id, the EPG load is debounced by 500 ms; otherwise the EPG panels are
     * hidden and their state cleared.
     */
    fun onChannelSelected(position: Int, model: BaseModel) {
        if (model is LiveChannelModel && model != focusedChannel) {
            selectedIndex = position
            binding.layoutChannelActions.btnFavourite.isSelected = model.favourite
            focusedChannel = model
            // An id stored as the text "null", in any case, counts as absent.
            if (!isM3uLogin && model.epg_channel_id != null && !model.epg_channel_id.equals(
                    "null", true
                )
            ) {
                viewModel.epgLoadingState.setValue(true)
                handler.removeCallbacks(epgRunnable)
                handler.postDelayed(epgRunnable, 500)
                return
            }
            binding.groupEpgDescription.visibility = View.GONE
            epgPrograms = null
            epgDescription = null
            binding.groupSchedule.visibility = View.GONE
            // Level 4 is 3 or more, so both the ads subscription and the programme clock timer are
            // stopped.
            disposePlayerSubscription(4)
        }

    }

    /**
     * An empty list only hides the loading spinner. An appended page is added to both channelList
     * and the adapter items; for example, 50 existing rows and 50 new ones notify an insert at 50
     * of 50 rows, and currentPage goes from 1 to 2. A first page replaces the list and rebuilds
     * the adapter.
     */
    fun updateChannelList(list: MutableList<LiveChannelModel>) {
        binding.progressLoadLiveTv.visibility = View.GONE
        if (list.isNotEmpty()) {
            // Counts pages with content; scrollToChannel scrolls only while this is 1.
            loadPageCount += 1
            if (isAppending) {
                isAppending = false
                isPageLoading = false
                channelList.addAll(list)
                val oldSize = channelAdapter?.items?.size ?: 0
                channelAdapter?.items?.addAll(list)
                val newSize = channelAdapter?.items?.size ?: 0
                channelAdapter?.notifyItemRangeInserted(oldSize, newSize - oldSize)
                loadNextPage()
            } else {
                currentProgramIndex = list.size
                channelList = ArrayList(list)

                // In Recently Added with a search query, the page is filtered locally through
                // filterChannels rather than shown directly.
                if (categoryName == "Recently Added") {
                    if (searchQuery.length > 0) {
                        allChannels = ArrayList(list)
                        filterChannels()
                    } else {
                        setupChannelList(channelList)
                    }
                } else {
                    setupChannelList(channelList)
                }
            }
        }
    }

    /**
     * Cancels dialogs and pending callbacks first, then releases VLC, the ads timer,
     * PurpleVideoView, ExoPlayer and the timers, and clears the references so later calls find
     * nulls. bluePlayer is lateinit and set only when ads are not removed, hence the isInitialized
     * check.
     */
    fun releasePlayers() {
        dialog?.cancel()
        parentalDialog?.cancel()
        cancelDelayedHides()
        vlcPlayer?.release()
        adsDisposable?.dispose()
        purpleVideoView?.release(true)
        releasePlayer()
        disposePlayerSubscription(5)
        loadingHelper?.dispose()
        adsPlayer?.onDestroy()

        if (::bluePlayer.isInitialized) {
            bluePlayer.onRelease()
        }
        loadingHelper = null
        adsDisposable = null
        adsPlayer = null
        vlcPlayer = null
        purpleVideoView = null
        playerView = null
        dialog = null
        parentalDialog = null
    }

    fun refreshPlayerUi() {}

    /**
     * Fills the info card from currentChannel. In windowed mode with no EPG list, the programme
     * block is hidden and nothing more is done. The progress bar uses milliseconds: a 10:00 to
     * 11:00 programme viewed at 10:15 gives max 3,600,000 and progress 900,000.
     */
    fun updateChannelInfo(i1: Int) {
        val model = currentChannel
        if (model != null) {
            Glide.with(binding.imgChannel).load(model.stream_icon)
                .placeholder(R.drawable.ic_channel_placeholder)
                .into(binding.imgChannel)
            binding.txtChannelNumber.text = model.num.toString()
            binding.txtChannelName.text = model.name.toDisplayText()
            binding.layoutChannelActions.btnFavourite.isSelected = model.favourite
            binding.imgParentalLock.visibility = if (model.parental_control) View.VISIBLE else View.GONE
        }
        if (!isFullscreen && epgPrograms.isNullOrEmpty()) {
            binding.groupEpgDescription.visibility = View.GONE
            return
        }
        if (epgDescription == null) {
            binding.groupEpgDescription.visibility = View.GONE
        } else {
            binding.groupEpgDescription.visibility = View.VISIBLE
            binding.txtProgramTitle.text = epgDescription!!.programme_title.toDisplayText()
            binding.txtProgramDesc.text = epgDescription!!.programme_desc.toDisplayText()
            binding.txtProgramTime.text = String.format(
                "%s - %s",
                TimeUtils.formatTime(epgDescription!!.start_time, true),
                TimeUtils.formatTime(epgDescription!!.end_time, true)
            )
            val startTime = epgDescription!!.start_time
            val duration = epgDescription!!.end_time - startTime
            val elapsed = System.currentTimeMillis() - startTime
            binding.progressProgram.max = duration.toInt()
            binding.progressProgram.progress = elapsed.toInt()
        }
    }

    /* EPG Items Adapter */
    fun setupEpgList(list: MutableList<EPGModelDescription>) {
        var selectedIndex = list.indexOfFirst { epgDescription?.uid == it.uid }
        epgProgramAdapter = EpgProgramAdapter(this, list, { view, model, position ->
        }, { view, epgModel ->
        }, selectedIndex = selectedIndex)
        binding.vgvEpgProgram.adapter = epgProgramAdapter
        binding.layoutEpg.visibility = View.VISIBLE
        binding.vgvEpgProgram.visibility = View.VISIBLE

        binding.vgvEpgProgram.configureGrid(1)
        if (getDeviceHelper().isTvDevice()) {
            binding.vgvEpgProgram.smoothScrollToPosition(selectedIndex)
            // Focus the selected programme once the list has been laid out
            binding.vgvEpgProgram.post {
                binding.vgvEpgProgram.findViewHolderForAdapterPosition(selectedIndex)?.let { holder ->
                    if (holder.itemView is FrameLayout) {
                        (holder.itemView as FrameLayout).getChildAt(0)?.let { child ->
                            child.isSelected = true
                            child.run {
                                requestFocus()
                            }
                        }
                    }
                }
            }
        }

        // ItemMovedCallback receives the grid's selection changes.
        binding.vgvEpgProgram.setOnChildViewHolderSelectedListener(ItemMovedCallback())
    }

    /**
     * Also refreshes the view model and hides the schedule group for M3U logins. The back-end
     * checks compare playerSetting ignoring case, while playerTypeName is matched exactly and is
     * used only for analytics in onStop.
     */
    fun loadPlayerType() {
        viewModel.refresh()
        binding.groupSchedule.visibility = if (!isM3uLogin) View.VISIBLE else View.GONE
        this.playerSetting = AppPreferences.getString(PrefKey.KEY_SETTINGS_PLAYER_FOR_LIVE_TV, AdUtils.defaultValue())
        // If the stored preference matches none of the three player names, playerTypeName stays
        // empty.
        playerTypeName = ""

        if (playerSetting == PSPlayerType.VLC.name) {
            playerTypeName = PSPlayerType.VLC.name
        } else if (playerSetting == PSPlayerType.EXO.name) {
            playerTypeName = PSPlayerType.EXO.name
        } else if (playerSetting == PSPlayerType.PURPLE.name) {
            playerTypeName = PSPlayerType.PURPLE.name
        }
    }

    /**
     * The flag is cleared by the dialog's callback, so repeated presses open one dialog; it needs
     * an ExoPlayer track selector with something to show.
     */
    fun showTrackSelection() {
        if (!isShowingTrackSelectionDialog && trackSelector != null && TrackSelectionDialog.willHaveContent(trackSelector!!)) {
            isShowingTrackSelectionDialog = true
            TrackSelectionDialog.createForTrackSelector(trackSelector) {
                isShowingTrackSelectionDialog = false
            }.show(supportFragmentManager, null)
        }
    }

    /**
     * AdsConfig.ADS_PLAY_COUNTER is static and goes up on each call. Counts 1, 5, 10, 15 and so on
     * pass the check, while 2 to 4 and 6 to 9 do not. In the passing case adsShowing is cleared
     * when no ad player exists.
     */
    fun showAdsIfNeeded() {
        val counter = ++AdsConfig.ADS_PLAY_COUNTER
        if (counter == 1 || counter % 5 == 0) {
            try {
                if (adsPlayer == null) {
                    adsShowing = false
                }
            } catch (e: Exception) {
                adsShowing = false
                e.printStackTrace()
            }
        }
    }

    /**
     * Restarts three 10 s timers for the controller, the popup and the info card;
     * onUserInteraction calls this, so any input pushes all three back.
     */
    fun scheduleRefresh() {
        controlsHandler.removeCallbacks(controlsRunnable)
        controlsHandler.postDelayed(controlsRunnable, 10_000)
        popupHandler.removeCallbacks(closePopupRunnable)
        popupHandler.postDelayed(closePopupRunnable, 10_000)
        progressHandler.removeCallbacks(progressRunnable)
        progressHandler.postDelayed(progressRunnable, 10_000)
    }

    /**
     * The activity is the one click and focus listener; onClick tells the sources apart by view
     * identity, and onFocusChange scales the buttons it knows.
     */
    fun setupClickListeners() {
        binding.run {
            // Selected state lets the title scroll as a marquee
            includeController.titleView.isSelected = true
            includeController.titleView.setOnClickListener(this@ChannelDetailActivity)
            containerPlayer.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnPlayPause.setOnClickListener(this@ChannelDetailActivity)

            includeController.btnPrevious.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnNext.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnRewind.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnForward.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnAudio.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnSubtitle.setOnClickListener(this@ChannelDetailActivity)

            includeController.btnAspectRatio.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnFavorite.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnEpg.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnClose.setOnClickListener(this@ChannelDetailActivity)

            btnSearch.setOnClickListener(this@ChannelDetailActivity)
            closeSearchButton.setOnClickListener(this@ChannelDetailActivity)
            executeSearchButton.setOnClickListener(this@ChannelDetailActivity)
            fullscreenButton.setOnClickListener(this@ChannelDetailActivity)
            includeError.btnRetry.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnMute.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnChannelList.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnTracks.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnCatchUp.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnRecord.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnReminder.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnMultiScreen.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnInfo.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnPip.setOnClickListener(this@ChannelDetailActivity)
            ivBack.setOnClickListener(this@ChannelDetailActivity)
            layoutToolbar.btnBack.setOnClickListener(this@ChannelDetailActivity)

            includeController.btnPlayPause.onFocusChangeListener = this@ChannelDetailActivity
            includeController.btnPrevious.onFocusChangeListener = this@ChannelDetailActivity
            includeController.btnNext.onFocusChangeListener = this@ChannelDetailActivity
            includeController.btnRewind.onFocusChangeListener = this@ChannelDetailActivity
            includeController.btnForward.onFocusChangeListener = this@ChannelDetailActivity
            includeController.btnAudio.onFocusChangeListener = this@ChannelDetailActivity
            includeController.btnSubtitle.onFocusChangeListener = this@ChannelDetailActivity
            includeController.btnAspectRatio.onFocusChangeListener = this@ChannelDetailActivity
            includeController.btnFavorite.onFocusChangeListener = this@ChannelDetailActivity
            includeController.btnEpg.onFocusChangeListener = this@ChannelDetailActivity
            includeController.titleView.onFocusChangeListener = this@ChannelDetailActivity
            btnSearch.onFocusChangeListener = this@ChannelDetailActivity
            closeSearchButton.onFocusChangeListener = this@ChannelDetailActivity
            executeSearchButton.onFocusChangeListener = this@ChannelDetailActivity
        }

    }

    fun hideVolumeOverlayDelayed(delayMs: Long) {
        // Returns without scheduling anything while the volume panel is not visible, and hideVolumeJob
        // keeps its previous value.
        if (binding.volumeLayout.visibility != View.VISIBLE) return
        // The job is kept so showVolumeOverlay can cancel it when the volume changes again before
        // the delay ends.
        hideVolumeJob = lifecycleScope.launch(block = HideVolumeGestureCoroutine(delayMs, this))

    }

    /**
     * Places the search button and the expanding search bar; the left-arrow hint is hidden while
     * this runs.
     */
    fun layoutSearchBar() {
        binding.run {
            leftArrowLayout.visibility = View.GONE
            ViewUtils.setMarginTop(btnSearch, 25)
            ViewUtils.setMarginStart(btnSearch, 30)
            ViewUtils.setMarginTop(searchOpenView, 25)
            ViewUtils.setMarginStart(searchOpenView, 70)
            ViewUtils.setMarginEnd(closeSearchButton, 5)
            ViewUtils.setMarginEnd(searchInputText, 0)
            ViewUtils.setMarginStart(searchInputText, 0)
            ViewUtils.setMarginStart(executeSearchButton, 5)
        }
    }

    /**
     * isSearch defaults to whether a query is active. In that case the text becomes the no-results
     * message even when show is false, while otherwise the text changes only when shown: Favorites
     * gets its own empty message and any other category the generic one.
     */
    fun showNoDataView(show: Boolean, isSearch: Boolean = searchQuery.isNotEmpty()) {
        binding.run {
            txtNoDataforChannelVgv.visibility = if (show) View.VISIBLE else View.GONE
            if (isSearch) {
                txtNoDataforChannelVgv.text = resources.getString(R.string.no_search_result_found)
            } else if (show) {
                if (categoryName == "Favorites") {
                    txtNoDataforChannelVgv.text = resources.getString(R.string.no_favorite_channels)
                } else {
                    txtNoDataforChannelVgv.text = resources.getString(R.string.no_channels_found)
                }
            }
        }
    }

    /**
     * The true result lets onKeyDown return it as handled. Focus moves back to the player once the
     * list has slid out.
     */
    fun hideChannelList(): Boolean {
        // isChannelListShown is cleared before the
        // slide starts, so a repeated call does not start a second slide-out.
        if (isChannelListShown) {
            isChannelListShown = false
            binding.run {
                AnimUtils.slideOutLeft(layoutChannelList) {
                    containerPlayer.requestFocus()
                    layoutMain.requestLayout()
                }
            }
        }
        return true
    }

    /**
     * isControllerVisible is cleared in the end callback, so it still reads true while the slide
     * runs.
     */
    fun hidePlayerControls(): Boolean {
        if (isControllerVisible) {
            binding.run {
                AnimUtils.slideOutDown(channelPlayerControllerLayout) {
                    isControllerVisible = false
                    containerPlayer.requestFocus()
                    layoutMain.requestLayout()
                }
            }

        }
        return true
    }

    /**
     * Observers are registered once from onCreate, after adapterAnimation is set, because the
     * adapters built by these callbacks use it.
     */
    @Suppress("UNCHECKED_CAST")
    fun setupObservers() {
        // The schedule and programme description show while the player is not visible; hiding the
        // player also stops the ads subscription (level 2 leaves the clock timer running).
        viewModel.playerVisibility().observe(this) { isVisible ->
            binding.groupSchedule.visibility = if (!isVisible) View.VISIBLE else View.GONE
            binding.groupEpgDescription.visibility = if (isVisible) View.GONE else View.VISIBLE
            if (!isVisible) {
                disposePlayerSubscription(2)
            }
        }

        viewModel.selectedChannelData().observe(this) { channelModel ->
            selectedChannel = channelModel
            viewModel.loadCategories()
        }

        // A history entry loads categories around its stream; stream_id and categoryId must be
        // non-null or the !! throws. Without history the plain category list loads.
        viewModel.historyData().observe(this) { historyModel ->
            if (historyModel != null) {
                this.historyModel = historyModel
                viewModel.loadCategoriesForStream(historyModel.stream_id!!, historyModel.categoryId!!)
            } else {
                viewModel.loadCategories()
            }
        }

        viewModel.categories().observe(this) { categoryList ->
            if (!categoryList.isNullOrEmpty()) {
                this.categoryList = ArrayList(categoryList)

                // The totals of all and of the favourite channels are counted first, then the All,
                // Favorites and Recently Added rows are added and the list is shown.
                PurpleSDK.db.liveTv().getTotalLiveTvCount(FetchFavoriteCountAction(this))
            } else {
                showNoDataView(true)
                hideLoading()
            }
        }

        // Page count is the total divided by 50, rounded up: 120 channels give 3 pages. With a
        // query the first search page loads; without one the channels of currentPage load; a zero
        // or missing total shows the empty view.
        viewModel.totalChannelCount().observe(this) { totalCount ->
            if (searchQuery.isNotEmpty()) {
                if (totalCount != null) {
                    if (totalCount <= 0) {
                        showNoDataView(true)
                        channelPageCount = 0
                        updateChannelList(ArrayList())
                    } else {
                        showNoDataView(false)
                        channelPageCount = Math.ceil(totalCount / 50.0).toInt()
                        viewModel.searchChannels(currentPage, categoryName, searchQuery)
                    }
                }
            } else if (totalCount != null && totalCount > 0) {
                showNoDataView(false)
                channelPageCount = Math.ceil(totalCount / 50.0).toInt()
                viewModel.loadChannels(currentPage, categoryName)
            } else {
                showNoDataView(true)
                channelPageCount = 0
                updateChannelList(ArrayList())
            }
        }

        // Search results go to the separate search grid through setSearchChannelAdapter, which
        // expects the list to be an ArrayList; plain results feed updateChannelList, and an empty
        // plain result leaves the list untouched.
        viewModel.channels().observe(this) { channelSearchModels ->
            if (searchQuery.isNotEmpty()) {
                binding.vgvChannelSearch.visibility = View.VISIBLE
                binding.txtNoDataForSearch.visibility =
                    if (channelSearchModels.isNullOrEmpty()) View.VISIBLE else View.GONE

                setSearchChannelAdapter(channelSearchModels as ArrayList<LiveChannelModel>)
                binding.vgvChannelList.requestFocus()
            } else if (!channelSearchModels.isNullOrEmpty()) {
                hideLoading()

                updateChannelList(channelSearchModels)
            }
        }

        // The programmes are sorted with StartTimeComparator, and the first one whose end is after
        // now is shown as current; that is the running programme or, in a gap, the next one. For
        // example, with ends at 10:00 and 11:00 and the time 10:20, the second is chosen, showing
        // about 40 minutes left, and the clock timer is started with that 40-minute span.
        viewModel.epgData().observe(this) { epgDescriptionModels ->
            viewModel.epgLoadingState.setValue(false)
            hideLoading()

            epgPrograms = null
            epgDescription = null

            if (!epgDescriptionModels.isNullOrEmpty()) {

                binding.clEpgInfo.visibility = View.VISIBLE

                val sortedList = epgDescriptionModels.sortedWith(StartTimeComparator())
                epgPrograms = sortedList.toMutableList()

                val currentTime = System.currentTimeMillis()

                // Finding Current running description if any
                var isCurrentRunning = false
                for ((index, epgDescription) in sortedList.withIndex()) {
                    if (epgDescription.end_time > currentTime) {

                        isCurrentRunning = true

                        val startTimeMillis = epgDescription.start_time
                        val endTimeMillis = epgDescription.end_time

                        ChannelDetailActivity.epgDescription = epgDescription

                        currentProgramIndex = index

                        binding.txtProgramTitle.text = epgDescription.programme_title.toDisplayText()
                        binding.txtStartTime.text = TimeUtils.formatTime(startTimeMillis, true)
                        binding.txtEndTime.text = TimeUtils.formatTime(endTimeMillis, true)
                        binding.txtProgramDesc.text = epgDescription.programme_desc.toDisplayText()

                        // Calculating remaining time
                        val diff = endTimeMillis - currentTime
                        val remainingTime = String.format("~ %s", TimeUtils.formatDuration(diff))

                        // Setting values for progress time
                        binding.txtRemainingTime.text = remainingTime.toDisplayText()

                        startEpgTimer(diff)

                        // Setting progress bar progress values
                        val duration = endTimeMillis - startTimeMillis
                        val timePassed = currentTime - startTimeMillis
                        binding.progressProgram.max = duration.toInt()
                        binding.progressProgram.progress = timePassed.toInt()

                        if (currentModel != null && currentModel is LiveChannelModel) {
                            binding.txtChannelName.text = (currentModel as LiveChannelModel).name.toDisplayText()
                        }
                        binding.txtFullProgramTitle.text = epgDescription.programme_title.toDisplayText()
                        binding.txtFullRemainingTime.text = remainingTime.toDisplayText()
                        binding.txtFullProgramDesc.text = epgDescription.programme_desc.toDisplayText()
                        binding.progressFullProgram.max = duration.toInt()
                        binding.progressFullProgram.progress = timePassed.toInt()

                        break
                    }
                    // else skip for passed description
                }

                // When every programme has already ended, the schedule group is hidden.
                if (!isCurrentRunning) {
                    binding.groupSchedule.visibility = View.GONE
                }
            } else {
                binding.clEpgInfo.visibility = View.GONE
                binding.groupSchedule.visibility = View.GONE
            }

            pendingScrollPosition = 1
        }
    }

    /**
     * Focus returns to the search button after the grid hides; returning true lets BACK be
     * reported as handled.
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

    /**
     * The reveal radius shrinks to zero around the search icon. When it ends, the field, the query
     * and the result adapter are cleared; the search frame itself hides at the same time through
     * hideView.
     */
    private fun hideSearch(): Boolean {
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
                    searchQuery = ""
                    binding.rvSearchResult.adapter = null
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
        return true
    }

    /**
     * Does nothing unless the brightness layout is currently shown.
     */
    private fun hideBrightnessOverlayDelayed(time: Long) {
        if (binding.brightnessLayout.visibility != View.VISIBLE) {
            return
        }
        hideBrightnessJob = lifecycleScope.launch(block = HideBrightnessGestureCoroutine(time, this))
    }

    private fun setLiveChannelsScrollListener() {
        binding.rvLiveChannels.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // With pagination turned off in the app config, the full list is expected in one
                // load.
                if (!getAppConfig().isPaginationDisabled()) {
                    val layoutManager = binding.rvLiveChannels.layoutManager
                    if (layoutManager != null) {
                        // The attached row count and the total item count.
                        attachedRowCount = recyclerView.childCount
                        totalItemCount = layoutManager.itemCount
                        // Estimates the first visible row as half the attached rows before
                        // channelPosition, floored at 0. For example, channelPosition 30 with 12 rows
                        // attached gives 30 - 6 = 24.
                        firstVisibleRow = (channelPosition - attachedRowCount / 2).coerceAtLeast(0)
                        // A pending load counts as finished once the item count grows past the
                        // last recorded count.
                        if (isPageLoading && totalItemCount > lastItemCount) {
                            isPageLoading = false
                            lastItemCount = totalItemCount
                        }
                        // Request the next page when the list is scrolled close to its end
                        if (!isAppending && !isPageLoading
                            && totalItemCount - attachedRowCount <= firstVisibleRow + 20
                            && currentPage < channelPageCount
                        ) {
                            binding.progressLoadLiveTv.isVisible = true
                            viewModel.loadLiveChannels(currentPage + 1, categoryName, searchQuery)
                            isPageLoading = true
                            isAppending = true
                        }
                    }
                }
            }
        })
    }

    /**
     * Stops the previous clock timer (level 3), then ticks once a minute on the main thread, with
     * TimeLabelConsumer receiving the remaining time.
     */
    private fun startEpgTimer(time: Long) {
        disposePlayerSubscription(3)
        timeLabelTimer = Observable.interval(1L, TimeUnit.MINUTES).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(TimeLabelConsumer(time, this))
    }

    /**
     * Builds ExoPlayer for the current playerView. Buffering keeps at least 5 s, up to the stored
     * maximum (default 10 s), starts after 5 s and resumes after 2.5 s of rebuffering; the stored
     * maximum must be at least 5000 or the load control builder rejects it. The allocator trims on
     * reset with 64-byte segments, and -1 sets no byte target, so time thresholds govern.
     */
    private fun initPlayer(headers: Map<String, String>) {

        val bufferDurationInMilli = AppPreferences.getInt(
            PrefKey.KEY_EXO_MAX_BUFFER_DURATION, 10000
        )

        val loadControl = DefaultLoadControl.Builder().setAllocator(
            DefaultAllocator(
                true, 64
            )
        ).setBufferDurationsMs(5 * 1000, bufferDurationInMilli, 5 * 1000, 2500)
            .setTargetBufferBytes(-1).setPrioritizeTimeOverSizeThresholds(true).build()

        playerView?.setControllerVisibilityListener(this)

        val useDecoderType = AppPreferences.getString(
            PrefKey.KEY_APP_PLAYER_DECODER,
            DecoderType.HARDWARE_DECODER.nm
        )

        // Hardware decoding is the default when no decoder preference is stored.
        val factory = createRenderersFactory(useDecoderType == DecoderType.HARDWARE_DECODER.nm)

        // The channel's own User-Agent header wins; otherwise a fixed agent string is used.
        val userAgent = if (headers.containsKey("User-Agent")) headers["User-Agent"] else "Purple EXO Player"

        trackSelector = DefaultTrackSelector(this)
        trackParameters = DefaultTrackSelector.Parameters.Builder(this).build()

        trackSelector!!.parameters = trackParameters!!

        val dataSourceFactory = DataSourceProvider.createDataSourceFactory(this, userAgent)
        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory).
        setAdViewProvider(playerView)

        exoPlayer = ExoPlayer.Builder(this, factory).
        setMediaSourceFactory(mediaSourceFactory).
        setTrackSelector(trackSelector!!).setLoadControl(loadControl).
        build().also {
            it?.addListener(PlayerEventListener()) }

        exoPlayer?.setAudioAttributes(AudioAttributes.DEFAULT, true)

        // A selected mute button means sound on here, because applyVolume(true) sets full volume.
        applyVolume(binding.playerControls.btnMute.isSelected)
        playerView?.setPlayer(exoPlayer)
        playerView?.useController = false
        playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        exoPlayer?.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
        playerView?.hideController()
        playerView?.player?.prepare()

    }

    /**
     * Only the back end picked by playerSetting gets a view in flPlayerContainer; an unknown
     * setting adds none.
     */
    private fun initPlayerView() {
        when {
            isExoPlayer() -> {
                playerView = PlayerView(this).also {
                    binding.flPlayerContainer.addView(it)
                    it.setBackgroundColor(Color.BLACK)
                    it.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
                    it.useController = false
                    it.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    exoPlayer?.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
                }
            }
            isVlcPlayer() -> {
                vlcPlayer = VLCPlayer(this).also {
                    binding.flPlayerContainer.addView(it)
                    it.initPlayer(it, null, false)
                    it.setLiveContent(true)
                    it.setOnClickListener(this)
                }
            }
            isPurplePlayer -> {
                purpleVideoView = PurpleVideoView(this).also {
                    binding.flPlayerContainer.addView(it)
                    it.setLiveContent(true)
                }
            }

        }
    }

    /**
     * Builds the search-result grid. A click checks the parental flag of that channel; without a
     * PIN it becomes currentChannel, the channel list hides and the main list highlights the same
     * uid or clears its highlight.
     */
    fun setSearchChannelAdapter(result: List<LiveChannelModel>) {
        val searchChannelAdapter = ChannelAdapter(this,
            ArrayList<BaseModel>(result),
            getSettings().isTouchMode(),
            ChannelDetailNoOpAction,
            { _, baseModel ->
                setBaseModel(baseModel)
                if (adsShowing) return@ChannelAdapter

                // A non-LiveChannelModel counts as unlocked.
                isPinRequired = (baseModel as? LiveChannelModel)?.parental_control == true
                if (isPinRequired && getSettings().isParentalControlEnabled()) {
                    parentalDialog =
                        ParentalControlDialog.Builder()
                            .setOnCancel(ClearChannelSelectionAction(this@ChannelDetailActivity))
                            .setOnSuccess(SelectChannelInListAction(this@ChannelDetailActivity, baseModel))
                            .show(this@ChannelDetailActivity)
                } else {
                    setBaseModel(baseModel)
                    currentChannel = baseModel as? LiveChannelModel
                    setDisplayMode(View.INVISIBLE)
                    channelAdapter?.let { adapter ->
                        val position = adapter.getItems().indexOfFirst {
                            (it as? LiveChannelModel)?.uid == currentChannel?.uid
                        }
                        if (position != RecyclerView.NO_POSITION) adapter.setSelectedPosition(position)
                        else adapter.clearSelection()
                    }
                }
                isPinRequired = false
            },
            ChannelDetailNoOpItemClick)
        binding.vgvSearchChannel.apply {
            layoutAnimation = adapterAnimation
            adapter = searchChannelAdapter
            configureGrid(1)
            setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
                override fun onChildViewHolderSelected(
                    parent: RecyclerView,
                    child: RecyclerView.ViewHolder?,
                    position: Int,
                    subposition: Int
                ) {
                    super.onChildViewHolderSelected(parent, child, position, subposition)
                    // channelIndex follows the selected search row.
                    channelIndex = position
                }
            })
        }
    }

    /**
     * False while no ad player exists.
     */
    val isAdsPlaying: Boolean
        get() = adsPlayer != null && adsPlayer!!.isAdsPlaying()

    /**
     * Finds the history channel in the loaded list and works out the URL to reuse. If a URL exists
     * but that channel is not on this page, the selected channel becomes current and only its EPG
     * is loaded; otherwise the list scrolls after 200 ms, with a missing match treated as row 0.
     */
    fun scheduleChannelScroll() {
        var lastChannel: LiveChannelModel? = null

        historyModel?.let { history ->
            channelList.firstOrNull { it.stream_id == history.stream_id }?.also {
                lastChannel = it
            }
        }

        // With usesPlayingUrl the URL saved in history is reused; otherwise one is built from the
        // stream id and the stored format, "ts" by default.
        historyModel?.let { history ->
            currentUrl = if (getSettings().usesPlayingUrl()) {
                val streamFormat = AppPreferences.getString(PrefKey.KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV, "ts")
                if (streamFormat == "ts")
                    history.playing_url
                else
                    history.playing_url
            } else {
                PurpleSDK.getLiveTvUrl(
                    history.stream_id,
                    AppPreferences.getString(PrefKey.KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV, "ts")
                )
            }
        }

        val position = channelList.indexOf(lastChannel)

        if (currentUrl != null && position == RecyclerView.NO_POSITION) {
            currentChannel = selectedChannel
            handler.removeCallbacks(epgRunnable)
            handler.postDelayed(epgRunnable, 500)
            return
        }

        val safePosition = if (position < 0) 0 else position
        binding.vgvChannelList.postDelayed({
            scrollToChannel(this, safePosition, lastChannel)
        }, 200)
    }

    fun isExoPlayer(): Boolean
        = playerSetting.equals(PSPlayerType.EXO.name, ignoreCase = true)

    /**
     * isPlayerReady is set by selectChannel and playMedia; the exit dialogs use it to decide
     * whether the popup-player option appears.
     */
    fun isPlayerActive(): Boolean
        = isPlayerReady

    /**
     * Shows the generic error toast.
     */
    fun showErrorToast(s: Int) {
        Toast.makeText(getActivityContext(), resources.getString(R.string.error_message), Toast.LENGTH_SHORT).show()
    }

    val isPurplePlayer: Boolean
        get() = playerSetting.equals(PSPlayerType.PURPLE.name, ignoreCase = true)

    fun showChannelList(): Boolean {
        // isChannelListShown works as a once-only guard. Repeated presses don't restart the slide, and
        // the key is always reported as handled.
        if (!isChannelListShown) {
            isChannelListShown = true
            binding.layoutChannelList.slideInLeft {
                binding.vgvChannelList.requestFocus()
            }
        }
        return true
    }

    override fun onVisibilityChanged(visibility: Int) {
    }

    fun isVlcPlayer(): Boolean
        = playerSetting.equals(PSPlayerType.VLC.name, ignoreCase = true)

    /**
     * Returns true without showing anything for M3U logins, while the channel list is open, or
     * while the EPG grid is visible. Otherwise it reloads the current channel's EPG, fills the
     * info bar and slides the controller in with focus on play/pause.
     */
    fun showPlayerControls(): Boolean {
        if (isM3uLogin || isChannelListShown || binding.vgvEpgProgram.isVisible) return true

        currentChannel?.let { model ->
            epgPrograms = null
            epgDescription = null
            viewModel.loadEpg(model.epg_channel_id ?: "")
            Glide.with(binding.imgChannelLogo)
                .load(model.stream_icon)
                .placeholder(R.drawable.default_channel_logo)
                .into(binding.imgChannelLogo)
            binding.txtChannelNumber.text = model.num.toString()
            binding.txtChannelName.text = model.name.toDisplayText()
            binding.includeControllerBtn.imgFavourite.isSelected = model.favourite
            binding.includeControllerBtn.imgEpgCatchup.isVisible = model.tv_archive == "1"
        }

        binding.channelPlayerControllerLayout.slideInUp {
            isControllerVisible = true
            binding.includeControllerBtn.btnPlayPause.requestFocus()
            binding.layoutControllerInfo.requestLayout()
        }

        return true
    }

// ========================================================================
// ADS COUNTDOWN
// ========================================================================

    private fun startAdsCountdown() {
        hidePlayerControls()
        adCountdown = 5
        adProgress = 100

        binding.includeAdsLayoutLiveTv.flAdsTimer.isVisible = true
        binding.includeAdsLayoutLiveTv.txtAdsMsg.isVisible = false
        binding.includeAdsLayoutLiveTv.layoutAdsInfo.isVisible = true
        binding.includeAdsLayoutLiveTv.txtAdsTimer.text = adCountdown.toString()
        binding.includeAdsLayoutLiveTv.circularProgressBar.progressMax = 100f
        binding.includeAdsLayoutLiveTv.circularProgressBar.roundBorder = true
        binding.includeAdsLayoutLiveTv.circularProgressBar.startAngle = 360f
        binding.includeAdsLayoutLiveTv.circularProgressBar.setProgressWithAnimation(
            100f, 1000
        )
        scheduleAdsTimerTick()
    }

    /**
     * Progress is scaled by 100 for smoother steps: with a maximum of 15 and a volume of 9, max is
     * 1500, progress 900 and the label shows 60.
     */
    fun showVolumeOverlay(audioManager: AudioManager) {
        hideVolumeJob?.cancel()
        binding.volumeLayout.visibility = View.VISIBLE
        binding.volumeProgress.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100
        binding.volumeProgress.progress =
            (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() * 100).toInt()

        // Show volume percentage
        val volumePercent =
            (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / audioManager.getStreamMaxVolume(
                AudioManager.STREAM_MUSIC
            ).toFloat() * 100).toInt()
        binding.txtVolume.text = volumePercent.toString()
        hideVolumeOverlayDelayed(2000)
    }

    /**
     * Schedules the next ad countdown tick after 1 second delay
     */
    private fun scheduleAdsTimerTick() {
        // A new main-looper handler is used for each tick.
        Handler(Looper.getMainLooper()).postDelayed({
            onAdCountdownTick(this)
        }, 1000)
    }

    /**
     * Shows the options popup for a live channel below the given view
     */
    private fun showChannelOptions(view: View, model: BaseModel) {
        popupWindow?.dismiss()
        val channel = model as? LiveChannelModel
        if (channel != null) {
            AppLogger.d(TAG, "open adapter option >> $channel")
            val inflater = applicationContext.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popupView = inflater.inflate(R.layout.popup_channel_options, null)
            val recyclerView = popupView.findViewById<View>(R.id.recycler_options) as RecyclerView
            recyclerView.layoutManager = LinearLayoutManager(this)
            popupWindow = PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
            )
            val options = listOf(
                if (channel.favourite) {
                    resources.getString(R.string.remove_from_favourite)
                } else {
                    resources.getString(R.string.add_to_favourite)
                },
                resources.getString(R.string.channel_option)
            )
            recyclerView.adapter = OptionsAdapter(options, ChannelOptionSelectListener(options, this, channel))
            popupWindow?.showAsDropDown(view, 0, 0)
        }
    }

    /**
     * Opens the search bar with a circular reveal animation
     */
    private fun openSearch() {
        hideChannelList()
        binding.etSearch.setText("")
        binding.flSearch.touch {
            binding.etSearch.requestFocus()
            binding.searchOpenView.isVisible = true
            val cx = (binding.btnSearch.right + binding.btnSearch.left) / 2
            val cy = (binding.btnSearch.top + binding.btnSearch.bottom) / 2
            val animator = ViewAnimationUtils.createCircularReveal(
                binding.searchOpenView,
                cx,
                cy,
                0f,
                AdUtils.getRevealRadius()
            )
            animator.duration = 400
            animator.start()
        }
    }

    // ========================================================================
    // PICTURE-IN-PICTURE & ADS
    // ========================================================================

    /**
     * Builds 16:9 picture-in-picture params and applies them to this activity
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun buildPictureInPictureParams(): PictureInPictureParams {
        aspectRatio = Rational(16, 9)
        val params =
            PictureInPictureParams.Builder().setAspectRatio(aspectRatio).build()
        setPictureInPictureParams(params)
        return params
    }
    /**
     * true means an ad is on screen: the content player is muted, ExoPlayer to volume 0. false
     * hides the ad layers, resets the ad panel, restores the content player's volume and
     * visibility and focuses the player frame.
     */
    private fun setAdsVisible(visible: Boolean) {

        // Transparent, so the hidden ad layers leave no backdrop.
        if (!visible) {
            binding.adsLayout.visibility = View.GONE
            binding.adsLayout.setBackgroundColor(Color.TRANSPARENT)

            binding.adsPlayerLayout.visibility = View.GONE
            binding.adsPlayerLayout.setBackgroundColor(Color.TRANSPARENT)

            hidePlayerControls()
            binding.includeAdsLayoutLiveTv.txtAdsMsg.isVisible = false
            binding.includeAdsLayoutLiveTv.layoutAdsInfo.isVisible = true
            binding.includeAdsLayoutLiveTv.flAdsTimer.isVisible = false
        }

        when {
            isExoPlayer() -> {
                exoPlayer?.apply {
                    volume = if (visible) 0f else 1f
                    if (!visible) {
                        playerView!!.visibility = View.VISIBLE
                        binding.playerFrame.requestFocus()
                    }
                }
            }

            isVlcPlayer() -> {
                if (vlcPlayer != null) {
                    if (visible) {
                        vlcPlayer!!.post {
                            disableVlcVolume(this@ChannelDetailActivity)
                        }
                    } else {
                        applyVolume(binding.includePlayerControls.btnMute.isSelected)
                        vlcPlayer!!.visibility = View.VISIBLE
                        vlcPlayer!!.hideShowPlayer(false)
                        binding.playerFrame.requestFocus()
                    }
                }
            }

            isPurplePlayer -> {
                if (purpleVideoView != null) {
                    if (visible) {
                        purpleVideoView!!.post {
                            disableVideoVolume(this@ChannelDetailActivity)
                        }
                    } else {
                        applyVolume(binding.includePlayerControls.btnMute.isSelected)
                        purpleVideoView!!.visibility = View.VISIBLE
                        purpleVideoView!!.hideShowPlayer(false)
                        binding.playerFrame.requestFocus()
                    }
                }
            }
        }
    }

    /**
     * Playback is paused before finishing so sound stops at once.
     */
    override fun finish() {
        exoPlayer?.pause()
        super.finish()
    }

    /**
     * Handed to gesture code so brightness and volume changes reach touchExecutor.
     */
    fun getTouchCallback(): IVideoTouchCallback {
        return touchCallback
    }

    fun getTouchImpl(): ITouchSystemExecute {
        return touchExecutor
    }

    /**
     * Stops any running playback, builds the URL for currentChannel, and stores it and the
     * channel's stream id in preferences. It returns when the activity is destroyed or no URL
     * results. After history is saved, the chosen back end receives the URL with an optional
     * User-Agent header.
     */
    fun playMedia( from: Int) {
        binding.textError.visibility = View.GONE
        AppLogger.d(TAG, "playMedia:  play stream in  isFrom=" + from + "  exoplayer=" +currentChannel)
        // The error text is hidden first, so even a call that returns here leaves it hidden.
        if (isDestroyed) return
        if (this.currentChannel != null) {
            binding.dummyViewVastLiveTv.visibility = View.GONE
            if (adsPlayer != null){
                adsPlayer!!.OnAdCompletion()
                adsPlayer!!.clearFailedAds()
            }
            if (vlcPlayer != null && vlcPlayer!!.isPlaying) {
                vlcPlayer!!.stop()
                vlcPlayer!!.reset()
            }
            if (purpleVideoView != null && purpleVideoView!!.isPlaying) purpleVideoView!!.pause()

            releasePlayer()
            val url: String?
            if(getSettings().usesPlayingUrl()){
                 // With usesPlayingUrl the channel's own link is chosen by the stored format: "ts"
                 // gives linkTS and any other value linkM3u8.
                 url= if(AppPreferences.getString(PrefKey.KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV,"ts")=="ts") this.currentChannel!!.linkTS else this.currentChannel!!.linkM3u8

            }else{
                url= PurpleSDK.getLiveTvUrl(currentChannel?.stream_id,
                        AppPreferences.getString(PrefKey.KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV,"ts")
                )
            }
            this.currentUrl = url
            AppPreferences.put(
                PrefKey.KEY_LAST_PLAYED_CHANNEL,
                this.currentChannel!!.stream_id ?: "")

        }
        if (TextHelper.isEmpty(this.currentUrl)) return
        // Show ads only when the channel (compared by name) has changed
        if (this.adsPlayer != null && (previousChannel==null || previousChannel?.name?.lowercase(
                Locale.ROOT
            ) != currentChannel?.name?.lowercase(Locale.ROOT))) {
            previousChannel=currentChannel
            showAdsIfNeeded()
        }
        saveWatchHistory {
            watchTimestamp = System.currentTimeMillis().toString()

            val hashMap = HashMap<String, String>()
            // The header is sent only when the channel defines a non-empty agent; surrounding
            // spaces are trimmed.
            if (currentChannel?.userAgent != null && !currentChannel?.userAgent.isNullOrEmpty()) hashMap["User-Agent"] =
                currentChannel?.userAgent!!.trim()
            // Player choice is ordered: VLC when the settings choose it, else the Purple player
            // when they choose it, else ExoPlayer. Only one of the three gets the stream.
            if (isVlcPlayer()) playInVlc(hashMap)
            else if (isPurplePlayer) playInPurplePlayer(hashMap)
            else playInExoPlayer(hashMap)

            // Set after the dispatch, inside the callback that runs once the history write
            // completes.
            isPlayerReady = true
        }
    }

    /**
     * With no stream id the callback runs at once. Otherwise the URL is saved for the dashboard,
     * and the history row with that stream id gets a new last-watch time, or a new row is
     * inserted; onComplete runs after the database call finishes.
     */
    fun saveWatchHistory(onComplete: () -> Unit) {
        if (TextHelper.isEmpty(currentChannel?.stream_id)) {
            onComplete.invoke()
            return
        }
        if(!TextHelper.isEmpty(currentUrl)) currentUrl?.let { AppPreferences.put(PrefKey.KEY_DASHBOARD_VIDEO_URL, it) }

        PurpleSDK.getDb().history().getHistoryByStreamId(
            currentChannel?.stream_id?:""
        ) {
            // A uid of 0 is treated as no row, so a new history entry is inserted.
            if(it!=null && it.uid!=0L) {
                PurpleSDK.getDb().history().updateLiveTvHistory(
                    it.uid ,
                    watchTimestamp
                ) { onComplete() }
            }else{
                val history = HistoryModel()
                history.connectionId = getSettings().getConnection().uid
                history.stream_type = streamType
                history.stream_id = currentChannel?.stream_id
                history.play_name = currentChannel?.name
                history.first_watch_at = watchTimestamp
                history.last_watch_at = watchTimestamp
                history.playing_url = currentUrl
                history.player_type = playerType
                history.categoryId = currentChannel?.category_id
                PurpleSDK.getDb().history().insert(history) { onComplete() }
            }
        }

    }

    /**
     * ExoPlayer is created when missing, since onPause and releasePlayer set it to null. The MIME
     * type comes from the URL: a path ending in .m3u8 gives the HLS type, while a plain .ts URL
     * gives null and leaves the choice to the media source factory. setMediaItem with true resets
     * the position to the start.
     */
    fun playInExoPlayer( headers: Map<String, String>) {
        vlcPlayer?.visibility = View.GONE
        vlcPlayer?.visibility = View.GONE
        playerView?.visibility = View.VISIBLE
        if (exoPlayer == null) {
             initPlayer(headers)
        }
        if (exoPlayer != null) {
            exoPlayer!!.addListener(PlayerEventListener())
            val uri = Uri.parse(this.currentUrl)
            // MIME type inferred from the stream URL
            val mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(uri, null))
            val builder = MediaItem.Builder()
            builder.setUri(uri)
                .setMediaMetadata(MediaMetadata.Builder().setTitle("tesss").build())
                .setMimeType(mimeType)
            exoPlayer!!.setMediaItem(builder.build(), true)

            exoPlayer!!.playWhenReady = true
            exoPlayer!!.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
            exoPlayer!!.prepare()
            playerView?.hideController()
            applyVolume(binding.includeController.btnMute.isSelected)
        }
    }

    /**
     * The VLC view is created here when setupViews did not create it. The source is set with the
     * headers, and the listener restarts playback through playMedia when the stream reaches its
     * end.
     */
    fun playInVlc( headers: MutableMap<String, String>) {
        if (vlcPlayer == null) {
            vlcPlayer = VLCPlayer(this)
            binding.flPlayerContainer.addView(vlcPlayer)
            vlcPlayer?.initPlayer(vlcPlayer!!, null, false)
            vlcPlayer?.setLiveContent(true)
            vlcPlayer?.setOnClickListener(this)
        }
        vlcPlayer?.visibility = View.VISIBLE
        playerView?.visibility = View.GONE
        playerView?.visibility = View.GONE
        // While the mute button is not selected, VLC starts muted. Volume is disabled again in
        // onStarted, once playback begins.
        if (!binding.includeController.btnMute.isSelected) {
            vlcPlayer?.startwithmute()
        }
        vlcPlayer!!.setSource(Uri.parse(this.currentUrl), headers, null)

        vlcPlayer!!.vlcEventChangeListener = object : VLCPlayer.VlcEventChangeListener {
            override fun onStarted() {
                if (!binding.includeController.btnMute.isSelected) {
                    vlcPlayer?.disableVolume()
                }
            }

            override fun onVOut() {}

            override fun onEndReached() {
                this@ChannelDetailActivity.playMedia(2)
            }

            override fun onStopped() {}
            override fun onPausePlaying() {}
            override fun onSwitchPlayer() {

            }

            override fun onHideController() {

            }

            override fun onPrevious() {

            }

            override fun onNext() {

            }

            override fun onPlaying(vararg arg: Any?) {

            }

            override fun RunningTime(length: Long) {

            }

            override fun TotalTime(length: Long) {

            }

        }

    }

    /**
     * purpleVideoView must exist, which setupViews ensures when the Purple player is chosen; the
     * !! throws otherwise. A missing User-Agent header gets a fixed default.
     */
    fun playInPurplePlayer( headers: MutableMap<String, String>) {
        if (vlcPlayer != null) vlcPlayer!!.visibility = View.GONE
        if (playerView != null) playerView!!.visibility = View.GONE
        if (purpleVideoView != null) purpleVideoView!!.visibility = View.VISIBLE
        val userAgent = if (headers.containsKey("User-Agent")) headers["User-Agent"] else "Purple IJK Player"
        purpleVideoView!!.setVideoPath(this.currentUrl,userAgent)
        applyVolume(binding.includeController.btnMute.isSelected)

    }

    /**
     * The black backdrop covers the content while the ad plays; the status is tracked only when
     * contentType is HIBEN, and it starts as VIBEN.
     */
    override fun onAdLoaded() {
        if (contentType== PSType.HIBEN)
            adTracker().trackStatus(streamType.name,contentType, PSStatus.BENLO)
        binding.dummyViewVastLiveTv.isVisible = true
        binding.dummyViewVastLiveTv.setBackgroundColor(
            Color.parseColor("#000000")
        )

        // Hide the content player while the ad plays
        if (isVlcPlayer()) {
            vlcPlayer?.visibility = View.GONE
            purpleVideoView?.visibility = View.GONE
        } else if (isPurplePlayer) {
            purpleVideoView?.visibility = View.GONE
            vlcPlayer?.visibility = View.GONE
        }
    }

    /**
     * A preloaded ad starts the five-second countdown and hides the controller.
     */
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

    /**
     * Requests a 32-bit window format for the video surface.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        window.setFormat(PixelFormat.RGBA_8888)
    }

    /**
     * super is not called, so this only releases the ad player and leaves the activity open;
     * leaving goes through the exit dialogs.
     */
    override fun onBackPressed() {
        adsPlayer?.releaseAdPlayer()
    }

    /**
     * Sets initial visibility, listeners and the title, then creates the player view and the touch
     * controller. The VAST player is registered with the VAST view and the black backdrop, and the
     * banner player is built only when ads have not been removed.
     */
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
        setupClickListeners()
        val moveToSearch = resources.getString(if (isM3uLogin) R.string.live_tv_m3u else R.string.live_tv)
        setScreenTitle(moveToSearch)
        if (isM3uLogin) binding.includeControllerBtn.imgEpg.isVisible = false
        if (pipSupported && appSettings().isTouchMode()) binding.includeControllerBtn.btnPipMode.isVisible = true

        // Side and bottom panels start off-screen
        binding.panelRight.translationX = binding.panelRight.width.toFloat()
        binding.panelRightSecondary.translationX = binding.panelRightSecondary.width.toFloat()
        binding.panelBottom.translationY = binding.panelBottom.height.toFloat()
        binding.panelLeft.translationX = -binding.panelLeft.width.toFloat()

        binding.touchBlockerView.setOnTouchListener { v, event -> consumeTouch(v, event) }
        binding.touchBlockerViewSecondary.setOnTouchListener { v, event -> consumeTouchAlt(v, event) }

        initPlayerView()

        // The controller attaches gestures to the dummy player view and reports through
        // touchCallback.
        TouchController(touchCallback, binding.dummyPlayerViewLivetv)

        binding.etSearch.setOnEditorActionListener { v, actionId, event ->
            onSearchAction(this, v, actionId, event)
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
            this.bluePlayer = bluePlayer.initPlayer(binding.bluePlayerView)
        }
    }

    /**
     * isPinRequired is set only for locked channels in these categories or in search results.
     */
    fun playChannel(position: Int, model: LiveChannelModel) {
        isPinRequired = false
        currentModel = model

        if (appSettings().isTouchMode()) {
            onChannelSelected(position, model)
        }

        if (adsShowing) return

        // Locked channels in these lists or in search results ask for the parental PIN
        when (categoryName) {
            "All", "Favorites", "Recently Added" -> if (model.getParental_control()) isPinRequired = true
        }

        if (binding.etSearch.text?.trim().toString().isNotEmpty() && model.getParental_control()) {
            isPinRequired = true
        }

        if (isPinRequired && appSettings().isParentalControlEnabled()) {
            parentalDialog = ParentalControlDialog.Builder()
                .setOnCancel(ResetChannelAction(this))
                .setOnSuccess(PlayChannelAction(this, position, model))
                .show(this)
        } else {
            onChannelSelected(position, model)
            selectChannel(position, model)
        }
        isPinRequired = false
    }

    /**
     * Next stops at the last channel: with 10 channels and currentPosition 9 nothing happens.
     * Previous moves to currentPosition - 1 while the list's selected position is above 0.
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
            if (binding.vgvChannelList.selectedPosition > 0 && channelList.size > 0) {
                val currentPos = currentPosition - 1
                val model = channelList[currentPos]
                binding.vgvChannelList.selectedPosition = currentPos
                playChannel(currentPos, model)
            }
        }
    }

    /**
     * Releases ExoPlayer and clears it with its media source, so the next playInExoPlayer builds a
     * new one.
     */
    fun releasePlayer() {
        exoPlayer?.let {
            it.release()
            exoPlayer = null
            mediaSource = null
        }
    }

    /**
     * One entry point for toolbar, search and controller clicks, chosen by comparing the view with
     * binding fields.
     */
    override fun onClick(view: View?) {
        // Ignore clicks that come within a second of the previous one
        if (System.currentTimeMillis() - this.lastClickTime < 1000) {
            return
        }
        // The last-click time is saved before the input-lock check, so a
        // click made while input is locked still starts a new one-second window.
        this.lastClickTime = System.currentTimeMillis()
        if (isInputLocked()) {
            return
        }
        val isToolbarBack = view == binding.layoutToolbar.btnBack
        // Both back buttons open the exit dialog; the popup-player option is offered when playback
        // is active and the app config allows PiP.
        val isExitClick = if (isToolbarBack) true else view == binding.ivBack
        if (isExitClick) {
            val builder: AppDialog.Builder = AppDialog.Builder()
                .setTitle(getResources().getString(R.string.live_tv))
                .setPopupOptionEnabled(isPlayerActive() && getAppConfig().isPipAllowed())
                .setOnDismiss {
                    dialog = null
                    setDialogShowing(false)
                }
            val message = getResources().getString(R.string.exit_msg_module)
            val liveTv = getResources().getString(R.string.live_tv)
            // Any "%%" in the exit message is replaced with the Live TV title.
            this.dialog = builder.setMessage(message.replace("%%", liveTv))
                .setPositiveButton(getResources().getString(R.string.exit)) {
                    dialog = null
                    finish()
                }
                .setNegativeButton(
                    if (isPlayerActive() && getAppConfig().isPipAllowed()) getResources().getString(R.string.popup_player)
                    else getResources().getString(R.string.cancel)
                ) {
                    dialog = null
                    setDialogShowing(false)
                    if (isPlayerActive() && getAppConfig().isPipAllowed()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            enterPictureInPictureMode(buildPictureInPictureParams())
                        } else {
                            showToast(getString(R.string.popup_player_not_supported))
                        }
                    }
                }
                .show(this)
        } else if (view == binding.executeSearchButton) {
            performSearch()
        } else if (view == binding.layoutSearch) {
            openSearch()
        } else if (view == binding.ivSearchClose) {
            if (binding.searchInputText.text.isEmpty()) {
                hideSearch()
            } else {
                binding.searchInputText.setText("")
                binding.searchInputText.text.clear()
                this.searchQuery = ""
            }
        } else if (view == binding.layoutControls.btnFavourite) {
            // The button's selected state is passed as the current favourite state, so a selected
            // button removes the channel.
            updateFavourite(binding.layoutControls.btnFavourite.isSelected, this.currentChannel)
        } else if (view == binding.layoutControls.btnMute) {
            // Selected means sound on: toggling to selected calls applyVolume(true).
            val selected: Boolean = !binding.layoutControls.btnMute.isSelected
            binding.layoutControls.btnMute.isSelected = selected
            applyVolume(selected)
        } else if (view == binding.layoutControls.btnChannelList) {
            hidePlayerControls()
            showChannelList()
        } else if (view == binding.layoutControls.btnRecord) {
            Toast.makeText(getActivityContext(), getResources().getString(R.string.feature_not_available), Toast.LENGTH_SHORT).show()
        } else if (view == binding.layoutControls.btnInfo) {
            showToastMessage()
        } else if (view == binding.btnClose) {
            hideSearch()
            if (binding.vgvEpgProgram.isVisible) {
                hideEpgProgram()
            } else if (binding.layoutChannelList.isVisible) {
                hideChannelList()
            } else if (getAppConfig().isPipAllowed() && this.isControllerVisible) {
                hidePlayerControls()
            } else if (!binding.vgvEpgProgram.isVisible) {
                showPlayerControls()
            }
        } else if (view == binding.layoutControls.btnEpg) {
            if (AppPreferences.getBoolean(PrefKey.KEY_IS_M3U_LOGIN)) {
                Toast.makeText(this, getResources().getString(R.string.not_available_for_m3u), Toast.LENGTH_SHORT).show()
            } else {
                // The EPG grid opens only when programmes are loaded; the running programme is
                // selected after the post and focus moves in after layout.
                if (!this.epgPrograms.isNullOrEmpty()) {
                    hidePlayerControls()
                    setupEpgList(this.epgPrograms!!)
                    binding.vgvEpgProgram.post(Runnable { scrollEpgListToCurrentProgram(this) })
                    val epgList2: VerticalGridView = binding.vgvEpgProgram
                    epgList2.afterLayout {
                        binding.vgvEpgProgram.requestFocus()
                        binding.layoutEpg.requestLayout()
                    }
                    return
                }
                Toast.makeText(this, getResources().getString(R.string.no_epg_found), Toast.LENGTH_SHORT).show()
            }
        } else if (view == binding.layoutControls.btnMultiScreen) {
            showToast(R.string.feature_not_available)
        } else if (view == binding.layoutControls.btnReminder) {
            showToast(R.string.feature_not_available)
        } else if (view == binding.layoutControls.btnCatchUp) {
            showToast(R.string.feature_not_available)
        } else if (view == binding.layoutControls.btnTracks || view == binding.layoutControls.btnAudio || view == binding.layoutControls.btnSubtitle) {
            if (AppPreferences.getBoolean(PrefKey.KEY_IS_M3U_LOGIN)) {
                showToast(R.string.not_available_for_m3u)
            } else if (isExoPlayer() && this.exoPlayer != null) {
                showTrackSelection()
            } else if (isVlcPlayer() && this.vlcPlayer != null) {
                this.vlcPlayer?.getTrackInfo(getSupportFragmentManager())
            } else if (isPurplePlayer && this.purpleVideoView != null) {
                showToast(R.string.track_selection_not_supported)
            } else {
                showToast(R.string.feature_not_available)
            }
        } else if (view == binding.layoutControls.btnAspectRatio) {
            if (isExoPlayer()) {
                // Cycles Fill -> Fit -> Zoom -> Fill
                when (this.aspectRatioMode) {
                    1 -> {
                        showAspectRatio("Fill")
                        this.playerView!!.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
                        this.exoPlayer!!.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                        this.aspectRatioMode = 2
                    }
                    2 -> {
                        showAspectRatio("Fit")
                        this.playerView!!.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                        this.exoPlayer!!.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)
                        this.aspectRatioMode = 3
                    }
                    3 -> {
                        showAspectRatio("Zoom")
                        this.playerView!!.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
                        this.exoPlayer!!.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                        this.aspectRatioMode = 1
                    }
                }
            } else if (isVlcPlayer()) {
                val mode: String? = this.vlcPlayer?.toggleVlcAspectRatio()
                if (!TextHelper.isEmpty(mode)) {
                    showAspectRatio(mode!!)
                }
            } else if (isPurplePlayer) {
                val modeName: String? = this.purpleVideoView?.toggleAspectRatio()
                if (!TextHelper.isEmpty(modeName)) {
                    showAspectRatio(modeName!!)
                }
            }
        } else if (view == binding.layoutControls.btnPip) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                enterPictureInPictureMode(buildPictureInPictureParams())
            } else {
                showToast(R.string.popup_player_not_supported)
            }
        } else if (view == binding.includeController.btnRewind || view == binding.includeController.btnForward) {
            showToast(R.string.feature_not_available)
        } else if (view == binding.includeController.btnPlayPause) {
            // ExoPlayer flips playWhenReady; the other back ends toggle through their own method.
            if (isExoPlayer()) exoPlayer?.let { it.playWhenReady = !it.playWhenReady }
            else if (isVlcPlayer()) vlcPlayer?.playpauseonclick()
            else purpleVideoView?.playpauseonclick()
        } else if (view == binding.includeController.btnPrevious) {
            switchChannel(false)
        } else if (view == binding.includeController.btnNext) {
            switchChannel(true)
        } else if (view == binding.includeError.btnRetry) {
            // Retry resets the error count so the ExoPlayer end-of-stream restarts begin again
            // from zero.
            errorCount = 0
            playMedia(2)
        } else if (view == binding.flPlayerContainer) {
            showPlayerControls()
        } else if (view == binding.fullscreenButton) {
            hideChannelList()
            hidePlayerControls()
        }
    }

    /**
     * The binding must exist before initViews; adapterAnimation is loaded before setupObservers so
     * the adapters built from observer data can use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChannelDetailBinding.inflate(layoutInflater)
        setRootView(binding.root)
        initViews()
        // Without the popup player the left-arrow hint hides itself after 5 s.
        if (!viewModel.isPopupPlayerEnabled()) {
            leftArrowHandler.removeCallbacks(hideRunnable)
            leftArrowHandler.postDelayed(hideRunnable, 5000L)
        }
        val connection: ConnectionInfoModel? = PurpleSDK.getConnection()
        if (connection != null) {
            viewModel.setConnection(connection)
        }
        setupViews()
        if (viewModel.isPopupPlayerEnabled()) {
            initPopupPlayer()
        }
        adapterAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down)
        setupObservers()
    }

    override fun onDestroy() {
        releasePlayers()
        super.onDestroy()
    }

    /**
     * The listed views grow to 110% while focused and return to full size when they lose focus.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (view != null) {
            // Only the player controls and the search/menu buttons grow while focused
            if (view == binding.layoutController.btnPlayPause ||
                view == binding.layoutController.btnPrevious ||
                view == binding.layoutController.btnNext ||
                view == binding.layoutController.btnRewind ||
                view == binding.layoutController.btnForward ||
                view == binding.layoutController.btnFavourite ||
                view == binding.layoutController.btnAudioTrack ||
                view == binding.layoutController.btnSubtitle ||
                view == binding.layoutController.btnAspectRatio ||
                view == binding.layoutController.btnEpg ||
                view == binding.layoutController.btnSettings ||
                view == binding.btnSearch ||
                view == binding.btnMenu ||
                view == binding.etSearch
            ) {
                view.scale(if (hasFocus) 1.1f else 1.0f)
            }
        }
    }

    /**
     * Handles key-down only. BACK closes the topmost layer first (search, EPG, channel list,
     * controller) and otherwise opens the exit dialog. Centre shows the controller; up and down
     * switch channels in full screen; left opens the channel list.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (shouldBlockKeys()) {
            return true
        }
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (binding.flSearch.isVisible) {
                        return hideSearch()
                    }
                    if (binding.vgvEpgProgram.isVisible) {
                        return hideEpgProgram()
                    }
                    if (binding.layoutChannelList.isVisible) {
                        if (currentModel != null && channelList.isNotEmpty()) {
                            // Leaving a locked first channel asks before exiting the module
                            if ((currentModel as LiveChannelModel) == channelList[0]) {
                                if ((currentModel as LiveChannelModel).parental_control) {
                                    if (!isParentalVerified) {
                                        val builder = AppDialog.Builder()
                                            .setTitle(resources.getString(R.string.live_tv))
                                        val message = resources.getString(R.string.exit_msg_module)
                                        val liveTv = resources.getString(R.string.live_tv)
                                        dialog = builder.setMessage(message.replace("%%", liveTv))
                                            .setPositiveButton(resources.getString(R.string.yes)) {
                                                dialog = null
                                                finish()
                                            }
                                            .setNegativeButton(resources.getString(R.string.no)) {
                                                dialog = null
                                                popupVisible = false
                                            }
                                            .show(this)
                                        return true
                                    }
                                    return hideChannelList()
                                }
                            }
                        }
                        return hideChannelList()
                    }
                    if (binding.channelPlayerControllerLayout.isVisible) {
                        return hidePlayerControls()
                    }
                    val builder = AppDialog.Builder()
                        .setTitle(resources.getString(R.string.live_tv))
                        .setCloseVisible(isPlayerActive() && viewModel.isPopupPlayerEnabled())
                        .setOnCloseListener {
                            dialog = null
                            popupVisible = false
                        }
                    val message = resources.getString(R.string.exit_msg_module)
                    val liveTv = resources.getString(R.string.live_tv)
                    dialog = builder.setMessage(message.replace("%%", liveTv))
                        .setPositiveButton(resources.getString(R.string.yes)) {
                            dialog = null
                            finish()
                        }
                        .setNegativeButton(
                            if (isPlayerActive() && viewModel.isPopupPlayerEnabled()) resources.getString(R.string.popup_player)
                            else resources.getString(R.string.no)
                        ) {
                            dialog = null
                            popupVisible = false
                            if (isPlayerActive() && viewModel.isPopupPlayerEnabled()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    enterPictureInPictureMode(buildPictureInPictureParams())
                                } else {
                                    showToast(getString(R.string.popup_player_not_supported))
                                }
                            }
                        }
                        .show(this)
                }

                KeyEvent.KEYCODE_DPAD_CENTER -> {
                    if (!isControllerVisible) {
                        return showPlayerControls()
                    }
                }

                // From the top row of the category, channel or EPG list, focus moves to the open
                // search field or to the search button.
                KeyEvent.KEYCODE_DPAD_UP -> {
                    // From the top row of a list, focus moves up to the search
                    if ((categoryPosition == 0 && binding.rvCategory.hasFocus()) ||
                        (channelPosition == 0 && binding.rvChannel.hasFocus()) ||
                        (epgPosition == 0 && binding.rvEpg.hasFocus())
                    ) {
                        return if (binding.searchOpenView.isVisible) {
                            binding.etSearch.requestFocus()
                        } else {
                            binding.btnSearch.requestFocus()
                        }
                    }
                    // In full screen with no list, search or EPG showing, up goes to the previous
                    // channel and down to the next.
                    if (!isChannelListShown && !binding.flSearch.isVisible && !binding.vgvEpgProgram.isVisible) {
                        switchChannel(false)
                        return true
                    }
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (!isChannelListShown && !binding.flSearch.isVisible && !binding.vgvEpgProgram.isVisible) {
                        switchChannel(true)
                        return true
                    }
                }

                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (!isChannelListShown && !isControllerVisible && !binding.vgvEpgProgram.isVisible &&
                        !binding.flSearch.isVisible
                    ) {
                        // The hint is hidden right away before the list slides in.
                        leftArrowHandler.removeCallbacks(hideRunnable)
                        leftArrowHandler.postDelayed(hideRunnable, 0L)
                        return showChannelList()
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyShortcut(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyShortcut(keyCode, event)
    }

    /**
     * ExoPlayer is released here and rebuilt by onResume through playMedia; VLC is only stopped
     * and the ad player paused.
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
     * With the controller visible, showControllerFor posts its hide after 2 s, but scheduleRefresh
     * runs next and reposts it at 10 s, so the controller hides 10 s after the latest input.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        if (isControllerVisible) {
            showControllerFor(2)
        }
        scheduleRefresh()
    }

    @SuppressLint("MissingSuperCall")
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        // In the CREATED state the activity is stopped and the change is ignored.
        if (lifecycle.currentState == Lifecycle.State.CREATED) return
        // Entering PiP hides the controls and restarts playback for the small window; leaving
        // shows the controls again.
        if (isInPictureInPictureMode) {
           playerView?.subtitleView?.setFractionalTextSize(SubtitleView.DEFAULT_TEXT_SIZE_FRACTION)
            hidePlayerControls()
            playMedia(3)
        } else {
            showPlayerControls()
        }

        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        isInPictureInPicture = isInPictureInPictureMode
    }

    override fun onResume() {
        super.onResume()
        // Playback restarts on each resume because onPause and onStop release the players.
        playMedia(3)
        adsPlayer?.resumeAds()
    }
    override fun onStart() {
        super.onStart()
        analytics().logEvent(PSEventName.PLAYER.name)
    }

    /**
     * Logs the back end, then stops Purple playback and releases ExoPlayer together with its track
     * selector.
     */
    override fun onStop() {
        // playerTypeName is matched against player type enum names; any other string, including
        // an empty one, is logged as DEFAULT.
        analytics().logPlayback(PSStreamType.LIVE, when (playerTypeName) {
            PSPlayerType.VLC.name -> PSPlayerType.VLC
            PSPlayerType.EXO.name -> PSPlayerType.EXO
            PSPlayerType.PURPLE.name -> PSPlayerType.PURPLE
            else -> PSPlayerType.DEFAULT
        })
        purpleVideoView?.stopPlayback()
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
     * Returns paging to page 1 with no known page count. isPageLoading starts true, and since
     * lastItemCount is reset to 0, the first scroll with any rows clears it.
     */
    fun resetChannelState() {
        selectedIndex = -1
        channelList.clear()

         isPageLoading = true
        pageIndex = 0
        errorCount = 0
        currentPage = 1
        isPinRequired = false
        channelPageCount = 0
        lastItemCount = 0
        scrollPosition = 0
        lastVisiblePosition = 0

    }

    /**
     * Called by the ad player; true shows the ad and mutes the content, false restores the content
     * player.
     */
    override fun pauseLivePlayer(pause: Boolean) {
        setAdsVisible(pause)
    }
    /**
     * Hardware mode turns extension renderers off and lists codecs straight from MediaCodecUtil;
     * software mode prefers extension decoders, which exist only when the app bundles such
     * modules.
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
    /**
     * Stops the pending EPG load and the controller auto-hide.
     */
    fun cancelDelayedHides() {
        handler.removeCallbacks(epgRunnable)
        controlsHandler.removeCallbacks(controlsRunnable)
    }

    /**
     * The index acts as a level: any value disposes the ads subscription, while 3 or more also
     * stops the programme clock timer; 2 keeps the clock and 4 stops both.
     */
    fun disposePlayerSubscription(index: Int) {
        adsDisposable?.let {
            it.dispose()
            adsDisposable = null
        }
        if (index >= 3) {
            timeLabelTimer?.dispose()
            timeLabelTimer = null
        }
    }
   /**
    * Hides the keyboard and trims the query. In Recently Added the search runs within "All"; other
    * categories reset paging and search "All" with page -1. An empty query passes an empty list,
    * which only hides the loading spinner.
    */
   fun performSearch() {
        currentFocus?.let {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(it.windowToken, 0)
        }
        searchQuery = binding.searchInputText.text.trim().toString()
        if (searchQuery.isNotEmpty()) {
            if (categoryName == "Recently Added") viewModel.searchRecentlyAdded("All", searchQuery)
            else {
                resetChannelState()
                viewModel.searchChannels(-1, "All", searchQuery)
            }
        } else updateChannelList(ArrayList())
    }

    /**
     * isFavorite is the current state and gets flipped: true removes and false adds. The matching
     * row is replaced and rebound with payload 700, then the database is updated and the favourite
     * count recalculated through FavoriteCountUpdater.
     */
    fun updateFavourite(isFavorite: Boolean, channel: LiveChannelModel?) {
        channel?.let {
            binding.channelOptions.btnFavourite.isSelected = !isFavorite
            if (isFavorite) showToast(this@ChannelDetailActivity, R.string.removedFromFavourites)
            else showToast(this@ChannelDetailActivity, R.string.addedToFavourites)
            it.favourite = !isFavorite
            val index = channelList.indexOfFirst { item -> item.uid == it.uid }
            if (index != -1) {
                channelList[index] = it
                channelAdapter?.notifyItemChanged(index, 700)
            }
            PurpleSDK.db.liveTv().updateFavourite(it.stream_id ?: "", it.favourite, it.name ?: "") {
                PurpleSDK.db.liveTv().searchAndSortByFavoriteCount(onDbOperation = FavoriteCountUpdater(this@ChannelDetailActivity))
            }
        }
    }
    /**
     * Matching is case-sensitive: "News" matches "City News" but not "news 24". The filtered list
     * replaces allChannels, so each later filter works on the narrowed list.
     */
    fun filterChannels() {
        allChannels?.let { all ->
            // Without a query the full list is shown as it is
            val list = if (searchQuery.isNotBlank()) all.filterTo(ArrayList()) { it.name?.contains(searchQuery) == true }.also { allChannels = it }
            else all as ArrayList<LiveChannelModel>
            if (list.count() > 0) {
                showNoDataView(false)
                binding.txtNoDataForSearch.visibility = View.GONE
                binding.vgvChannelSearch.visibility = View.VISIBLE
                updateChannelList(list)
            } else {
                binding.txtNoDataForSearch.visibility = View.VISIBLE
                binding.vgvChannelSearch.visibility = View.GONE
                showNoDataView(true)
            }
        }
    }
    /**
     * Each call restarts the 3 s timer, so quick presses keep the label up until 3 s after the
     * last.
     */
    fun showAspectRatio(ratio: String) {
        binding.txtAspectRatioExo.visibility = View.VISIBLE
        binding.txtAspectRatioExo.text = ratio
        aspectRatioHandler.removeCallbacks(aspectRatioRunnable)
        aspectRatioHandler.postDelayed(aspectRatioRunnable, 3000)
    }
    /**
     * true gives full volume and false silence for whichever back end is active; a missing player
     * is skipped.
     */
    fun applyVolume(max: Boolean) {
        when {
            isExoPlayer() -> exoPlayer?.volume = if (max) 1.0f else 0.0f
            isVlcPlayer() -> if (max) vlcPlayer?.enableVolume() else vlcPlayer?.disableVolume()
            isPurplePlayer -> if (max) purpleVideoView?.enableVolume() else purpleVideoView?.disableVolume()
        }
    }


    /**
     * The setter is renamed for the JVM because setPinDialog below has the same JVM signature.
     */
    @set:JvmName("assignPinDialog")
    var pinDialog: ParentalControlDialog?
        get() = parentalDialog
        set(value) {
            parentalDialog = value
        }

    fun setPinDialog(dialog: ParentalControlDialog?) {
        parentalDialog = dialog
    }

    fun setBaseModel(model: BaseModel) {
        currentModel = model
    }

    fun updateCurrentChannel(channel: LiveChannelModel?) {
        currentChannel = channel
    }

    /**
     * VISIBLE opens the channel list; any other value closes it.
     */
    fun setDisplayMode(visibility: Int) {
        if (visibility == View.VISIBLE) showChannelList() else hideChannelList()
    }

    fun selectItem(id: String, index: Int) {
        setChannelSelection(id, index)
    }

    /**
     * The argument is inverted before updateFavourite: setFavorite(true, ch) passes false as the
     * current state, so the channel becomes a favourite.
     */
    fun setFavorite(isFavorite: Boolean, channel: LiveChannelModel) {
        updateFavourite(!isFavorite, channel)
    }

    private fun setDialogShowing(showing: Boolean) {
        popupVisible = showing
    }
    /**
     * Sets the 16:9 params early so PiP can start from the exit dialogs.
     */
    private fun initPopupPlayer() {
        if (pipSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) buildPictureInPictureParams()
    }

    /**
     * After layout the row is clicked, which runs the category click handler and loads its
     * channels.
     */
    private fun restoreCategoryFocus(position: Int) {
        binding.vgvChannelCategory.setSelectedPosition(position)
        binding.vgvChannelCategory.requestFocus()
        binding.vgvChannelCategory.afterLayout {
            binding.vgvChannelCategory.findViewHolderForAdapterPosition(position)?.itemView?.performClick()
        }
    }

    /**
     * Moves to the next page after an appended page arrives; the scroll listener requests
     * currentPage + 1.
     */
    private fun loadNextPage() {
        currentPage++
    }

    /**
     * Each gesture step cancels the pending hide and schedules a new one 2 s later.
     */
    private fun updateBrightnessUi() {
        hideBrightnessJob?.cancel()
        binding.brightnessLayout.visibility = View.VISIBLE
        hideBrightnessOverlayDelayed(2000)
    }

    /**
     * Replaces any pending controller hide with one after the given seconds.
     */
    private fun showControllerFor(seconds: Int) {
        controlsHandler.removeCallbacks(controlsRunnable)
        controlsHandler.postDelayed(controlsRunnable, seconds * 1000L)
    }

    /**
     * ExoPlayer callbacks; the on-screen controller stays hidden because this screen draws its own
     * controls.
     */
    inner class PlayerEventListener : Player.Listener {
        override fun onIsLoadingChanged(isLoading: Boolean) {
            playerView?.hideController()
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            super.onPlayWhenReadyChanged(playWhenReady, reason)
            // A play request from the user resets the end-of-stream retry count.
            if(playWhenReady && reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST) errorCount = 0
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            super.onPlaybackStateChanged(playbackState)
            AppLogger.d(TAG, "check player event state check: state=$playbackState")
            // When the stream ends while meant to play, the same URL is loaded again with playback
            // on, until the retry limit is passed; then the error text shows.
            if (playbackState == Player.STATE_ENDED) {
                if (exoPlayer?.playWhenReady == true) {
                    exoPlayer?.playWhenReady = false
                    AppLogger.d(TAG, "check player event state check: retry player $errorCount <= $maxRetries")
                    if (errorCount <= maxRetries){
                        errorCount ++
                        playerView?.hideController()
                        binding.textError.visibility = View.GONE
                        val packageLink = Uri.parse(currentUrl)
                        val mediaSource =
                            Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(packageLink))
                        val mediaItem = MediaItem.Builder()
                        mediaItem.setUri(packageLink)
                            .setMediaMetadata(MediaMetadata.Builder().setTitle("tesss").build()).setMimeType(mediaSource)
                        exoPlayer?.setMediaItem(mediaItem.build(), true)
                        exoPlayer?.prepare()
                        exoPlayer?.playWhenReady = true
                    }else{
                        binding.textError.visibility = View.VISIBLE
                        playerView?.hideController()
                    }
                }
            }
        }

        /**
         * Reports the attempt count, counts the error and prepares the current media item again.
         */
        override fun onPlayerError(error: PlaybackException) {
            showToast("Please wait we are trying ($errorCount) to play channel")
            errorCount ++
            playerView?.hideController()
            binding.textError.visibility = View.GONE
            exoPlayer?.prepare()
        }
    }
}
