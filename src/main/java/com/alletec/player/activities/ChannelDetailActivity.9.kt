package com.alletec.player.activities

import android.app.PictureInPictureParams
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Rational
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.RequiresApi
import androidx.core.view.isVisible
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fof.android.vlcplayer.VLCPlayer
import com.gms.ads.vsdk.AdsPlayerVast
import com.gms.ads.vsdk.BluePlayer
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.player.playercontrol.ITouchSystemExecute
import com.dorvobex.player.playercontrol.IVideoTouchCallback
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.alletec.player.utils.AdUtils
import com.example.purpleiptv.R

import io.nn.neun.ActivityChannelDetailBinding
import io.nn.neun.AppDialog
import io.nn.neun.AppLogger
import io.nn.neun.BaseActivity
import kotlinx.coroutines.Job
import io.nn.neun.ChannelAdapter
import io.nn.neun.LiveListAdapter
import io.nn.neun.OptionsAdapter
import io.reactivex.rxjava3.disposables.Disposable
import io.nn.neun.VastAdRequest
import io.nn.neun.touch

@Suppress("OVERRIDE_DEPRECATION")
class ChannelDetailActivity : BaseActivity(), View.OnClickListener,
    View.OnFocusChangeListener, PlayerView.ControllerVisibilityListener, AdsPlayerVast.OnPlayerEventChangeListener {

    // ============ VIEW BINDING ============
    private lateinit var binding: ActivityChannelDetailBinding

    // ============ PLAYER INSTANCES ============
    private var exoPlayer: ExoPlayer? = null
    private var vlcPlayer: VLCPlayer? = null
    private var purpleVideoView: PurpleVideoView? = null
    private lateinit var bluePlayer: BluePlayer
    private var mediaSource: MediaSource? = null
    private var playerView: PlayerView? = null

    // ============ ADAPTERS ============
    private var channelAdapter2: ChannelAdapter? = null
    private var adapter: LiveListAdapter? = null

    // ============ JOBS & DISPOSABLES ============
    private var epgJob: Job? = null
    private var loadingHelper: Disposable? = null
    private var adsDisposable: Disposable? = null

    // ============ SELECTION STATE ============
    private var currentIndex = -1
    private var selectedIndex2: Int = -1
    private var searchQuery = ""
    private val maxRetries = 0

    // ============ AD STATE ============
    private var adsShowing = false
    private var isAppending = false
    private var adCountdown: Int = 0
    private var adProgress: Int = 0
    private var adsTotalSeconds: Int = 0

    // ============ DATA & STATE ============
    private var dialog: AppDialog? = null
    private var popupWindow: PopupWindow? = null
    private var previousChannel: LiveChannelModel? = null
    private var errorCount = 0
    private var currentPosition = 0
    private var channelIndex: Int = 0

    // ============ MODE FLAGS ============
    private lateinit var streamType: PSStreamType
    private var channelCategory: String? = null
    private var adRequest: VastAdRequest? = null
    private var isFavoritesOnly: Boolean = false
    private lateinit var touchExecutor: ITouchSystemExecute

    // ============ TOUCH EXECUTORS ============
    private lateinit var touchCallback: IVideoTouchCallback


    /**
     * This is held statically, so it is shared by every instance and keeps the last value set
     * until it is replaced, including with null.
     */
    companion object {
        private var currentEpg: EPGModelDescription? = null
        fun setEpgDescription(description: EPGModelDescription?) {
            currentEpg = description
        }

        fun getEpgDescription(): EPGModelDescription? {
            return currentEpg
        }
    }

// ========================================================================
// ADS COUNTDOWN
// ========================================================================

    private fun startAdsCountdown() {
        hidePlayerControls()
        // The countdown starts at 5 seconds, and the ring animates to full (100 of 100) over 1000
        // ms.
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

    fun showVolumeOverlay(audioManager: AudioManager) {
        epgJob?.cancel()
        binding.volumeLayout.visibility = View.VISIBLE
        // The bar's max and progress are both scaled by 100, and the label uses the plain ratio.
        // For example, volume 7 of 15 gives progress 700 of 1500 and a label of 46, because toInt
        // truncates 46.67.
        binding.volumeProgress.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100
        binding.volumeProgress.progress =
            (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() * 100).toInt()

        // Show volume percentage
        val volumePercent =
            (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / audioManager.getStreamMaxVolume(
                AudioManager.STREAM_MUSIC
            ).toFloat() * 100).toInt()
        binding.txtVolume.text = volumePercent.toString()
        seekToTime()
    }

    /**
     * Schedules the next ad countdown tick after 1 second delay
     */
    private fun scheduleAdsTimerTick() {
        val activity = this
        // A new main-looper Handler is made on each call, so the tick runs on the UI thread one
        // second later. The pending runnable holds this activity until it fires.
        Handler(Looper.getMainLooper()).postDelayed({
            activity.onAdCountdownTick()
        }, 1000)
    }

    /**
     * Shows the options popup for a live channel below the given view
     */
    private fun showChannelOptions(view: View, model: BaseModel) {
        // Any earlier popup is closed first so that only one is ever open. For a model that is not
        // a LiveChannelModel, nothing is reopened.
        popupWindow?.dismiss()
        val channel = model as? LiveChannelModel
        if (channel != null) {
            AppLogger.d(TAG, "open adapter option >> $channel")
            val inflater = applicationContext.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popupView = inflater.inflate(R.layout.popup_channel_options, null)
            // The cast throws if recycler_options is not a RecyclerView.
            val recyclerView = popupView.findViewById<View>(R.id.recycler_options) as RecyclerView
            recyclerView.layoutManager = LinearLayoutManager(this)
            // With focusable set to true, the popup takes key focus, and a touch outside it
            // dismisses it.
            popupWindow = PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
            )
            // The first entry toggles with the channel's favourite flag, and the second is fixed.
            val options = listOf(
                if (channel.favourite) {
                    resources.getString(R.string.remove_from_favourite)
                } else {
                    resources.getString(R.string.add_to_favourite)
                },
                resources.getString(R.string.channel_option)
            )
            // Every option, whatever its index, only dismisses the popup.
            recyclerView.adapter = OptionsAdapter(options) { _: Int ->
                popupWindow?.dismiss()
            }
            popupWindow?.showAsDropDown(view, 0, 0)
        }
    }

    /**
     * Opens the search bar with a circular reveal animation
     */
    private fun openSearch() {
        hideChannelList()
        // The query is cleared so that each opening starts empty.
        binding.etSearch.setText("")
        binding.flSearch.touch {
            binding.etSearch.requestFocus()
            binding.searchOpenView.isVisible = true
            // The reveal grows from radius 0 at the midpoint of the search button, over 400 ms.
            val cx = (binding.btnSearch.right + binding.btnSearch.left) / 2
            val cy = (binding.btnSearch.top + binding.btnSearch.bottom) / 2
            val animator = ViewAnimationUtils.createCircularReveal(
                binding.searchOpenView,
                cx,
                cy,
                0f,
                AdUtils.getRevealRadius().toFloat()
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
        // The aspect ratio is fixed at 16:9. This needs API 26 or higher.
        setAspectRatio2(Rational(16, 9))
        val params =
            PictureInPictureParams.Builder().setAspectRatio(getAspectRatio()).build()
        setPictureInPictureParams(params)
        return params
    }
    private fun setAdsVisible(visible: Boolean) {

        // A colour of 0 is fully transparent in ARGB, so the hidden ad layers leave no backdrop.
        if (!visible) {
            binding.adsLayout.visibility = View.GONE
            binding.adsLayout.setBackgroundColor(0)

            binding.adsPlayerLayout.visibility = View.GONE
            binding.adsPlayerLayout.setBackgroundColor(0)

            hidePlayerControls()
            binding.includeAdsLayoutLiveTv.txtAdsMsg.isVisible = false
            binding.includeAdsLayoutLiveTv.layoutAdsInfo.isVisible = true
            binding.includeAdsLayoutLiveTv.flAdsTimer.isVisible = false
        }

        when {
            // Only the first active player branch runs. While an ad is visible its volume is
            // silenced, and when the ad is hidden its sound and view are restored.
            isExoPlayerActive() -> {
                exoPlayer?.apply {
                    // Only the ExoPlayer branch sets the volume directly, using 0f while an ad
                    // shows and 1f after it.
                    volume = if (visible) 0f else 1f
                    if (!visible) {
                        // This throws if playerView is null while ExoPlayer is active and the ad
                        // is being hidden.
                        playerView!!.visibility = View.VISIBLE
                        binding.playerFrame.requestFocus()
                    }
                }
            }

            isVlcActive() -> {
                if (vlcPlayer != null) {
                    if (visible) {
                        // Post defers muting until the view's message queue runs it on the UI
                        // thread.
                        vlcPlayer!!.post {
                            disableVlcVolume(this@ChannelDetailActivity)
                        }
                    } else {
                        // Volume is restored from the mute button's selected state, not to full.
                        applyVolume(binding.includePlayerControls.btnMute.isSelected)
                        vlcPlayer!!.visibility = View.VISIBLE
                        vlcPlayer!!.hideShowPlayer(false)
                        binding.playerFrame.requestFocus()
                    }
                }
            }

            isBluePlayerActive() -> {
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

    override fun finish() {
        // Playback is paused before the activity starts closing.
        exoPlayer?.pause()
        super.finish()
    }

    /**
     * This throws UninitializedPropertyAccessException if called before touchCallback is assigned.
     */
    fun getTouchCallback(): IVideoTouchCallback {
        return touchCallback
    }

    /**
     * This throws UninitializedPropertyAccessException if called before touchExecutor is assigned.
     */
    fun getTouchImpl(): ITouchSystemExecute {
        return touchExecutor
    }


}
