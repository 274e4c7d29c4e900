package com.alletec.player.activities

import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Rational
import android.view.View
import android.view.animation.LayoutAnimationController
import android.widget.PopupWindow
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView
import com.fof.android.vlcplayer.VLCPlayer
import com.gms.ads.vsdk.AdsPlayerVast
import com.gms.ads.vsdk.BluePlayer
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.player.playercontrol.AdjustInfo
import com.dorvobex.player.playercontrol.ITouchSystemExecute
import com.dorvobex.player.playercontrol.IVideoTouchCallback
import com.dorvobex.player.playercontrol.MediaLightUtils
import com.dorvobex.player.playercontrol.ProgressInfo
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdknums.PSPlayerType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdknums.PSType
import com.alletec.player.utils.AdUtils
import io.nn.neun.ActivityChannelDetailBinding
import io.nn.neun.AdConfig
import kotlinx.coroutines.Job
import io.nn.neun.BaseActivity
import io.reactivex.rxjava3.disposables.Disposable
import io.nn.neun.ChannelAdapter
import io.nn.neun.ChannelDialog
import io.nn.neun.ChannelGridAdapter
import io.nn.neun.ChannelListAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChannelDetailActivity : BaseActivity(), View.OnClickListener, View.OnFocusChangeListener,
    PlayerView.ControllerVisibilityListener, AdsPlayerVast.OnPlayerEventChangeListener {

    private lateinit var binding: ActivityChannelDetailBinding
    private var channelAdapter: ChannelAdapter? = null
    private var adapter: ChannelListAdapter? = null
    private var channelAdapter2: ChannelGridAdapter? = null
    private var baseModels: ArrayList<BaseModel>? = null
    private var exoPlayer: ExoPlayer? = null
    private var playerView: PlayerView? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var trackParameters: DefaultTrackSelector.Parameters? = null
    private var currentUrl: String? = null
    private var currentStreamIndex = -1
    private var channelIndex = -1
    private val streamType: PSStreamType = PSStreamType.LIVE
    private var contentType: PSType = PSType.VIBEN
    private var playerType = PSPlayerType.VLC.name
    private var categoryName = ""
    private var defaultSetting = AdUtils.defaultValue()
    private lateinit var bluePlayer: BluePlayer
    private var epgRefreshDisposable: Disposable? = null
    private var loadingHelper: Disposable? = null
    private var purpleVideoView: PurpleVideoView? = null
    private var vlcPlayer: VLCPlayer? = null
    /**
     * Captured once when the activity object is created, as epoch milliseconds in text form.
     */
    private var sessionTimestamp = System.currentTimeMillis().toString()
    private var epgPrograms: List<EPGModelDescription>? = null
    private var epgJob: Job? = null
    private var epgFetchJob: Job? = null
    private var isLoading = false
    private var isAppending = false
    private var currentPage = 1
    private val maxRetries = 5
    private var lastSelectedIndex = -1
    private var channelList = arrayListOf<LiveChannelModel>()
    private var historyModel: HistoryModel? = null
    private var selectedChannel: LiveChannelModel? = null
    private var selectedIndex = -1
    private var selectedIndex2 = -1
    private var currentIndex = -1
    private var currentModel: BaseModel? = null
    private var popupWindow: PopupWindow? = null
    private var channelListVisible = false
    private var channelListVisible2 = false
    private var isControllerVisible = false
    private var currentChannel: LiveChannelModel? = null
    private var touchExecutor: ITouchSystemExecute = object : ITouchSystemExecute {
        override fun changeBrightnessImpl(value: Float) {
            MediaLightUtils.setAppBrightness(value, this@ChannelDetailActivity)
            updateBrightnessUi()
        }

        override fun changeSystemVolumeImpl(value: Float) {
            // The platform audio service is looked up by its string name, "audio", the value of
            // Context.AUDIO_SERVICE. Stream 3 is STREAM_MUSIC, the stream that media playback
            // uses.
            val manager = getSystemService("audio") as AudioManager
            // The float is cut down to a whole volume step, so 7.9 becomes 7. Flag 16 is
            // AudioManager.FLAG_VIBRATE.
            manager.setStreamVolume(3, value.toInt(), 16)
            updateVolumeUi(manager)
        }

        override fun getBrightnessInfo(): AdjustInfo {
            // Brightness is reported on a 0 to 1 scale, read from the activity's window rather
            // than from the system setting.
            return AdjustInfo(0.0f, 1.0f, MediaLightUtils.getActivityBrightness(this@ChannelDetailActivity))
        }

        override fun getProgressInfo(): ProgressInfo? {
            // Which player is asked is decided in a fixed order: ExoPlayer first, then VLC, and
            // otherwise the PurpleVideoView player.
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
            // The start is always 0. If there is no active player, or it has no media player,
            // either value is null and no progress is given.
            return if (duration != null && position != null) ProgressInfo(0L, duration, position) else null
        }

        override fun getVolumeInfo(): AdjustInfo {
            val manager = getSystemService("audio") as AudioManager
            // getStreamMinVolume exists only from API 28, so older devices use 0 as the minimum.
            val minVolume = if (Build.VERSION.SDK_INT >= 28) manager.getStreamMinVolume(3).toFloat() else 0.0f
            val maxVolume = manager.getStreamMaxVolume(3).toFloat()
            val volume = manager.getStreamVolume(3).toFloat()
            return AdjustInfo(minVolume, maxVolume, volume)
        }
    }
    private var touchCallback: IVideoTouchCallback = object : IVideoTouchCallback {
        override fun changeBrightnessImpl(value: Float) {
            // The callback forwards brightness, volume and their info to the executor returned by
            // getTouchImpl().
            getTouchImpl().changeBrightnessImpl(value)
        }

        override fun changeSystemVolumeImpl(value: Float) {
            getTouchImpl().changeSystemVolumeImpl(value)
        }

        override fun getBrightnessInfo(): AdjustInfo {
            return getTouchImpl().getBrightnessInfo()
        }

        // Progress is worked out here directly rather than forwarded. It must pick the player the
        // same way as the executor's getProgressInfo so both report the same values.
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

        // The seek and tap hooks do nothing, so gestures here only change brightness and volume.
        override fun onAfterDropSeek() {}

        override fun onBeforeDropSeek() {}

        override fun onDoubleTap() {}

        override fun onDroppingSeek(l1: Long, l2: Long) {}

        override fun onSingleTap() {}
    }
    private var isBuffering = false
    private var isFirstLoad = true
    private var isFavoritesOnly = false
    private var focusPosition = 0
    private var currentPosition = 0
    private var searchQuery = ""
    private var pageIndex =0
    private var channelPageIndex = 0
    private var loadPageCount = 0
    private var currentPage2 = 0
    private var mediaSource: MediaSource? = null
    private var aspectRatioMode = 3
    private val viewModel by viewModel<LiveTvViewModel>()
    private var adsPlayer: AdsPlayerVast? = null
    private var adCountdown = 5
    private var adProgress = 100
    private var adsPlayer2: AdsPlayerVast? = null
    private var adsDisposable: Disposable? = null
    private var allChannels: List<LiveChannelModel>? = null
    /**
     * Computed once, on first use. Picture-in-picture needs API 26 (O) and the device feature;
     * both must hold.
     */
    private val pipSupported by lazy {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
    }

    /**
     * Held in the companion object, so it is shared by every instance and outlives any one
     * activity.
     */
    companion object {
        var currentEpg: EPGModelDescription? = null
    }

    private var selectedChannel2: LiveChannelModel? = null
    private var selectedModel: BaseModel? = null

    private lateinit var layoutAnimation: LayoutAnimationController

    private var previousChannel: LiveChannelModel? = null

    private lateinit var aspectRatio: Rational
    private var isFullscreen = false
    private var epgEndTime: Long = 0

    private var dialog: ChannelDialog? = null

    private var adRequest: AdConfig? = null

    private var isInPictureInPicture = false

    private val epgRunnable = Runnable { updateEpgChannelId() }
    private var controlsRunnable = Runnable { dismissPopupAndHide() }
    private val progressRunnable = Runnable { updateProgress() }
    private var hideRunnable = Runnable { hideLeftArrow() }
    private var hideControllerRunnable = Runnable { dismissAndResume() }
    private var hideChannelListRunnable = Runnable { hideChannelListAction() }
    private var aspectRatioRunnable = Runnable { toggleAspectRatio() }

    private var isPlayerReady = false
    /**
     * Every handler is bound to the main looper, so the posted runnables run on the UI thread. A
     * runnable can only be removed through the same handler that posted it.
     */
    private var aspectRatioHandler = Handler(Looper.getMainLooper())
    private var handler = Handler(Looper.getMainLooper())
    private val handler2 = Handler(Looper.getMainLooper())
    private var progressHandler = Handler(Looper.getMainLooper())
    private var overlayHandler = Handler(Looper.getMainLooper())
    private var epgHandler = Handler(Looper.getMainLooper())
    private var adHandler = Handler(Looper.getMainLooper())
    private var isEpgVisible = false
    private var isEpgSynced = true

    private var nextPage = 1
    private var adsTotalSeconds = 3

    // Moves the channel list selection and refreshes that row
    private fun selectChannelPosition(position: Int) {
        // The list selection moves even when the adapter is empty or null. Only the row refresh
        // depends on there being items.
        binding.rvChannelList.setSelectedPosition(position)
        if (adapter != null && adapter!!.itemCount > 0) {
            // Payload 400 reaches onBindViewHolder as a partial-update payload instead of a full
            // rebind. The position is not checked against itemCount.
            adapter?.notifyItemChanged(position, 400)
        }
    }

}
