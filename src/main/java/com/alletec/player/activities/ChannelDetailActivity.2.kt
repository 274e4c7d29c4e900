package com.alletec.player.activities

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.PopupWindow
import android.widget.TextView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView
import com.fof.android.vlcplayer.VLCPlayer
import com.gms.ads.vsdk.AdsPlayerVast
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.alletec.player.utils.AdUtils
import io.nn.neun.ActivityChannelDetailBinding
import io.nn.neun.AdRequest
import io.nn.neun.BaseActivity
import io.nn.neun.ChannelAdapter
import io.nn.neun.ChannelCategoryAdapter
import io.nn.neun.ChannelDetailViewModel
import io.nn.neun.ChannelGridAdapter
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.jvm.internal.Ref
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChannelDetailActivity : BaseActivity(), View.OnClickListener, View.OnFocusChangeListener,
    PlayerView.ControllerVisibilityListener, AdsPlayerVast.OnPlayerEventChangeListener {

    private var selectedChannel2: LiveChannelModel? = null
    private var isFullscreen = false
    private var currentStreamIndex = 0
    private var selectedChannel: LiveChannelModel? = null
    private var channelListVisible: Boolean = false
    private var vlcPlayer: VLCPlayer? = null
    private var exoPlayer: ExoPlayer? = null
    private var purpleVideoView: PurpleVideoView? = null
    private var playerView: PlayerView? = null
    private var currentPage: Int = 0
    private var currentUrl: String? = null
    private var selectedIndex: Int = -1
    private var currentPosition: Int = 0
    private var loadingHelper: Disposable? = null
    private var epgRefreshDisposable: Disposable? = null
    private var isBuffering = false
    private var focusPosition = 0
    private var categoryName = ""
    private var channelList = ArrayList<LiveChannelModel>()
    private var popupWindow: PopupWindow? = null
    private var currentIndex = -1
    private var isFirstLoad = true
    private var csKey: String = AdUtils.rememberedChoiceKey.getKey()
    private var errorCount = 0
    private val maxRetries = 0
    private var trackParameters: DefaultTrackSelector.Parameters? = null
    private var aspectRatioRunnable: Runnable = Runnable { }
    private lateinit var channelCategory: String
    private var allChannels: List<LiveChannelModel>? = null
    private var searchQuery = ""
    private var currentChannel: LiveChannelModel? = null
    private var currentPage2 = 1
    private var isLoading = false
    private var isAppending = false
    private var channelAdapter: ChannelAdapter? = null
    private var isEpgVisible = false
    private var hideControllerRunnable: Runnable = Runnable { }
    private var channelIndex = 0
    private var hideChannelListRunnable: Runnable = Runnable { }
    private var selectedIndex2: Int = -1
    private var channelAdapter2: ChannelGridAdapter? = null
    private lateinit var streamType: PSStreamType
    private var adapter: ChannelCategoryAdapter? = null
    private var previousChannel: LiveChannelModel? = null
    private var loadPageCount = 0
    private var pageIndex = 0
    private var isReloading = false
    private var scrollPosition = 0
    private var lastClickTime = 0L

    private var historyModel: HistoryModel? = null
    private var currentModel: BaseModel? = null

    companion object {
        var currentEpg: EPGModelDescription? = null
        fun getDecoderInfos(mimeType: String, secure: Boolean, tunneling: Boolean): List<MediaCodecInfo> {
            val infos = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, secure, tunneling)
            // For H.264 the decoders are tried in reverse order
            if (mimeType == "video/avc") {
                // Reverse a new list so the list returned by MediaCodecSelector.DEFAULT is left in
                // its original order for other callers.
                val h264Preferred = ArrayList(infos)
                h264Preferred.reverse()
                return h264Preferred
            }
            return infos
        }
    }

    private lateinit var binding: ActivityChannelDetailBinding
    private val viewModel: ChannelDetailViewModel by viewModel()

    private var adsPlayer2: AdsPlayerVast? = null
    private var adsShowing = false

    private var adRequest: AdRequest? = null

    private var adCountdown = 0
    private var adProgress = 0

    private var adsDisposable: Disposable? = null
    private var adsSkipCount = 0

    private var aspectRatioHandler = Handler(Looper.getMainLooper())
    private val handler2 = Handler(Looper.getMainLooper())
    private var adHandler = Handler(Looper.getMainLooper())
    private var progressHandler = Handler(Looper.getMainLooper())

    private fun refreshItemAt(activity: ChannelDetailActivity, position: Int) {
        activity.channelAdapter2?.notifyItemChanged(position, 100)
    }

    private fun onPopupDismissed(activity: ChannelDetailActivity, dialog: DialogInterface) {
        // Clears the ad flag however the dialog was dismissed.
        activity.adsShowing = false
    }

    private fun scrollToChannel(
        activity: ChannelDetailActivity,
        position: Int,
        lastChannel: Ref.ObjectRef<LiveChannelModel?>,
    ) {
        // The first-load branch runs once and clears the flag. Position 0 only refreshes that row;
        // any other position starts playback and needs lastChannel.element to be non-null, or the
        // cast throws.
        if (activity.isFirstLoad) {
            activity.isFirstLoad = false
            if (activity.channelList.isNotEmpty()) {
                if (position == 0) {
                    activity.channelAdapter?.notifyItemChanged(position, 400)
                } else {
                    activity.playChannel(position, lastChannel.element as LiveChannelModel)
                }
            }
        } else {
            if (activity.currentChannel == null) return
            // A channel matches only when category_id, category_name and num all agree; a match on
            // num alone is not enough.
            val index =
                activity.channelList.indexOfFirst { it.category_id == activity.currentChannel!!.category_id && it.category_name == activity.currentChannel!!.category_name && it.num == activity.currentChannel!!.num }
            if (index == -1) return
            val channelAdapter = activity.channelAdapter ?: return
            // Skips the update when the row is already selected, or when the index lies beyond the
            // adapter's own list, which may be shorter than channelList.
            if (channelAdapter.getSelectedPosition() != index && channelAdapter.getChannels().size > index) {
                channelAdapter.setSelectedPosition(index)
                channelAdapter.notifyItemChanged(index, 900)
                // The list is scrolled only when loadPageCount is 1; otherwise only the selection
                // and that row change.
                if (activity.loadPageCount == 1) activity.binding.recyclerChannels.scrollToPosition(index)
            }
        }
    }

    private fun scrollChannelListToSelected(activity: ChannelDetailActivity) {
        activity.binding.verticalGridView.setSelectedPosition(activity.selectedIndex2)
    }

    private fun onAdCountdownTick(activity: ChannelDetailActivity) {
        activity.adCountdown--
        activity.binding.includeAdsLayoutLiveTv.txtAdsCountdown.text = activity.adCountdown.toString()
        // Progress falls by 25 per tick; from 100 it reaches 0 after four ticks, and negative
        // values never reach the progress bar.
        activity.adProgress -= 25
        if (activity.adProgress >= 0) activity.binding.includeAdsLayoutLiveTv.circularProgressBar.updateProgress(
            activity.adProgress
        )
        // The next tick is scheduled only while the countdown is non-zero; at zero the ad info is
        // swapped for the message view.
        if (activity.adCountdown != 0) {
            activity.scheduleAdsTimerTick()
        } else {
            activity.binding.includeAdsLayoutLiveTv.txtAdsMsg.visibility = View.VISIBLE
            activity.binding.includeAdsLayoutLiveTv.layoutAdsInfo.visibility = View.GONE
        }
    }

    private fun disableVlcVolume(activity: ChannelDetailActivity) {
        // Requires vlcPlayer to be set, or this throws. Color 0 is fully transparent.
        activity.vlcPlayer!!.setBackgroundColor(0)
        activity.vlcPlayer!!.disableVolume()
    }

    private fun disableVideoVolume(activity: ChannelDetailActivity) {
        // Requires purpleVideoView to be set, or this throws.
        activity.purpleVideoView!!.disableVolume()
    }

    private fun onSearchAction(activity: ChannelDetailActivity, v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) activity.performSearch()
        // Returning false leaves the IME's default handling of the action in place, even after a
        // search has run.
        return false
    }

    private fun dismissAndResume(activity: ChannelDetailActivity) {
        activity.popupWindow?.dismiss()
        // The channel list is hidden only while ExoPlayer is playing or about to play; otherwise
        // it stays visible after the popup closes.
        if (activity.exoPlayer?.isPlaying == true || activity.exoPlayer?.playWhenReady == true) {
            activity.hideChannelList()
        }
    }

    private fun hideLeftArrow(activity: ChannelDetailActivity) {
        activity.binding.leftArrowLayout.visibility = View.GONE
    }

    private fun dismissPopupAndHide(activity: ChannelDetailActivity) {
        activity.popupWindow?.dismiss()
        activity.hidePlayerControls()
    }

    private fun updateEpgChannelId(activity: ChannelDetailActivity) {
        // loadEpg still runs when there is no selected channel or no epg_channel_id.
        activity.viewModel.loadEpg(activity.selectedChannel2?.epg_channel_id ?: "")
    }

    /**
     * Returning true consumes the touch, so views underneath never receive it.
     */
    private fun consumeTouch(v: View, event: MotionEvent): Boolean = true

    private fun consumeTouchAlt(v: View, event: MotionEvent): Boolean = true
}
