package com.alletec.player.activities

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Rational
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import androidx.core.view.isVisible
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.PlayerView

import com.example.purpleiptv.R
import com.fof.android.vlcplayer.VLCPlayer
import com.gms.ads.vsdk.AdsPlayerVast
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdknums.PSStreamType

import io.nn.neun.ActivityChannelDetailBinding
import io.nn.neun.BaseActivity
import io.nn.neun.CategoryAdapter
import io.nn.neun.ChannelAdapter
import io.nn.neun.ConfirmDialog
import io.nn.neun.animateScale
import io.nn.neun.showToast

/**
 * Live channel screen: plays the selected channel and drives the category, channel and EPG lists,
 * search and the player controller from remote keys.
 */
class ChannelDetailActivity : BaseActivity(), View.OnClickListener, View.OnFocusChangeListener, PlayerView.ControllerVisibilityListener,
    AdsPlayerVast.OnPlayerEventChangeListener {

    private var mediaSource: MediaSource? = null
    private var currentModel: BaseModel? = null
    private var isParentalVerified: Boolean = false
    private var isBuffering: Boolean = false
    private var isControllerVisible = false
    private var channelListVisible: Boolean = false
    private var isLoading: Boolean = false
    private var isFavoritesOnly: Boolean = false
    private var adsShowing: Boolean = false
    private var adsPlayer2: AdsPlayerVast? = null
    private lateinit var aspectRatio: Rational
    private var dialog: ConfirmDialog? = null
    private lateinit var binding: ActivityChannelDetailBinding
    private lateinit var layoutAnimation: LayoutAnimationController
    private var purpleVideoView: PurpleVideoView? = null
    private var channelAdapter: ChannelAdapter? = null
    private var vlcPlayer: VLCPlayer? = null
    private var adapter: CategoryAdapter? = null

    // Data Collections
    private var baseModels: ArrayList<BaseModel>? = null
    private var exoPlayer: ExoPlayer? = null
    private var playerView: PlayerView? = null
    private var channelList: ArrayList<LiveChannelModel> = ArrayList()

    // UI State & Data
    private var categoryName: String = ""
    private var selectedIndex2: Int = -1
    private var searchQuery: String = ""
    private var channelIndex: Int = 0
    private var categoryPosition: Int = 0
    private var channelPosition: Int = 0
    private var epgPosition: Int = 0
    private val streamType: PSStreamType
    private var epgTitle: String
    private var channelCategory: String
    private var epgHandler: Handler
    private val handler2: Handler
    private val hideRunnable: Runnable
    private var handler: Handler

    companion object {
        /**
         * Kept in the companion object, so it is shared by all instances and outlives any single
         * activity.
         */
        var epgDescription: EPGModelDescription? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChannelDetailBinding.inflate(layoutInflater)
        val root = binding.root
        setRootView(root)
        setupActivity()
        // Without the popup player, hideRunnable is scheduled 5000 ms after creation. Removing it
        // first keeps only one pending.
        if (!viewModel.isPopupPlayerEnabled()) {
            handler2.removeCallbacks(hideRunnable)
            handler2.postDelayed(hideRunnable, 5000L)
        }
        val connection: ConnectionInfoModel? = PurpleSDK.getConnection()
        if (connection != null) {
            viewModel.setConnection(connection)
        }
        setupViews()
        if (viewModel.isPopupPlayerEnabled()) {
            initPopupPlayer()
        }
        layoutAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down)
        loadData()
    }

    override fun onDestroy() {
        // Players are released before super.onDestroy() so they stop while the activity is still
        // being torn down.
        releasePlayers()
        super.onDestroy()
    }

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
                // Focused controls scale to 1.1 and return to 1.0 when focus leaves.
                view.animateScale(if (hasFocus) 1.1f else 1.0f)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While keys are blocked, every key is consumed here, so super never sees it.
        if (shouldBlockKeys()) {
            return true
        }
        // Only key-down events are handled. A null event or any other action falls through to
        // super.
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                // Back closes only the topmost overlay, in this order: search, EPG programme,
                // channel list, then controller. The exit dialog appears only when none of them is
                // open.
                KeyEvent.KEYCODE_BACK -> {
                    if (binding.flSearch.isVisible) {
                        return closeSearch()
                    }
                    if (binding.vgvEpgProgram.isVisible) {
                        return closeEpgProgram()
                    }
                    if (binding.layoutChannelList.isVisible) {
                        if (currentModel != null && channelList.isNotEmpty()) {
                            // Leaving a locked first channel asks before exiting the module
                            if ((currentModel as LiveChannelModel) == channelList[0]) {
                                if ((currentModel as LiveChannelModel).parental_control) {
                                    if (!isParentalVerified) {
                                        val builder = ConfirmDialog.Builder()
                                            .setTitle(resources.getString(R.string.live_tv))
                                        val message = resources.getString(R.string.exit_msg_module)
                                        val liveTv = resources.getString(R.string.live_tv)
                                        // The "%%" placeholder in the exit message is replaced
                                        // with the Live TV label.
                                        dialog = builder.setMessage(message.replace("%%", liveTv))
                                            .setPositiveButton(resources.getString(R.string.yes)) {
                                                // The reference is cleared on either choice so a
                                                // closed dialog is not kept.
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
                                    return closeChannelList()
                                }
                            }
                        }
                        return closeChannelList()
                    }
                    if (binding.channelPlayerControllerLayout.isVisible) {
                        return closePlayerController()
                    }
                    // The close button and the popup option are offered only when a player is
                    // active and the popup player is enabled. Otherwise the negative button is a
                    // plain "No".
                    val builder = ConfirmDialog.Builder()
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
                            // The negative button doubles as the popup-player action.
                            // Picture-in-picture needs API 26 (O), so older devices get a toast
                            // instead.
                            if (isPlayerActive() && viewModel.isPopupPlayerEnabled()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    enterPictureInPictureMode(pictureInPictureParams())
                                } else {
                                    val context: Context = this
                                    val text = context.getString(R.string.popup_player_not_supported)
                                    context.showToast(text)
                                }
                            }
                        }
                        .show(this)
                }

                KeyEvent.KEYCODE_DPAD_CENTER -> {
                    // Center shows the controller only when it is hidden. Otherwise the key falls
                    // through to super.
                    if (!isControllerVisible) {
                        return showPlayerController()
                    }
                }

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
                    // With no list, search or EPG overlay open, Up calls switchChannel(false) and
                    // Down calls switchChannel(true). The event is consumed either way.
                    if (!channelListVisible && !binding.flSearch.isVisible && !binding.vgvEpgProgram.isVisible) {
                        switchChannel(false)
                        return true
                    }
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (!channelListVisible && !binding.flSearch.isVisible && !binding.vgvEpgProgram.isVisible) {
                        switchChannel(true)
                        return true
                    }
                }

                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (!channelListVisible && !isControllerVisible && !binding.vgvEpgProgram.isVisible &&
                        !binding.flSearch.isVisible
                    ) {
                        // A zero delay runs hideRunnable on the next loop pass, before the channel
                        // list is shown. Any pending delayed run is cancelled.
                        handler2.removeCallbacks(hideRunnable)
                        handler2.postDelayed(hideRunnable, 0L)
                        return showChannelList()
                    }
                }
            }
        }
        // Keys not handled above go to the default handling.
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyShortcut(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyShortcut(keyCode, event)
    }
}
