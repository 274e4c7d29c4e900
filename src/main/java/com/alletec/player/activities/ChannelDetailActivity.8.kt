package com.alletec.player.activities

import android.os.Handler
import android.os.Looper
import android.util.Rational
import android.view.View
import android.view.animation.LayoutAnimationController
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.purpleiptv.R
import com.fof.android.vlcplayer.VLCPlayer
import com.gms.ads.vsdk.AdsPlayerVast
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.player.playercontrol.ITouchSystemExecute
import com.dorvobex.player.playercontrol.IVideoTouchCallback
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdknums.PSPlayerType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.alletec.player.utils.AdUtils
import io.nn.neun.ActivityChannelDetailBinding
import io.nn.neun.AppDialog
import io.nn.neun.AppPreferences
import io.nn.neun.BaseActivity
import io.nn.neun.ChannelGridAdapter
import io.nn.neun.ChannelListAdapter
import io.nn.neun.ContentAdapter
import io.nn.neun.ParentalControlDialog
import io.nn.neun.PreferenceKeys
import io.reactivex.rxjava3.disposables.Disposable
import io.nn.neun.cleanText
import io.nn.neun.configureGrid
import io.nn.neun.getSystemVolume
import io.nn.neun.slideInLeft
import io.nn.neun.slideInUp
import kotlinx.coroutines.Job

@UnstableApi
class ChannelDetailActivity : BaseActivity(), View.OnClickListener, View.OnFocusChangeListener, PlayerView.ControllerVisibilityListener, AdsPlayerVast.OnPlayerEventChangeListener {
    companion object {
        var epgDescription: EPGModelDescription? = null
    }

    private val handler = Handler(Looper.getMainLooper())
    private var epgRefreshDisposable: Disposable? = null
    private var adsSkipCount = 0

    private lateinit var binding: ActivityChannelDetailBinding
    private var channelListVisible2 = false
    private lateinit var adapterAnimation: LayoutAnimationController

    // ExoPlayer
    private var exoPlayer: ExoPlayer? = null
    private var playerView: PlayerView? = null

    // VLC Player
    private var vlcPlayer: VLCPlayer? = null

    // Purple Player
    private var purpleVideoView: PurpleVideoView? = null

    // Shared
    private var channelAdapter: ChannelListAdapter? = null
    private var channelAdapter2: ChannelGridAdapter? = null
    private var channelList = ArrayList<LiveChannelModel>()
    private var channelIndex = 0
    private var currentChannel: LiveChannelModel? = null
    private var channelCategory = ""
    private val streamType = PSStreamType.LIVE
    private var historyModel: HistoryModel? = null
    private var categoryName = ""
    private var currentUrl: String? = null
    private var isPlayerReady = false
    private var isFullscreen = false
    private var isControllerVisible = false
    private var isBuffering = false
    private var adProgress = 0
    private var adCountdown = 0
    private var allChannels: List<LiveChannelModel>? = null
    private val epgRunnable = Runnable {
        refreshControllerInfo()
    }

    private lateinit var touchExecutor: ITouchSystemExecute
    private lateinit var touchCallback: IVideoTouchCallback
    private lateinit var lazyFlag: Lazy<Boolean>
    private var selectedIndex2 = RecyclerView.NO_POSITION
    private var epgPrograms: List<EPGModelDescription>? = null
    private var dialog: AppDialog? = null
    private var pageIndex = 0
    private var baseModels: ArrayList<BaseModel>? = null
    private var adapter: ContentAdapter? = null
    private var selectedChannel: LiveChannelModel? = null
    private var selectedModel: BaseModel? = null
    private var previousChannel: LiveChannelModel? = null
    private lateinit var aspectRatio: Rational
    private var trackParameters: DefaultTrackSelector.Parameters? = null
    private var defaultSetting = AdUtils.getRememberedChoiceKey()
    private var isFirstLoad = true
    private var loadingHelper: Disposable? = null
    private var adsPlayer: AdsPlayerVast? = null
    private var adsPlayer2: AdsPlayerVast? = null
    private var adsDisposable: Disposable? = null
    private var epgFetchJob: Job? = null

    fun setSearchChannelAdapter(result: List<LiveChannelModel>) {
        val searchChannelAdapter = ChannelListAdapter(this,
            ArrayList<BaseModel>(result),
            getSettings().getChannelListConfig(),
            { _ -> },
            { _, baseModel ->
                setBaseModel(baseModel)
                // While an ad is playing the tap is ignored, so the running ad keeps the screen
                // and the playing channel stays unchanged.
                if (isAdsShowing()) return@ChannelListAdapter

                // The controls flag is set only when the tapped channel is flagged for parental
                // control. The dialog opens only if the setting is also enabled.
                setControlsVisible((baseModel as? LiveChannelModel)?.parental_control == true)
                if (isControlsVisible && getSettings().isParentalControlEnabled()) {
                    // On success the channel goes through selectChannelInList. On cancel the list
                    // selection is cleared, so a locked channel never plays without the dialog.
                    setEpgViewModel(
                        ParentalControlDialog.Builder()
                            .setOnCancel { clearChannelSelection() }
                            .setOnSuccess { selectChannelInList(baseModel) }
                            .build(this@ChannelDetailActivity)
                    )
                } else {
                    setBaseModel(baseModel)
                    currentChannel = baseModel as? LiveChannelModel
                    channelPanelVisibility = View.INVISIBLE
                    // The main list is matched by uid, not by index, because the search results
                    // are a different list. If the channel is absent there, the old highlight is
                    // cleared instead of pointing at the wrong row.
                    channelAdapter?.let { adapter ->
                        val position = adapter.getItems().indexOfFirst {
                            (it as? LiveChannelModel)?.uid == currentChannel?.uid
                        }
                        if (position != RecyclerView.NO_POSITION) adapter.setSelectedPosition(position)
                        else adapter.clearSelection()
                    }
                }
                // The flag is cleared in both branches, even while the dialog is still open.
                setControlsVisible(false)
            },
            { _ -> })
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
                    // This tracks the focused row of the search grid only. It does not change what
                    // is playing.
                    channelIndex = position
                }
            })
        }
    }

    val isAdsPlaying: Boolean
        get() = adsPlayer != null && adsPlayer!!.isAdsPlaying()

    /**
     * Scrolls the channel list to the channel from history. If history gives a URL but that
     * channel is not in the current list, only the controller info is refreshed.
     */
    fun scheduleChannelScroll() {
        var lastChannel: LiveChannelModel? = null

        historyModel?.let { history ->
            channelList.firstOrNull { it.stream_id == history.stream_id }?.also {
                lastChannel = it
            }
        }

        historyModel?.let { history ->
            currentUrl = if (getSettings().usesPlayingUrl()) {
                val streamFormat = AppPreferences.getEncryptedPrefs(PreferenceKeys.KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV, "ts")
                if (streamFormat == "ts")
                    history.playing_url
                else
                    history.playing_url
            } else {
                PurpleSDK.getLiveTvUrl(
                    history.stream_id,
                    AppPreferences.getEncryptedPrefs(PreferenceKeys.KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV, "ts")
                )
            }
        }

        // When nothing matched, lastChannel is null and indexOf returns -1, the same value as
        // NO_POSITION.
        val position = channelList.indexOf(lastChannel)

        if (currentUrl != null && position == RecyclerView.NO_POSITION) {
            currentChannel = selectedChannel
            // The pending refresh is removed first, so repeated calls leave only one refresh
            // queued.
            handler.removeCallbacks(epgRunnable)
            handler.postDelayed(epgRunnable, 500)
            return
        }

        // Example: with no history match, position -1 becomes 0 and the first channel is used.
        val safePosition = if (position < 0) 0 else position
        binding.vgvChannelList.postDelayed({
            scrollToChannel(safePosition, lastChannel)
        }, 200)
    }

    /**
     * The player choice is compared case-insensitively against the enum name, so "exo" and "EXO"
     * both match.
     */
    val isExoPlayer: Boolean
        get() = defaultSetting.equals(PSPlayerType.EXO.name, ignoreCase = true)

    val isPlayerReadySafely: Boolean
        get() = isPlayerReady

    fun showErrorToast(s: Int) {
        Toast.makeText(getActivityContext(), resources.getString(R.string.error_message), Toast.LENGTH_SHORT).show()
    }

    val isLazyFlagSet: Boolean
        get() = lazyFlag.value

    fun showVolumeBar() {
        epgFetchJob?.cancel()
        binding.layoutVolume.visibility = View.VISIBLE
        binding.progressVolume.max = 100
        // The volume is scaled as a fraction onto a 0–100 bar, so 0.35 shows as 35.
        binding.progressVolume.progress = (getSystemVolume(this) * 100).toInt()
        binding.txtVolume.text = (getSystemVolume(this) / 1.0f * 100).toInt().toString()
        refreshEpgDelayed()
    }

    val isPurplePlayer: Boolean
        get() = defaultSetting.equals(PSPlayerType.PURPLE.name, ignoreCase = true)

    fun requestChannelListFocus(): Boolean {
        // isBuffering works as a once-only guard. Repeated presses don't restart the slide, and
        // the key is always reported as handled.
        if (!isBuffering) {
            isBuffering = true
            binding.layoutChannelList.slideInLeft {
                binding.vgvChannelList.requestFocus()
            }
        }
        return true
    }

    override fun onVisibilityChanged(visibility: Int) {
    }

    val isVlcPlayer: Boolean
        get() = defaultSetting.equals(PSPlayerType.VLC.name, ignoreCase = true)

    fun refreshControllerInfo(): Boolean {
        // Nothing is refreshed while the channel list or EPG list is shown, or while the guard is
        // set. The event is still consumed.
        if (channelListVisible2 || isBuffering || binding.vgvEpgProgram.isVisible) return true

        currentChannel?.let { model ->
            epgPrograms = null
            epgDescription = null
            // A channel without an EPG id is fetched with an empty id.
            viewModel.fetchEpg((currentChannel as LiveChannelModel).epg_channel_id ?: "")
            Glide.with(binding.imgChannelLogo)
                .load(model.stream_icon)
                .placeholder(R.drawable.default_channel_logo)
                .into(binding.imgChannelLogo)
            binding.txtChannelNumber.text = model.num.toString()
            binding.txtChannelName.text = cleanText(model.name)
            binding.includeControllerBtn.imgFavourite.isSelected = model.favourite
            // Catch-up is offered only when tv_archive is exactly "1".
            binding.includeControllerBtn.imgEpgCatchup.isVisible = model.tv_archive == "1"
        }

        // Focus moves to play/pause only after the slide-in finishes.
        binding.channelPlayerControllerLayout.slideInUp {
            setControllerVisibleState(true)
            binding.includeControllerBtn.btnPlayPause.requestFocus()
            binding.layoutControllerInfo.requestLayout()
        }

        return true
    }

}
