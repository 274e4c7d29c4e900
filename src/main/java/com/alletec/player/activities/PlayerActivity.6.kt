package com.alletec.player.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.media3.common.C
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultAllocator
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.example.purpleiptv.R
import com.fof.android.vlcplayer.VLCPlayer
import com.fof.android.vlcplayer.common.CustomDialogs
import com.fof.android.vlcplayer.models.MediaTrackModel
import com.gms.ads.vsdk.AdsPlayerVast
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.player.playercontrol.ITouchSystemExecute
import com.dorvobex.player.playercontrol.IVideoTouchCallback
import com.dorvobex.purplesdk.sdknums.PSPlayerType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.alletec.player.utils.AppUtils
import io.nn.neun.ActivityPlayerBinding
import io.nn.neun.AppPreferences
import io.nn.neun.BaseActivity
import io.nn.neun.DecoderType
import io.nn.neun.MediaSourceHelper
import io.nn.neun.PrefKey
import androidx.media3.common.AudioAttributes
import io.nn.neun.e5a
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.core.Observable
import io.nn.neun.lm5
import io.nn.neun.revealWithAction
import io.nn.neun.showWithAction
import androidx.media3.common.util.UnstableApi
import io.nn.neun.xh
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Plays a stream with one of the Exo, VLC or Purple players, chosen by playerType, and drives the
 * on-screen controls and overlays.
 */
@SuppressLint("RestrictedApi")
@UnstableApi
class PlayerActivity : BaseActivity(),
    PlayerView.ControllerVisibilityListener,
    View.OnClickListener,View.OnFocusChangeListener, AdsPlayerVast.OnPlayerEventChangeListener {

    private var isAdsLoadFirstTime: Boolean = false
    private var adsPlayer: AdsPlayerVast? = null
    private var isInPipMode = false
    private var playerDisposable: Disposable? = null
    private var isLastItem: Boolean = false

    private lateinit var binding: ActivityPlayerBinding

    private var adsHelper: lm5? = null
    private var vlcPlayer: VLCPlayer? = null
    private var adsCounter: lm5? = null
    var purpleVideoView: PurpleVideoView? = null
    private var exoPlayer: ExoPlayer? = null
    private var isAdsRunning: Boolean = false
    private var playerView: PlayerView? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    private  var mSeekHandler: Handler?=null
    private var playbackPosition: Int = 0
    /**
     * Compared without regard to case against PSPlayerType names.
     */
    private var playerType: String = AppUtils.getDefaultPlayerType()
    /**
     * -1 means no timer is set.
     */
    private var lastTimer: Long = -1
    private lateinit var streamType: PSStreamType
    private lateinit var streamId: String
    private lateinit var categoryId: String
    private lateinit var categoryType: String
    private lateinit var playingUrl :String
    private var resolutionIndex = 0
    private var variablePlaybackPosition: Int = 0
    private lateinit var hideHandler: Handler
    private lateinit var hideRunnable: Runnable

    private val controlsHandler: Lazy<Boolean> = lazy{

        false
    }
    private lateinit var touchExecuteImpl: ITouchSystemExecute
    private lateinit var touchCallbackImpl: IVideoTouchCallback

    private lateinit var pendingSeason: String

    private lateinit var pendingEpisode: String

    private lateinit var uiHandler: Handler
    private lateinit var controlsRunnable: Runnable

    // Shows the navigation controls and hides them again after 10 seconds.
    fun showNavigationControls() {
        if (binding.clNavigationControlExo.visibility != View.VISIBLE) {
            // Controls stay hidden while the episode panel is open.
            if (!binding.clEpisode.isVisible) {
                updatePlayPauseIcon()
                binding.clNavigationControlExo.showWithAction {
                    binding.btnPlayPause.requestFocus()
                    binding.controlsContainer.requestLayout()
                }
                // Drop any pending hide first, so the 10 seconds count from this show.
                uiHandler.removeCallbacks(controlsRunnable)
                uiHandler.postDelayed(controlsRunnable, 10000)
            }
        }
    }

    // Ticks every quarter of the last timer, or every 5 seconds when no timer is set.
    fun scheduleProgressTimer(source: String?) {
        // Dispose the previous subscription first, so repeated calls never leave two tickers
        // running.
        playerDisposable?.dispose()

        val justStop = 4L

        if (lastTimer != -1L) {
            // A timer of 20_000 ms gives a tick every 5_000 ms.
            playerDisposable = Observable.interval(lastTimer / justStop, TimeUnit.MILLISECONDS)
                .subscribeOn(e5a.e())
                .observeOn(xh.e())
                .subscribe { t ->
                    onProgressTick(t)
                }
        } else {
            playerDisposable = Observable.interval(5, TimeUnit.SECONDS)
                .subscribeOn(e5a.e())
                .observeOn(xh.e())
                .subscribe { t ->
                    onDefaultProgressTick(t)
                }
        }
    }

    fun setupEpisodePanel() {

        setupNavigationControls()
        binding.clEpisode.revealWithAction {
            onEpisodePanelShown()
        }
    }

    override fun onVisibilityChanged(visibility: Int) {
        // Controller visibility changes need no handling here.
    }

    fun showTrackSelector(trackSelector: ArrayList<MediaTrackModel>?, fragmentManager: FragmentManager) {
        // Track selection only opens when the VLC player and its media player exist. A null list
        // does nothing.
        if (trackSelector != null && vlcPlayer != null) {
            if (vlcPlayer!!.mMediaPlayer != null) {
                val dialogFragment: DialogFragment? = CustomDialogs.createForTrackSelector(
                    trackSelector
                ) { model, index ->
                    onTrackSelected(model, index)
                }
                dialogFragment?.show(fragmentManager, null)
            }
        }
    }

   fun initializePlayer() {
       val prefs = AppPreferences
       val maxBuffer = prefs.getInt(PrefKey.KEY_EXO_MAX_BUFFER_DURATION, 10_000)

       val loadControl = DefaultLoadControl.Builder()

           .setAllocator(DefaultAllocator(true, 64))
           .setBufferDurationsMs(
               5000,
               maxBuffer,
               5000,
               2500
           )
           .setTargetBufferBytes(-1)
           .setPrioritizeTimeOverSizeThresholds(true)
           .build()

       binding.textError.visibility = View.GONE

       playerView?.setControllerVisibilityListener(this)
       // A missing preference counts as hardware decoding.
       val usesHw = prefs
           .getString(PrefKey.KEY_APP_PLAYER_DECODER, DecoderType.HARDWARE_DECODER.nm) == DecoderType.HARDWARE_DECODER.nm

       val renderersFactory = buildRenderersFactory(usesHw)

       trackSelector = DefaultTrackSelector(this)

       trackSelectorParameters = DefaultTrackSelector.Parameters.Builder(this).build()

       // Parameters are set before the player is built with this selector.
       trackSelector!!.setParameters(trackSelectorParameters!!)

       val mediaSourceFactory =
           DefaultMediaSourceFactory(MediaSourceHelper.buildDataSourceFactory(this, null))
               .setAdViewProvider(playerView)

       exoPlayer = ExoPlayer.Builder(this, renderersFactory)
           .setMediaSourceFactory(mediaSourceFactory)
           .setTrackSelector(trackSelector!!)
           .setLoadControl(loadControl)
           .build()


       exoPlayer?.addListener(PlayerEventListener())


       // Passing true lets the player manage audio focus itself.
       exoPlayer?.setAudioAttributes(AudioAttributes.DEFAULT,true)
       exoPlayer?.playWhenReady = true
       exoPlayer?.volume = 1f
       // Attach the view before prepare() so the first frames have a surface.
       playerView?.player = exoPlayer
       playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
       exoPlayer?.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
       playerView?.hideController()
       playerView?.player?.prepare()
       mSeekHandler = Handler(Looper.getMainLooper())
   }

    fun showVolumeOverlay(audioManager: AudioManager) {
        adsCounter?.b()

        binding.volumeLayout.visibility = View.VISIBLE

        // Scaling by 100 gives the bar finer steps. With max 15 and volume 7, progress is 700 of
        // 1500 and the text shows 46, because the percentage is truncated.
        binding.volumeProgress.max = 100 * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        binding.volumeProgress.progress =100 * streamVolume

        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // If the max volume is 0, this is NaN and toInt() turns it into 0.
        val relativeVolume: Float = streamVolume.toFloat() / maxVolume

        val percentage = (relativeVolume * 100f).toInt()

        binding.volumeText.text = percentage.toString()
        hideVolumeOverlayDelayed()
    }

    fun restartWithPlayer(switchPlayer: Boolean) {
        val intent = Intent(this, PlayerActivity::class.java)
        intent.putExtra("whatfrom", streamType)
        intent.putExtra("Stream_ids", streamId)
        intent.putExtra("Switch_Player", switchPlayer)

        // Without a switch the current player type is kept. With one, getPlayerTypeName() picks
        // the new type.
        if (!switchPlayer) {
            intent.putExtra("which_player", playerType)
        } else {
            intent.putExtra("which_player", getPlayerTypeName())
        }

        intent.putExtra("playing_url", playingUrl)
        intent.putExtra("position", playbackPosition)
        // This carries the same value that isLastEpisode() returns.
        intent.putExtra("ISLASTEPISODE", isAdsRunning)
        startActivity(intent)
        // Finishing after the start lets the new instance replace this one. finish() also stops
        // the players and returns the series result.
        finish()
    }

    fun postDelayedEpisodeAction() {
        Handler(Looper.getMainLooper()).postDelayed({
            runEpisodeAction()
        }, 1000)
    }

    fun isExoPlayerType(): Boolean {
        return playerType.equals(PSPlayerType.EXO.name, ignoreCase = true)
    }

    // True when the view is one of the on-screen playback controls.
    fun isPlaybackControl(view: View): Boolean {
        return view == binding.btnRewind || view == binding.btnPlayPause || view == binding.btnFastForward ||
                view == binding.includeExoLayout.btnEpisode || view == binding.includeExoLayout.btnAspectRatio ||
                view == binding.includeExoLayout.btnAvc || view == binding.includeExoLayout.btnSwitchPlayer ||
                view == binding.llNextEpisode
    }

    fun showDelayedControls() {
        runAction {
            applyControlsVisibility(true)
        }
    }

    override fun finish() {
        // Pending hide callbacks are removed so they cannot touch views after finishing.
        uiHandler.removeCallbacks(controlsRunnable)
        hideHandler.removeCallbacks(hideRunnable)
        if (purpleVideoView != null) purpleVideoView!!.pause()
        if (vlcPlayer != null) {
            vlcPlayer?.stop()
            vlcPlayer?.reset()
        }
        pausePlayer()

        adsPlayer?.pauseAds()

        // Only series playback returns the pending season and episode to the caller.
        if (streamType == PSStreamType.SERIES) {
            val data = Intent()
            data.putExtra("selectedSeason", pendingSeason)
            data.putExtra("selectedEpisode", pendingEpisode)
            setResult(RESULT_OK, data)
        }

        super.finish()
    }

    fun isLastEpisode() = isAdsRunning

    fun toggleControls() {
        if (binding.clNavigationControlExo.visibility == View.VISIBLE) {
            setupNavigationControls()
        } else {
            showNavigationControls()
        }
    }

    fun getFormattedTime(time: Long): String{
        var time = time
        if (time == C.TIME_UNSET) time = 0L
        // Adding 500 before dividing rounds to the nearest second: 3_661_499 ms gives 3661 s,
        // shown as "1:01:01", and 59_500 ms gives "01:00". C.TIME_UNSET is shown as "00:00".
        var totalSeconds = (time + 500) / 1000
        val seconds = totalSeconds % 60
        totalSeconds /= 60
        val minutes = totalSeconds % 60
        totalSeconds /= 60
        val hours = totalSeconds

        return if (hours > 0) {
            String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)
        }
    }

    fun getTouchCallback(): IVideoTouchCallback = touchCallbackImpl

    fun getTouchImpl(): ITouchSystemExecute = touchExecuteImpl

    /**
     * Always false, because the lazy value is fixed to false.
     */
    fun getDeviceFlag(): Boolean = controlsHandler.value

    fun updatePlayPauseIcon() {
        when {
            // For Exo the icon follows playWhenReady, the intent to play, so it shows pause while
            // buffering.
            isExoPlayerType() && exoPlayer != null -> when {
                exoPlayer!!.playWhenReady -> binding.btnPlayPause.setImageResource(R.drawable.ic_pause)
                !exoPlayer!!.playWhenReady -> binding.btnPlayPause.setImageResource(R.drawable.ic_play)
            }
            isVlcPlayer() && vlcPlayer != null && vlcPlayer!!.mMediaPlayer != null -> when {
                vlcPlayer!!.mMediaPlayer.isPlaying -> binding.btnPlayPause.setImageResource(R.drawable.ic_pause)
                !vlcPlayer!!.mMediaPlayer.isPlaying -> binding.btnPlayPause.setImageResource(R.drawable.ic_play)
            }
            isPurplePlayerType() && purpleVideoView != null -> when {
                purpleVideoView!!.isPlaying -> binding.btnPlayPause.setImageResource(R.drawable.ic_pause)
                else -> binding.btnPlayPause.setImageResource(R.drawable.ic_play)
            }
        }
    }

    fun isPurplePlayerType() :Boolean {
        return playerType.equals(PSPlayerType.PURPLE.name, ignoreCase = true)
    }


}
