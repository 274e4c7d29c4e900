package com.alletec.player.activities

import android.os.Build
import android.os.Handler
import android.util.Rational
import android.view.View
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.leanback.widget.VerticalGridView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView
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
import io.nn.neun.AdRequest
import io.nn.neun.AppDialog
import io.nn.neun.AppPreferences
import kotlinx.coroutines.Job
import io.nn.neun.BaseActivity
import io.nn.neun.CategoryAdapter
import io.nn.neun.ChannelAdapter
import io.nn.neun.ChannelGridAdapter
import io.reactivex.rxjava3.disposables.Disposable
import io.nn.neun.PreferenceKey
import io.nn.neun.TextHelper
import io.nn.neun.afterLayout
import io.nn.neun.toastMessage
import io.nn.neun.toastResource

/**
 * Live TV screen. One click handler serves the toolbar, the search bar and the player controls,
 * and it works with whichever of ExoPlayer, VLC or PurpleVideoView is active.
 */
class ChannelDetailActivity : BaseActivity(), View.OnClickListener, View.OnFocusChangeListener, PlayerView.ControllerVisibilityListener,
    AdsPlayerVast.OnPlayerEventChangeListener {

    companion object {
        /**
         * Kept in the companion object, so every instance shares this value and it outlives any
         * single activity.
         */
        var epgDescription: EPGModelDescription? = null
    }

    @JvmField
    var adProgress = 0

    @JvmField
    var adRequest: AdRequest? = null

    @JvmField
    var adapter: CategoryAdapter? = null

    @JvmField
    var adsPlayer2: AdsPlayerVast? = null

    @JvmField
    var adsShowing = false

    @JvmField
    var aspectRatioMode = 0

    @JvmField
    var baseModels: ArrayList<BaseModel>? = null

    lateinit var bluePlayer: BluePlayer

    @JvmField
    var channelAdapter2: ChannelGridAdapter? = null

    @JvmField
    var channelAdapter: ChannelAdapter? = null

    @JvmField
    var channelListVisible2 = false

    @JvmField
    var channelList = ArrayList<LiveChannelModel>()

    @JvmField
    var controlsRunnable: Runnable

    @JvmField
    var currentChannel: LiveChannelModel? = null

    @JvmField
    var currentIndex = -1

    @JvmField
    var currentUrl: String? = null

    @JvmField
    var defaultSetting: String = AdUtils.defaultValue()

    @JvmField
    var dialog: AppDialog? = null

    @JvmField
    var epgEndTime: Long = 0

    @JvmField
    var epgPrograms: MutableList<EPGModelDescription>? = null

    @JvmField
    var exoPlayer: ExoPlayer? = null

    @JvmField
    var isControllerVisible = false

    @JvmField
    var isFavoritesOnly = false

    @JvmField
    var isFullscreen = false

    @JvmField
    var isLoading = false

    @JvmField
    var isPlayerReady = false

    @JvmField
    var loadPageCount = 0

    @JvmField
    var loadingHelper: Disposable? = null

    @JvmField
    var handler: Handler

    @JvmField
    var previousChannel: LiveChannelModel? = null

    @JvmField
    var purpleVideoView: PurpleVideoView? = null

    @JvmField
    var searchQuery = ""

    @JvmField
    var selectedIndex2 = -1

    @JvmField
    val streamType: PSStreamType

    @JvmField
    var vlcPlayer: VLCPlayer? = null

    @JvmField
    var adsDisposable: Disposable? = null

    lateinit var aspectRatio: Rational

    lateinit var binding: ActivityChannelDetailBinding

    var epgJob: Job? = null

    var mediaSource: MediaSource? = null

    @JvmField
    var playerView: PlayerView? = null

    @JvmField
    var trackSelector: DefaultTrackSelector? = null

    override fun onClick(view: View?) {
        // Ignore clicks that come within a second of the previous one
        if (System.currentTimeMillis() - this.epgEndTime < 1000) {
            return
        }
        // The last-click time is kept in epgEndTime. It is saved before the input-lock check, so a
        // click made while input is locked still starts a new one-second window.
        this.epgEndTime = System.currentTimeMillis()
        if (isInputLocked()) {
            return
        }
        val isToolbarBack = view == binding.layoutToolbar.btnBack
        val isExitClick = if (isToolbarBack) true else view == binding.ivBack
        if (isExitClick) {
            val builder: AppDialog.Builder = AppDialog.Builder()
                .setTitle(getResources().getString(R.string.live_tv))
                .setPopupOptionEnabled(isStreamPlaying() && getAppConfig().isPipAllowed())
                .setOnDismiss {
                    // Clearing the dialog reference in every exit path keeps a dismissed dialog
                    // from being reused.
                    dialog = null
                    setDialogShowing(false)
                }
            val message = getResources().getString(R.string.exit_msg_module)
            val liveTv = getResources().getString(R.string.live_tv)
            // The message template holds a "%%" marker, which is replaced with the Live TV title.
            this.dialog = builder.setMessage(message.replace("%%", liveTv))
                .setPositiveButton(getResources().getString(R.string.exit)) {
                    dialog = null
                    finish()
                }
                .setNegativeButton(
                    if (isStreamPlaying() && getAppConfig().isPipAllowed()) getResources().getString(R.string.popup_player)
                    else getResources().getString(R.string.cancel)
                ) {
                    dialog = null
                    setDialogShowing(false)
                    if (isRetrying() && getAppConfig().isPipAllowed()) {
                        // Entering picture-in-picture with params needs API 26 or newer. Older
                        // devices get a toast.
                        if (Build.VERSION.SDK_INT >= 26) {
                            enterPictureInPictureMode(getPipParams())
                        } else {
                            toastMessage(getString(R.string.popup_player_not_supported))
                        }
                    }
                }
                .show(this)
        } else if (view == binding.btnSearch) {
            performSearch()
        } else if (view == binding.layoutSearch) {
            openSearch()
        } else if (view == binding.ivSearchClose) {
            // The close icon works in two steps. The first press clears the text and the query,
            // and a press on an empty field hides the search bar.
            if (binding.searchInputText.text.isEmpty()) {
                hideSearch()
            } else {
                binding.searchInputText.setText("")
                binding.searchInputText.text.clear()
                this.searchQuery = ""
            }
        } else if (view == binding.layoutControls.btnFavourite) {
            // This passes the button's current selected state, before any toggle.
            updateFavourite(binding.layoutControls.btnFavourite.isSelected, this.currentChannel)
        } else if (view == binding.layoutControls.btnMute) {
            // The button state flips first, and the volume is then applied from the new state.
            val selected: Boolean = !binding.layoutControls.btnMute.isSelected
            binding.layoutControls.btnMute.isSelected = selected
            applyVolume(selected)
        } else if (view == binding.layoutControls.btnChannelList) {
            hidePlayerControls()
            showChannelList()
        } else if (view == binding.layoutControls.btnRecord) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(getActivityContext(), getResources().getString(R.string.feature_not_available), 0).show()
        } else if (view == binding.layoutControls.btnInfo) {
            showToast()
        } else if (view == binding.btnClose) {
            // After the search bar is hidden, only the topmost visible layer is handled: the EPG
            // list first, then the channel list, then the controls.
            hideSearch()
            if (binding.vgvEpgProgram.isVisible) {
                focusEpgProgram()
            } else if (binding.layoutChannelList.isVisible) {
                hideChannelList()
            } else if (getAppConfig().isPipAllowed() && this.isControllerVisible) {
                hidePlayerControls()
            } else if (!binding.vgvEpgProgram.isVisible) {
                showPlayerControls()
            }
        } else if (view == binding.layoutControls.btnEpg) {
            // EPG is not available for M3U logins.
            if (AppPreferences.getBoolean(PreferenceKey.KEY_IS_M3U_LOGIN)) {
                Toast.makeText(this, getResources().getString(R.string.not_available_for_m3u), 0).show()
            } else {
                if (!this.epgPrograms.isNullOrEmpty()) {
                    hidePlayerControls()
                    setupEpgList(this.epgPrograms!!)
                    // The scroll is posted so it runs after the new list data is applied. Focus
                    // waits for layout so the request lands on rows that already exist.
                    binding.vgvEpgProgram.post(Runnable { scrollChannelListToSelected() })
                    val epgList2: VerticalGridView = binding.vgvEpgProgram
                    epgList2.afterLayout {
                        binding.vgvEpgProgram.requestFocus()
                        binding.layoutEpg.requestLayout()
                    }
                    // Returning here skips the "no EPG" toast.
                    return
                }
                Toast.makeText(this, getResources().getString(R.string.no_epg_found), 0).show()
            }
        } else if (view == binding.layoutControls.btnMultiScreen) {
            toastResource(R.string.feature_not_available)
        } else if (view == binding.layoutControls.btnReminder) {
            toastResource(R.string.feature_not_available)
        } else if (view == binding.layoutControls.btnCatchUp) {
            toastResource(R.string.feature_not_available)
        } else if (view == binding.layoutControls.btnTracks) {
            // Track selection depends on which player is active and exists. The Purple player and
            // the no-player case each get their own toast.
            if (AppPreferences.getBoolean(PreferenceKey.KEY_IS_M3U_LOGIN)) {
                toastResource(R.string.not_available_for_m3u)
            } else if (isExoPlayerActive() && this.exoPlayer != null) {
                showTrackSelection()
            } else if (isVlcPlayerActive() && this.vlcPlayer != null) {
                this.vlcPlayer?.getTrackInfo(getSupportFragmentManager())
            } else if (isPurplePlayerActive() && this.purpleVideoView != null) {
                toastResource(R.string.track_selection_not_supported)
            } else {
                toastResource(R.string.feature_not_available)
            }
        } else if (view == binding.layoutControls.btnAspectRatio) {
            if (isExoPlayerActive()) {
                // Cycles Fill -> Fit -> Zoom -> Fill
                when (this.aspectRatioMode) {
                    1 -> {
                        showAspectRatio("Fill")
                        this.playerView!!.setResizeMode(3)
                        this.exoPlayer!!.setVideoScalingMode(2)
                        this.aspectRatioMode = 2
                    }
                    2 -> {
                        showAspectRatio("Fit")
                        this.playerView!!.setResizeMode(0)
                        this.exoPlayer!!.setVideoScalingMode(1)
                        this.aspectRatioMode = 3
                    }
                    3 -> {
                        showAspectRatio("Zoom")
                        this.playerView!!.setResizeMode(4)
                        this.exoPlayer!!.setVideoScalingMode(2)
                        this.aspectRatioMode = 1
                    }
                }
            } else if (isVlcPlayerActive()) {
                // VLC and the Purple player choose their own next mode and return its label. A
                // null or empty label shows nothing.
                val mode: String? = this.vlcPlayer?.toggleVlcAspectRatio()
                if (!TextHelper.isEmpty(mode)) {
                    showAspectRatio(mode!!)
                }
            } else if (isPurplePlayerActive()) {
                val mode2: String? = this.purpleVideoView?.toggleAspectRatio()
                if (!TextHelper.isEmpty(mode2)) {
                    showAspectRatio(mode2!!)
                }
            }
        } else if (view == binding.layoutControls.btnPip) {
            if (Build.VERSION.SDK_INT >= 26) {
                enterPictureInPictureMode(buildPictureInPictureParams())
            } else {
                toastResource(R.string.popup_player_not_supported)
            }
        }
    }
}
