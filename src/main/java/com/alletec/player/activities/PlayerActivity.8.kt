package com.alletec.player.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import androidx.annotation.RequiresApi
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView

import com.fof.android.vlcplayer.VLCPlayer
import com.gms.ads.vsdk.AdsPlayerVast
import com.gms.ads.vsdk.BluePlayer
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdknums.PSEventName
import com.dorvobex.purplesdk.sdknums.PSPlayerType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.example.purpleiptv.R
import com.alletec.player.utils.AdUtils

import io.nn.neun.ActivityPlayerBinding
import io.nn.neun.AppDialog
import io.nn.neun.BaseActivity
import io.nn.neun.f7a
import io.reactivex.rxjava3.disposables.Disposable
import io.nn.neun.lm5
import io.nn.neun.scaleView
import io.nn.neun.showToast
import kotlin.properties.Delegates

@SuppressLint("RestrictedApi")
class PlayerActivity : BaseActivity(), PlayerView.ControllerVisibilityListener, View.OnClickListener, View.OnFocusChangeListener,
    AdsPlayerVast.OnPlayerEventChangeListener {

    // [PART] exoplayer
    private var exoPlayer: ExoPlayer? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var trackParameters: DefaultTrackSelector.Parameters? = null
    private var playerView: PlayerView? = null
    /**
     * Delegates.notNull throws if seekStepMs is read before it is assigned.
     */
    private var seekStepMs: Int by Delegates.notNull()

    // [PART] iptv
    private lateinit var streamType: PSStreamType
    private var history: HistoryModel? = null

    // [PART] data/state
    private var optionsDialog: AppDialog? = null
    private lateinit var binding: ActivityPlayerBinding

    // [PART] utils
    private var adHelper: f7a? = null
    private var adsHelper: lm5? = null
    private var adsPlayer: AdsPlayerVast? = null
    lateinit var bluePlayer: BluePlayer
    private var vlcPlayer: VLCPlayer? = null
    private var purpleVideoView: PurpleVideoView? = null

    // [PART] config
    private var playerType: String = AdUtils.rememberedChoiceKey.value()
    private lateinit var currentCategory: String
    private var episodeIndex: Int = 0
    private var episodeIndexSaved: Int = 0
    private var isInPipMode = false
    private var defaultDelayMs: Int by Delegates.notNull()

    // [PART] disposables
    private var isAdsRunning = false
    private var adsDisposable: Disposable? = null
    private var playerDisposable: Disposable? = null

    // [PART] navigation
    private var showNavigation = false
    private var uiHandler: Handler? = null
    private lateinit var hideHandler: Handler
    private lateinit var hideRunnable: Runnable
    private lateinit var volumeHandler: Handler
    private lateinit var volumeRunnable: Runnable

    // [PART] ads
    private var adSecondsLeft = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setRootView(binding.root)
        // The SDK connection is copied into prefs before the players are set up.
        PurpleSDK.connection?.let { appPrefs().setConnection(it) }
        if (appPrefs().isPipEnabled()) flip()
        setupPlayers()
    }

    override fun onDestroy() {
        // Pending hide and volume runnables are removed before the players and views they use are
        // released and nulled.
        volumeHandler.removeCallbacks(volumeRunnable)
        hideHandler.removeCallbacks(hideRunnable)
        vlcPlayer?.release()
        adsDisposable?.dispose()
        purpleVideoView?.release(true)
        releaseExoPlayer()
        playerDisposable?.dispose()
        adsPlayer?.onDestroy()
        // bluePlayer is lateinit and may never have been assigned, so it is released only when
        // initialized.
        if (this::bluePlayer.isInitialized) {
            bluePlayer.onRelease()
        }
        playerDisposable = null
        adsDisposable = null
        adsPlayer = null
        vlcPlayer = null
        purpleVideoView = null
        playerView = null
        super.onDestroy()
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // Scalable views grow to 1.1x while focused and return to 1.0x on focus loss.
        if (view != null && isScalableView(view)) {
            view.scaleView(if (hasFocus) 1.1f else 1.0f)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // event must be non-null; only ACTION_DOWN is handled, and every other action goes
        // straight to super.
        if (event!!.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    // Back closes the innermost layer first: episode panel, then navigation
                    // controls, then the exit dialog.
                    if (binding.clEpisode.isVisible) {
                        hideEpisodePanel()
                    } else if (binding.clNavigationControlExo.isVisible) {
                        hideNavigationControls()
                    } else {
                        val dialog = optionsDialog
                        // A second Back while the exit dialog is showing dismisses it instead of
                        // leaving.
                        if (dialog != null && dialog.isShowing) {
                            optionsDialog!!.dismissDialog()
                            optionsDialog = null
                            return true
                        }
                        // The first Back with no dialog builds and shows one; closePlayer is
                        // reached only when a dialog object exists but is not showing.
                        if (optionsDialog == null) {
                            optionsDialog = AppDialog.Builder()
                                .setTitle(resources.getString(R.string.exit))
                                .setMessage(resources.getString(R.string.exit_confirmation))
                                .setNeutralVisible(isPipAvailable() && appPrefs().isPipEnabled())
                                .setPositiveButton(resources.getString(R.string.exit)) {
                                    // Every dialog callback clears optionsDialog so the next Back
                                    // builds a fresh dialog.
                                    optionsDialog = null
                                    handleExit { finish() }
                                }
                                .setNegativeAction { optionsDialog = null }
                                .setNeutralButton(
                                    if (isPipAvailable() && appPrefs().isPipEnabled()) resources.getString(R.string.popup_player)
                                    else resources.getString(R.string.cancel)
                                ) {
                                    optionsDialog = null
                                    if (canEnterPip() && appPrefs().isPipEnabled()) {
                                        // enterPictureInPictureMode with params needs API 26;
                                        // older devices get a toast instead.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            enterPictureInPictureMode(buildPipParams())
                                        } else {
                                            showToast(getString(R.string.popup_player_not_supported))
                                        }
                                    }
                                }
                                .setOnDismiss { optionsDialog = null }
                                .show(this)
                            return true
                        }
                        closePlayer { finish() }
                    }
                    return true
                }

                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    // While an ad is playing, media and D-pad keys are consumed so the content
                    // player cannot be driven underneath it.
                    if (adsPlayer?.isAdsPlaying() == true) return true
                    if (isVlcPlayerType()) {
                        vlcPlayer!!.playpauseonclick()
                        return true
                    }
                    if (isPurplePlayerType()) {
                        purpleVideoView!!.playpauseonclick()
                        return true
                    }
                    if (isExoPlayerType()) {
                        togglePlayPause()
                        return true
                    }
                }

                KeyEvent.KEYCODE_MEDIA_REWIND -> {
                    if (adsPlayer?.isAdsPlaying() == true) return true
                    if (isVlcPlayerType()) {
                        vlcPlayer?.moveBackward()
                        return true
                    }
                    if (isPurplePlayerType()) {
                        purpleVideoView?.moveBackward()
                        return true
                    }
                    // Exo rewinds only when duration is not zero; at 30000 ms with seekStepMs
                    // 10000 it seeks to 20000.
                    if (exoPlayer!!.duration != 0L) {
                        exoPlayer!!.seekTo(exoPlayer!!.contentPosition - seekStepMs)
                        return true
                    }
                }

                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                    if (adsPlayer?.isAdsPlaying() == true) return true
                    if (isVlcPlayerType()) {
                        vlcPlayer?.moveForward()
                        return true
                    }
                    if (isPurplePlayerType()) {
                        purpleVideoView?.moveForward()
                        return true
                    }
                    // Exo fast-forward also requires playerView to be set.
                    if (isExoPlayerType() && playerView != null) {
                        exoPlayer!!.seekTo(exoPlayer!!.contentPosition + seekStepMs)
                        return true
                    }
                }

                KeyEvent.KEYCODE_DPAD_UP -> {
                    if (adsPlayer?.isAdsPlaying() == true) return true
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (adsPlayer?.isAdsPlaying() == true) return true
                }

                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (adsPlayer?.isAdsPlaying() == true) return true
                    // In the episode panel, left moves focus from the episode list to the season
                    // list.
                    if (binding.clEpisode.isVisible && binding.rvEpisode.hasFocus()) {
                        return binding.rvSeason.requestFocus()
                    }
                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (adsPlayer?.isAdsPlaying() == true) return true
                    // In the episode panel, right moves focus from the season list to the episode
                    // list.
                    if (binding.clEpisode.isVisible && binding.rvSeason.hasFocus()) {
                        return binding.rvEpisode.requestFocus()
                    }
                }

                KeyEvent.KEYCODE_DPAD_CENTER -> {
                    if (adsPlayer?.isAdsPlaying() == true) return true
                    // The first center press only reveals the controls; once they are visible the
                    // key falls through to super.
                    if (!binding.clNavigationControlExo.isVisible) {
                        showNavigationControls()
                        return true
                    }
                }

                KeyEvent.KEYCODE_VOLUME_UP -> {
                    val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // The new level is one step from the current one, clamped to 0..max; at 15 of
                    // 15, up stays 15.
                    val volume = (manager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() + 1)
                        .coerceIn(0.0f, manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat())
                    if (volume <= manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                        manager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            volume.toInt(),
                            if (manager.isWiredHeadsetOn) AudioManager.FLAG_SHOW_UI else 0
                        )
                    }
                    updateVolumeIndicator(manager)
                }

                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val volume = (manager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() - 1)
                        .coerceIn(0.0f, manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat())
                    if (volume <= manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                        manager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            volume.toInt(),
                            if (manager.isWiredHeadsetOn) AudioManager.FLAG_SHOW_UI else 0
                        )
                    }
                    updateVolumeIndicator(manager)
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        purpleVideoView?.pause()
        // VLC is stopped and reset rather than paused; onResume restores its position from
        // currentCategory.
        vlcPlayer?.let {
            it.stop()
            vlcPlayer?.reset()
        }
        pausePlayer()
        adsPlayer?.pauseAds()
    }

    @SuppressLint("MissingSuperCall")
    @RequiresApi(26)
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        // Nothing to update until the activity has actually started
        if (lifecycle.currentState == Lifecycle.State.CREATED) {
            return
        }
        if (isInPictureInPictureMode) {
            // A fractional size scales subtitles with the view height, so they shrink in the small
            // PiP window.
            playerView?.subtitleView?.setFractionalTextSize(0.0533f)
            hideNavigationControls()
            purpleVideoView?.resume()
            // When VLC reports it resumed and currentCategory is non-empty, that string is read as
            // a millisecond time and playback restarts 2000 ms earlier; "90000" becomes
            // setTime(88000).
            vlcPlayer?.onResume()?.let { if (it && currentCategory.isNotEmpty()) vlcPlayer!!.mMediaPlayer.setTime(currentCategory.toLong() - 2000) }
            if (playerView != null && exoPlayer != null) {
                resumePlayback()
            }
        } else {
            // Leaving PiP brings the on-screen controls back.
            showNavigationControls()
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        isInPipMode = isInPictureInPictureMode
    }

    override fun onResume() {
        super.onResume()
        purpleVideoView?.resume()
        adsPlayer?.resumeAds()
        // Same restore as in PiP: VLC was stopped and reset in onPause, so it is repositioned to
        // currentCategory minus 2000 ms, e.g. "45000" resumes at 43000.
        vlcPlayer?.onResume()?.let { if (it && currentCategory.isNotEmpty()) vlcPlayer!!.mMediaPlayer.setTime(currentCategory.toLong() - 2000) }
        if (playerView != null && exoPlayer != null) {
            resumePlayback()
        }
    }

    override fun onStart() {
        super.onStart()
        eventTracker().logEvent(PSEventName.PLAYER.name)
    }

    override fun onStop() {
        super.onStop()
        // playerType is a stored string, so both name and toString() forms are matched; any other
        // value is logged as DEFAULT.
        val type = when (playerType) {
            PSPlayerType.VLC.name, PSPlayerType.VLC.toString() -> PSPlayerType.VLC
            PSPlayerType.EXO.name, PSPlayerType.EXO.toString() -> PSPlayerType.EXO
            PSPlayerType.PURPLE.name, PSPlayerType.PURPLE.toString() -> PSPlayerType.PURPLE
            else -> PSPlayerType.DEFAULT
        }
        eventTracker().logPlayerUsage(streamType, type)

        // Exo is only paused here, while VLC is stopped and reset as in onPause.
        vlcPlayer?.stop()
        vlcPlayer?.reset()
        if (exoPlayer != null) {
            pausePlayer()
        }
    }
}
