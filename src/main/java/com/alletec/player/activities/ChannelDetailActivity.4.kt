package com.alletec.player.activities

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.LayoutAnimationController
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView
import com.AdsConfig
import com.bumptech.glide.Glide
import com.example.purpleiptv.R
import com.fof.android.vlcplayer.VLCPlayer
import com.gms.ads.vsdk.AdsPlayerVast
import com.gms.ads.vsdk.BluePlayer
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdknums.PSPlayerType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdknums.PSType
import com.alletec.player.dialogs.TrackSelectionDialog
import com.alletec.player.utils.AdUtils
import io.nn.neun.ActivityChannelDetailBinding
import io.nn.neun.AdRequestTask
import io.nn.neun.AppConstants
import io.nn.neun.AppPreferences
import kotlinx.coroutines.Job
import io.nn.neun.BaseActivity
import io.nn.neun.CategoryAdapter
import io.nn.neun.DateTimeUtils
import io.reactivex.rxjava3.disposables.Disposable
import io.nn.neun.EpgProgramAdapter
import io.nn.neun.GridViewUtils
import io.nn.neun.LiveChannelAdapter
import io.nn.neun.PendingRequest
import io.nn.neun.TextHelper

@UnstableApi
class ChannelDetailActivity : BaseActivity(), View.OnClickListener, View.OnFocusChangeListener,
    PlayerView.ControllerVisibilityListener, AdsPlayerVast.OnPlayerEventChangeListener {

    private lateinit var binding: ActivityChannelDetailBinding
    private lateinit var layoutAnimationController: LayoutAnimationController
    private var mediaSource: MediaSource? = null
    private var exoPlayer: ExoPlayer? = null
    private var playerView: PlayerView? = null
    private var vlcPlayer: VLCPlayer? = null
    private var purpleVideoView: PurpleVideoView? = null
    var isAppending: Boolean = false
    var isPlayerReady: Boolean = false
    private var epgFetchJob: Job? = null

    private var adsDisposable: Disposable? = null
    private var popupWindow: PopupWindow? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var adsPlayer: AdsPlayerVast? = null
    private var adsPlayer2: AdsPlayerVast? = null
    private var isFullscreen: Boolean = false
    private var isControllerVisible: Boolean = false
    private var isShowingTrackSelectionDialog: Boolean = false
    private var currentModel: BaseModel? = null
    var channelAdapter: LiveChannelAdapter? = null
    var channelAdapter2: EpgProgramAdapter? = null
    private var categoryAdapter: CategoryAdapter? = null
    private var currentChannel: LiveChannelModel? = null
    private var previousChannel: LiveChannelModel? = null
    private var channelPageIndex: Int = 0
    private var channelListVisible: Boolean = false
    private var channelListVisible2: Boolean = false
    private var adProgress: Int = 0
    private var adsShowing: Boolean = false
    /**
     * All handlers use the main looper, so their runnables run on the UI thread and may touch
     * views.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    var aspectRatioHandler: Handler = Handler(Looper.getMainLooper())
    private var overlayHandler: Handler = Handler(Looper.getMainLooper())
    private var adHandler: Handler = Handler(Looper.getMainLooper())
    private var progressHandler: Handler = Handler(Looper.getMainLooper())

    private lateinit var streamType: PSStreamType
    private lateinit var contentType: PSType

    private lateinit var epgRunnable: Runnable
    private lateinit var controlsRunnable: Runnable
    private lateinit var hideControllerRunnable: Runnable
    private lateinit var progressRunnable: Runnable
    private lateinit var channelCategory: String
    private var epgPrograms: MutableList<EPGModelDescription>? = null
    private lateinit var bluePlayer: BluePlayer
    private var channelList: ArrayList<LiveChannelModel> = ArrayList()
    private var selectedIndex: Int = -1
    private var previousIndex: Int = -1

    /**
     * The old row is notified with payload 200 before selectedPosition changes, and the new row
     * with payload 100 after. Reversing this order would refresh the new row twice and leave the
     * old one marked.
     */
    fun selectChannel(i1: Int, model: LiveChannelModel) {
        channelListVisible = true
        currentChannel = model
        val n1 = channelAdapter
        if (n1 != null) {
            if (i1 != -1 && n1.selectedPosition != i1) {
                val n2 = channelAdapter
                if (n2?.selectedPosition != -1) {
                    channelAdapter?.notifyItemChanged(channelAdapter!!.selectedPosition, 200)
                }
                channelAdapter!!.selectedPosition = i1
                channelAdapter?.notifyItemChanged(channelAdapter!!.selectedPosition, 100)
            }
        }
        playMedia(1)
    }

    /**
     * Selecting the already-selected channel does nothing. The literal "null" in epg_channel_id,
     * in any case, counts as having no EPG id. In that case the EPG and schedule views are hidden
     * and their data cleared.
     */
    fun onChannelSelected(a11: Int, model: BaseModel) {
        if (model is LiveChannelModel && model != selectedChannel2) {
            selectedIndex = a11
            binding.layoutChannelActions.btnFavourite.isSelected = model.favourite
            selectedChannel2 = model
            if (!channelListVisible2 && model.epg_channel_id != null && !model.epg_channel_id.equals(
                    "null", true
                )
            ) {
                viewModel.epgLoadingState.setValue(true)
                handler.removeCallbacks(epgRunnable)
                // This debounces the EPG load. Moving quickly through the list reposts the
                // runnable, so the load runs only once the selection has rested for 500 ms.
                handler.postDelayed(epgRunnable, 500)
                // Returning here leaves the EPG views as they are until the delayed load replaces
                // them.
                return
            }
            binding.groupEpgDescription.visibility = View.GONE
            epgPrograms = null
            epgDescription = null
            binding.groupSchedule.visibility = View.GONE
            disposePlayerSubscription(4)
        }

    }

    private var loadPageCount = 0


    fun showLiveChannels(list: MutableList<LiveChannelModel>) {
        binding.progressLoadLiveTv.visibility = View.GONE
        // An empty list only hides the progress bar. The current channels stay and loadPageCount
        // does not change.
        if (list.isNotEmpty()) {
            loadPageCount += 1
            if (isAppending) {
                isAppending = false
                isEpgVisible = false
                channelList.addAll(list)
                val n1 = channelAdapter?.items?.size ?: 0
                channelAdapter?.items?.addAll(list)
                val n2 = channelAdapter?.items?.size ?: 0
                // The inserted range comes from the adapter size before and after the add. For
                // example, 50 items plus a page of 25 gives notifyItemRangeInserted(50, 25).
                channelAdapter?.notifyItemRangeInserted(n1, n2 - n1)
                // Each non-empty appended page asks for the next one. An empty page stops the
                // chain, because the whole branch is skipped.
                loadNextPage()
            } else {
                selectedIndex2 = list.size
                channelList = ArrayList(list)

                // With a search query active, "Recently Added" results replace the unfiltered
                // source and are filtered again instead of being shown directly.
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
     * Pending requests, timers and players are stopped before the references are nulled, so no
     * callback runs against a player already dropped.
     */
    fun releasePlayers() {
        dialog?.cancel()
        adRequest?.cancel()
        cancelDelayedHides()
        vlcPlayer?.release()
        adsDisposable?.dispose()
        purpleVideoView?.release(true)
        releasePlayer()
        disposePlayerSubscription(5)
        loadingHelper?.dispose()
        adsPlayer?.onDestroy()

        // bluePlayer is lateinit. Reading it before assignment would throw, so it is released only
        // once it has been set.
        if (::bluePlayer.isInitialized) {
            getBluePlayer().onRelease()
        }
        loadingHelper = null
        adsDisposable = null
        adsPlayer = null
        vlcPlayer = null
        purpleVideoView = null
        playerView = null
        dialog = null
        adRequest = null
    }

    fun refreshPlayerUi() {}

    fun updateChannelInfo(i1: Int) {
        val model = currentChannel
        if (model != null) {
            Glide.with(binding.imgChannel).load(model.stream_icon)
                .placeholder(R.drawable.ic_channel_placeholder)
                .into(binding.imgChannel)
            binding.txtChannelNumber.text = model.num.toString()
            binding.txtChannelName.text = TextHelper.format(model.name)
            binding.layoutChannelActions.btnFavourite.isSelected = model.favourite
            binding.imgParentalLock.visibility = if (model.parental_control) View.VISIBLE else View.GONE
        }
        // Outside fullscreen, programme details show only when an EPG list is loaded.
        if (!isFullscreen && epgPrograms.isNullOrEmpty()) {
            binding.groupEpgDescription.visibility = View.GONE
            return
        }
        if (epgDescription == null) {
            binding.groupEpgDescription.visibility = View.GONE
        } else {
            binding.groupEpgDescription.visibility = View.VISIBLE
            binding.txtProgramTitle.text = TextHelper.format(epgDescription!!.programme_title)
            binding.txtProgramDesc.text = TextHelper.format(epgDescription!!.programme_desc)
            binding.txtProgramTime.text = String.format(
                "%s - %s",
                DateTimeUtils.formatTime(epgDescription!!.start_time, true),
                DateTimeUtils.formatTime(epgDescription!!.end_time, true)
            )
            val startTime = epgDescription!!.start_time
            val duration = epgDescription!!.end_time - startTime
            val elapsed = System.currentTimeMillis() - startTime
            // Progress is time elapsed since the programme started. For a 10:00–11:00 slot viewed
            // at 10:15, max is 3,600,000 ms and progress is 900,000 ms.
            binding.progressProgram.max = duration.toInt()
            binding.progressProgram.progress = elapsed.toInt()
        }
    }

    private var selectedIndex2: Int = -1

    var selectedChannel2: LiveChannelModel? = null
    var selectedModel: BaseModel? = null
    private var categoryName: String = ""
    var defaultSetting = AdUtils.rememberedChoiceKey.value()
    private var searchQuery: String = ""
    private var allChannels: MutableList<LiveChannelModel>? = null

    companion object {
        /**
         * This is held in the companion object, so every instance of this activity shares the
         * current programme.
         */
        var epgDescription: EPGModelDescription? = null
    }

    /* EPG Items Adapter */
    fun setupEpgList(list: MutableList<EPGModelDescription>) {
        // This is -1 when no programme matches the current description.
        var selectedIndex = list.indexOfFirst { epgDescription?.uid == it.uid }
        channelAdapter2 = EpgProgramAdapter(this, list, { view, model, i1 ->
        }, { view, epgModel ->
        }, selectedIndex = selectedIndex)
        binding.vgvEpgProgram.adapter = channelAdapter2

        GridViewUtils.setupGridView(binding.vgvEpgProgram, 1)
        if (getDeviceHelper().isTvDevice()) {
            binding.vgvEpgProgram.smoothScrollToPosition(selectedIndex)
            // Focus the selected programme once the list has been laid out
            binding.vgvEpgProgram.post {
                // This is null if the row has not been laid out yet, and then nothing gets focus.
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

        binding.vgvEpgProgram.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {})
    }

    private var dialog: PendingRequest? = null
    private var adRequest: AdRequestTask? = null

    fun loadPlayerType() {
        viewModel.refresh()
        binding.groupSchedule.visibility = if (!channelListVisible2) View.VISIBLE else View.GONE
        this.defaultSetting = AppPreferences.getString(AppConstants.KEY_SETTINGS_PLAYER_FOR_LIVE_TV, AdUtils.rememberedChoiceKey.value())
        // If the stored preference matches none of the three player names, channelCategory stays
        // empty.
        channelCategory = ""

        if (defaultSetting == PSPlayerType.VLC.name) {
            channelCategory = PSPlayerType.VLC.name
        } else if (defaultSetting == PSPlayerType.EXO.name) {
            channelCategory = PSPlayerType.EXO.name
        } else if (defaultSetting == PSPlayerType.PURPLE.name) {
            channelCategory = PSPlayerType.PURPLE.name
        }
    }

    private var loadingHelper: Disposable? = null

    fun showTrackSelection() {
        // The flag stops a second dialog opening while one is showing. It is cleared only by the
        // dialog's dismiss callback.
        if (!isShowingTrackSelectionDialog && trackSelector != null && TrackSelectionDialog.willHaveContent(trackSelector!!)) {
            isShowingTrackSelectionDialog = true
            TrackSelectionDialog.createForTrackSelector(trackSelector) {
                isShowingTrackSelectionDialog = false
            }.show(supportFragmentManager, null)
        }
    }

    fun showAdsIfNeeded() {
        // The counter lives in AdsConfig, so it counts plays across the app. The check passes on
        // the 1st play and on every 5th after that (5, 10, 15…).
        val counter = ++AdsConfig.ADS_PLAY_COUNTER
        if (counter == 1 || counter % 5 == 0) {
            try {
                if (adsPlayer == null) {
                    adsShowing = false
                }
            } catch (e2: Exception) {
                adsShowing = false
                e2.printStackTrace()
            }
        }
    }

    var pageIndex = 0
    var isEpgVisible: Boolean = false

    fun scheduleRefresh() {
        // Each call removes the pending runnables before reposting. Repeated calls restart the
        // 10-second timers instead of queuing extra runs.
        adHandler.removeCallbacks(controlsRunnable)
        adHandler.postDelayed(controlsRunnable, 10_000)
        overlayHandler.removeCallbacks(hideControllerRunnable)
        overlayHandler.postDelayed(hideControllerRunnable, 10_000)
        progressHandler.removeCallbacks(progressRunnable)
        progressHandler.postDelayed(progressRunnable, 10_000)
    }
}
