package com.alletec.player.activities

import android.os.Handler
import android.os.Looper
import android.util.Rational
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LayoutAnimationController
import android.widget.PopupWindow
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.fof.android.vlcplayer.VLCPlayer
import com.gms.ads.vsdk.AdsPlayerVast
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdknums.PSType
import com.alletec.player.models.CustomModel
import io.nn.neun.ActivityChannelDetailBinding
import io.nn.neun.AppPreferences
import io.nn.neun.BaseActivity
import io.nn.neun.CategoryAdapter
import io.nn.neun.ChannelAdapter
import io.nn.neun.ChannelDialog
import io.nn.neun.ChannelListAdapter
import io.nn.neun.ChannelViewModel
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import io.reactivex.rxjava3.disposables.Disposable
import io.nn.neun.ParentalPinDialog
import io.nn.neun.PreferenceKeys
import io.nn.neun.setupGrid
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChannelDetailActivity :
    BaseActivity(),
    View.OnClickListener,
    View.OnFocusChangeListener,
    PlayerView.ControllerVisibilityListener,
    AdsPlayerVast.OnPlayerEventChangeListener {

    companion object {
        /**
         * Held in the companion, so a single value is shared by every instance of this activity
         * and outlives any one of them.
         */
        var epgDescription: EPGModelDescription? = null
    }

    private lateinit var playerType: PSType
    private var historyModel: HistoryModel? = null
    private var currentModel: BaseModel? = null
    private var categoryName = ""
    private var baseModels: ArrayList<BaseModel>? = null
    private val streamType: PSStreamType
    private lateinit var adapterAnimation: LayoutAnimationController
    private var adapter: CategoryAdapter? = null
    private var popupWindow: PopupWindow? = null
    private var channelAdapter: ChannelAdapter? = null
    private var channelListVisible2 = false
    private var isControllerVisible = false
    private lateinit var binding: ActivityChannelDetailBinding
    private var isLoading = false
    private var loadingHelper: Disposable? = null
    private var exoPlayer: ExoPlayer? = null
    private var vlcPlayer: VLCPlayer? = null
    private var currentChannel: LiveChannelModel? = null
    private var currentIndex = -1
    private var isFavoritesOnly = false
    private var searchQuery = ""
    private var mediaSource: MediaSource? = null
    private var adsShowing = false
    private lateinit var epgTitle: String
    private var selectedChannel: LiveChannelModel? = null
    private var selectedModel: BaseModel? = null
    private lateinit var channelCategory: String
    /**
     * Looper.myLooper() is non-null only on a thread with a looper, so this activity must be
     * constructed on such a thread or it throws.
     */
    private var handler: Handler = Handler(Looper.myLooper()!!)
    private val epgRunnable: Runnable
    private var adsPlayer2: AdsPlayerVast? = null
    private var adsPlayer: AdsPlayerVast? = null
    private var pageIndex = 0
    var aspectRatioRunnable: Runnable
    private val hideRunnable: Runnable
    private var aspectRatioMode = 0
    lateinit var rational: Rational
    private var isInPictureInPicture = false
    private var dialog: ChannelDialog? = null
    private val viewModel: ChannelViewModel by viewModel()
    private var channelAdapter2: ChannelListAdapter? = null

    private fun dismissPopupAndFocusEpg() {
        popupWindow?.dismiss()
        focusEpgProgram()
    }

    private fun clearMessage() {
        binding.tvMessage.setText("")
        binding.tvMessage.setVisibility(View.INVISIBLE)
    }

    private fun dismissPopupAndHideSearch() {
        popupWindow?.dismiss()
        hideSearch()
    }

    fun initViews() {
        AppPreferences.saveData(PreferenceKeys.KEY_IS_LAUNCH_PLAYLIST, false)
        adsPlayer = AdsPlayerVast()
        adsPlayer2 = AdsPlayerVast()
        loadPlayerType()
        binding.layoutLoading.setVisibility(View.INVISIBLE)
        binding.layoutInfo.setVisibility(View.INVISIBLE)
        binding.layoutEpg.setVisibility(View.INVISIBLE)
        binding.layoutControls.setVisibility(View.INVISIBLE)
        binding.layoutRoot.getViewTreeObserver()
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // onGlobalLayout fires on every layout pass; removing the listener first makes
                    // the setup below run once, after the first layout.
                    binding.layoutRoot.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this)
                    prepareLayout()
                    showChannelListPanel()
                    resetRetryCount()
                    hideControlsDelayed()
                    resetSelection()
                }
            })
    }

    fun showCategoryList(categories: ArrayList<BaseModel>) {
        val lastHistory = historyModel
        val targetCategoryId = lastHistory?.categoryId

        // Category of the last watched channel, if there is a history entry
        val targetCategory = if (lastHistory != null) {
            // Only LiveChannelModel rows can match, so with no history entry, or no row with that
            // category_id, the list falls back to row 0.
            categories
                .filterIsInstance<LiveChannelModel>()
                .find { it.category_id == targetCategoryId }
        } else {
            null
        }

        val indexToScroll = (targetCategory?.let { categories.indexOf(it) } ?: 0).coerceAtLeast(0)

        binding.vgvChannelCategory.setLayoutAnimation(adapterAnimation)

        prepareList()

        adapter = CategoryAdapter(
            this,
            categories,
            settings().isTouchMode(),
            { _, _, _, _ -> },
            { position, keyType, rawName, data ->
                if (retryAttempt == position) return@CategoryAdapter

                // The three built-in rows never ask for the PIN; other LiveChannelModel rows use
                // their own parental_control, and any other row type leaves the flag as it was.
                val isDefaultCategory = when (rawName) {
                    "All", "Favorites", "Recently Added" -> true
                    else -> false
                }
                if (isDefaultCategory) {
                    setControlsVisible(false)
                } else if (data is LiveChannelModel) {
                    setControlsVisible(data.parental_control)
                }

                // The PIN is asked for only when the global setting and the row flag are both on;
                // cancelling leaves the current source unchanged.
                if (settings().isParentalControlEnabled() && isControlsVisible) {
                    ParentalPinDialog.Builder()
                        .onCancel { }
                        .onSuccess { applyChannelSource(rawName, position) }
                        .show(this@ChannelDetailActivity)
                } else {
                    applyChannelSource(rawName, position)
                }
            },
            PSStreamType.LIVE
        )

        binding.vgvChannelCategory.setAdapter(adapter)
        binding.vgvChannelCategory.setupGrid(1)

        binding.vgvChannelCategory.scrollToPosition(indexToScroll)

        // Focus is restored after 200 ms, giving the scroll and layout pass time to place the
        // target row first.
        binding.vgvChannelCategory.postDelayed({
            restoreCategoryFocus(indexToScroll)
        }, 200)

        binding.vgvChannelCategory.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(
                parent: RecyclerView,
                selected: RecyclerView.ViewHolder?,
                position: Int,
                subposition: Int
            ) {
                super.onChildViewHolderSelected(parent, selected, position, subposition)
                setSeekOffset(position)
            }
        })
    }

    fun setChannelSelection(channelName: String, position: Int) {
        currentIndex = position
        categoryName = channelName
        // Each entry must be a LiveChannelModel or a CustomModel; any other type throws
        // ClassCastException, as does a null baseModels or an out-of-range position.
        selectedModel = if (baseModels!!.get(position) is LiveChannelModel) {
            baseModels!!.get(position) as LiveChannelModel
        } else {
            baseModels!!.get(position) as CustomModel
        }
        resetChannelState()
        viewModel.loadChannels(categoryName)
        if (adapter != null) {
            // Rows are repainted only when the selection actually changes: the old row with
            // payload 200, the new one with 100. A position of -1 means nothing was selected, so
            // there is no old row to repaint.
            if (adapter!!.getSelectedPosition() != position) {
                if (adapter!!.getSelectedPosition() != -1) adapter?.notifyItemChanged(adapter!!.getSelectedPosition(), 200)
                adapter?.setSelectedPosition(position)
                adapter?.notifyItemChanged(position, 100)
            }
        }
    }

    fun showLiveChannels(channelResponse: List<LiveChannelModel>) {
        binding.vgvChannel.setLayoutAnimation(adapterAnimation)
        channelAdapter = null
        channelAdapter = ChannelAdapter(
            this,
            ArrayList<BaseModel>(channelResponse),
            settings().isTouchMode(),
            { position, channel ->
                onModelLoaded(
                    position,
                    channel
                )
            },
            { position, model ->
                setControlsVisible(false)
                setBaseModel(model)
                if (settings().isTouchMode()) onModelLoaded(position, model)
                // While an ad is showing, a click only records the model and does not change
                // playback.
                if (isAdsShowing) return@ChannelAdapter
                val channelType = channelTitle
                val isReservedCategory = when (channelType) {
                    "All", "Favorites", "Recently Added" -> true
                    else -> false
                }
                // Built-in categories turned the flag off at category level, so here the channel's
                // own parental_control decides whether the PIN is needed. Search results are
                // treated the same way.
                if (isReservedCategory && (model as LiveChannelModel).parental_control) setControlsVisible(true)
                val searchInput = binding
                    .etSearch.text
                    ?.trim()
                    .toString()
                if (searchInput.isNotEmpty() && (model as LiveChannelModel).parental_control) setControlsVisible(true)
                // Clicking the channel that is already current never restarts it; only while it is
                // buffering is isPlayingNow() called.
                if (currentChannel == model) {
                    if (isBuffering) {
                        isPlayingNow()
                    }
                } else {
                    if (isControlsVisible && settings().isParentalControlEnabled()) setEpgViewModel(
                        ParentalPinDialog.Builder()
                            .onCancel { resetChannelState() }
                            .onSuccess {
                                onChannelSelected(
                                    position,
                                    model as LiveChannelModel
                                )
                            }.show(this@ChannelDetailActivity)
                    )
                    else onChannelSelected(position, model as LiveChannelModel)
                    // Cleared straight after the dialog is shown or playback starts, so the flag
                    // does not carry over to the next click.
                    setControlsVisible(false)
                }
            },
            { position, item, view ->
                if (view != null) {
                    openChannelOptions(view, item)
                }
            })
        binding.vgvChannel.setAdapter(channelAdapter)

        binding.vgvChannel.setupGrid(1)
        updatePageIndex()
        binding.vgvChannel.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(
                parent: RecyclerView,
                selected: RecyclerView.ViewHolder?,
                position: Int,
                subposition: Int
            ) {
                super.onChildViewHolderSelected(parent, selected, position, subposition)
                setLastPlayedIndex(position)
            }
        })
    }
}
