package com.alletec.player.activities

import android.annotation.SuppressLint
import android.app.PictureInPictureParams
import android.content.Context
import android.os.Build
import android.os.Handler
import android.util.Rational
import android.view.View
import androidx.annotation.RequiresApi
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.example.purpleiptv.R
import com.fof.android.vlcplayer.VLCPlayer
import com.gms.ads.vsdk.AdsPlayerVast
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.purplesdk.sdknums.PSPlayerType
import com.dorvobex.purplesdk.sdknums.PSStatus
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdknums.PSType
import com.alletec.player.utils.AdUtils
import io.nn.neun.ActivityPlayerBinding
import io.nn.neun.AdHelper
import io.nn.neun.AppDialog
import io.nn.neun.BackgroundTask
import io.nn.neun.BaseActivity
import kotlin.Lazy
import io.nn.neun.StringUtils
import io.nn.neun.showToast
import io.nn.neun.showToastText

@SuppressLint("RestrictedApi")
@UnstableApi
class PlayerActivity : BaseActivity(), PlayerView.ControllerVisibilityListener, View.OnClickListener,
    View.OnFocusChangeListener, AdsPlayerVast.OnPlayerEventChangeListener {

	lateinit var binding: ActivityPlayerBinding

	var playerView: PlayerView? = null
	var exoPlayer: ExoPlayer? = null
	var mediaSource: MediaSource? = null
	var trackParameters: DefaultTrackSelector.Parameters? = null
	var vlcPlayer: VLCPlayer? = null


	lateinit var streamType: PSStreamType
	var maxRetries = 0
	lateinit var contentType: PSType
	var showNavigation = false

	var adsPlayer: AdsPlayerVast? = null
	var adsHelper: BackgroundTask? = null
	var adHelper: AdHelper? = null

	var purpleVideoView: PurpleVideoView? = null


	var seekHandler: Handler? = null
	var adsTimer: BackgroundTask? = null
	var isAdsRunning = false

	lateinit var streamId: String
	var categoryId = "0"
	var episodeIndex = 0
	var playerType: String = AdUtils.getPlayerType()


	var optionsDialog: AppDialog? = null
	val maxAdDuration = 0

	lateinit var aspectLabel: String

	var adSecondsLeft = 5

	var adProgressMax = 100
	

	lateinit var hideRunnable: Runnable
	lateinit var controlsHider: Lazy<Boolean>

	@RequiresApi(Build.VERSION_CODES.O)
	fun buildPipParams(): PictureInPictureParams {
		val ratio = Rational(16, 9)
		setAspectRatio3(ratio)

		val params = PictureInPictureParams.Builder()
			.setAspectRatio(getAspectRational())
			.build()
		setPictureInPictureParams(params)
		return params
	}

	fun isVlcPlayer(): Boolean =
		playerType.equals(PSPlayerType.VLC.name, ignoreCase = true)

	fun updateDurationDisplay() {
		// Throws if exoPlayer is null. updateSeekBar skips the work instead.
		exoPlayer!!.let { player ->
			binding.txtDuration.text = getFormattedTime(player.duration)

			val time = getFormattedTime(player.duration)
			updatePosition(time, player.duration, false)
		}
	}

	
	fun showStatus(message: String) {
	}

	
	/**
	 * The counter and the ring are reset on each call, so a new ad restarts at 5 seconds. The ring
	 * fills to 100 of 100 over 1000 ms.
	 */
	fun showAdsCountdown() {
		adSecondsLeft = 5
		adProgressMax = 100

		binding.includeAdsLayout.flAdsTimer.setVisibility(View.VISIBLE)
		binding.includeAdsLayout.txtAdsMsg.setVisibility(View.GONE)
		binding.includeAdsLayout.layoutAdsInfo.setVisibility(View.VISIBLE)

		binding.includeAdsLayout.txtAdsTimer.text = adSecondsLeft.toString()

		binding.includeAdsLayout.circularProgressBar.setProgressMax(adProgressMax.toFloat())
		binding.includeAdsLayout.circularProgressBar.setRoundBorder(true)
		binding.includeAdsLayout.circularProgressBar.setStartAngle(360.0f)

		binding.includeAdsLayout.circularProgressBar.setProgressWithAnimation(100f, 1000L)

		postDelayedEpisodeAction()
	}

	fun updateSeekBar() {
		exoPlayer?.let { player ->
			binding.playerProgress.setMax(player.duration.toInt())
			binding.txtDuration.text = getFormattedTime(player.duration)

			val time = getFormattedTime(player.duration)
			updatePosition(time, player.duration, false)

			// The progress loop runs only for ExoPlayer. The other engines are not polled here.
			if (isExoPlayerType()) {
				progressUpdate()
			}
		}
	}

	
	/**
	 * The show flag is true while an ad loads or buffers and false once it is ready. True mutes,
	 * hides and pauses the active engine. False restores the ads layout and the playback surface.
	 */
	fun pauseLivePlayer2(show: Boolean) {
		if (!show) {
			binding.vastLoader.setVisibility(View.GONE)
			binding.dummyViewVast.setVisibility(View.GONE)
			binding.includeAdsLayout.txtAdsMsg.setVisibility(View.GONE)
			binding.includeAdsLayout.layoutAdsInfo.setVisibility(View.VISIBLE)
			binding.includeAdsLayout.flAdsTimer.setVisibility(View.GONE)
		}

		if (isExoPlayerType()) {
			logDebug()
			"pauseLivePlayer: called  isExo ........1:$show"

			// For ExoPlayer, volume, visibility and playWhenReady all follow the flag: a value of
			// true gives volume 0, a hidden view and no playback.
			exoPlayer?.let { player ->
				player.volume = if (show) 0f else 1f
				playerView!!.setVisibility(if (show) View.GONE else View.VISIBLE)
				player.playWhenReady = !show

				if (!show) {
					showNavigation = true
					vlcPlayer?.setVisibility(View.GONE)
				}
			}
		} else if (isVlcPlayer()) {
			vlcPlayer?.let { vlc ->
				logDebug()
				"pauseLivePlayer: called  isVLC ........1:$show"

				if (show) {
					logDebug()
					"pauseLivePlayer: called  isVLC ........2:$show"

					vlc.post { resumeVlc(this) }
				} else {
					showNavigation = true
					playerView!!.setVisibility(View.GONE)
					logDebug()
					"pauseLivePlayer: called  isVLC ........3:$show"

					vlc.setVisibility(View.VISIBLE)
					vlc.hideShowPlayer(false)
					// Stops here if the activity is already destroyed, so onResume and start are
					// not run on a torn-down screen.
					if (isDestroyed()) return
					onResume()
					vlc.start()
					vlc.enableVolume()
				}
			} ?: run {
				showNavigation = true
				logDebug()
			}

			vlcPlayer?.hideControl(7)
		} else if (isPurplePlayerType()) {
			purpleVideoView?.let { purple ->
				if (show) {
					logDebug()
					"pauseLivePlayer: called  isPurple ........2:$show"

					purple.post { resumePurple(this) }
				} else {
					showNavigation = true
					playerView!!.setVisibility(View.GONE)
					logDebug()
					"pauseLivePlayer: called  isPurple ........3:$show"

					purple.setVisibility(View.VISIBLE)
					purple.hideShowPlayer(false)
					purple.start()
					purple.enableVolume()
				}
			} ?: run {
				showNavigation = true
				logDebug()
			}

			purpleVideoView?.hideControl()
		}
	}

	/**
	 * The placeholder view is hidden after every buffering change, whatever the flag. onAdLoaded
	 * is the call that shows it.
	 */
	override fun onAdBufferingOrProgress(isLoading: Boolean) {
		pauseLivePlayer2(isLoading)
		binding.dummyViewVast.setVisibility(View.GONE)
	}

	override fun onAdCompletion() {
		scheduleProgressTimer("onAdCompletion")
	}

	override fun onAdError(errorMessage: String?) {
		logDebug()
		"vastAds status:onAdError=$errorMessage"

		analytics().reportStatus(streamType.name, contentType, PSStatus.BENFL)

		scheduleProgressTimer("onAdError-->$errorMessage")
	}

	override fun onAdLoaded() {
		logDebug()
		analytics().reportStatus(streamType.name, contentType, PSStatus.BENLO)
		binding.dummyViewVast.setVisibility(View.VISIBLE)
		vlcPlayer?.setVisibility(View.GONE)
	}

	override fun onAdPreLoaded() {
		logDebug()
		analytics().reportStatus(streamType.name, contentType, PSStatus.BENLO)
		showAdsCountdown()
	}

	// ================ EVENT HANDLING ================

	override fun onClick(v: View?) {
		// If an Ad is currently playing, ignore all player clicks
		adsPlayer?.isAdsPlaying?.let { isPlaying ->
			if (isPlaying) return
		}

		val id = v?.id
		when {
			// The first press builds and shows the exit dialog. While optionsDialog is non-null, a
			// later press saves history and then finishes.
			id == R.id.btn_back -> {
				if (optionsDialog == null) {
					optionsDialog = AppDialog.Builder()
						.setTitle(resources.getString(R.string.exit))
						.setMessage(resources.getString(R.string.exit_confirmation))
						.setPopupEnabled(getDeviceFlag() && prefs().isPopupPlayerEnabled())
						.setPositiveButton(resources.getString(R.string.exit)) { 
							updateOptions(this, null)
							runAction(this) { finish() }
						}
						.setNegativeAction { 
							updateOptions(this, null) }
						.setNeutralButton(
							if (getDeviceFlag() && prefs().isPopupPlayerEnabled())
								resources.getString(R.string.popup_player)
							else resources.getString(R.string.cancel)
						) { 
							updateOptions(this, null)

							// PiP needs API 26 (O) or later. Older devices get a toast instead.
							if (isPipSupportedNow(this) && prefs().isPopupPlayerEnabled()) {
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
									enterPictureInPictureMode(pipParamsFor(this))
								} else {
									val context: Context = this
									val message = context.getString(R.string.popup_player_not_supported)
									context.showToastText(message)
								}
							}
						}
						.setOnDismiss { 
							updateOptions(this, null) }
						.show(this)
				} else {
					saveHistory { finish() }
				}
			}

			id == R.id.btn_next_episode -> {
				playNextEpisode()
			}

			id == R.id.btn_ads -> {
				startAds()
			}

			id == R.id.btn_tracks -> {
				
				showTrackSelection()
			}

			id == R.id.btn_show_controls -> {
				showDelayedControls()
			}

			id == R.id.btn_play_pause -> {
				if (isExoPlayerType()) {
					togglePlayPause()
				} else if (isVlcPlayer()) {
					vlcPlayer?.playpauseonclick()
				} else if (isPurplePlayerType()) {
					purpleVideoView?.playpauseonclick()
				}
			}

			id == R.id.btn_forward -> {
				if (isExoPlayerType()) {
					seekForward()
				} else if (isVlcPlayer()) {
					vlcPlayer?.moveForward()
				} else if (isPurplePlayerType()) {
					purpleVideoView?.moveForward()
				}
			}

			id == R.id.btn_rewind -> {
				if (isExoPlayerType()) {
					seekBackward()
				} else if (isVlcPlayer()) {
					vlcPlayer?.moveBackward()
				} else if (isPurplePlayerType()) {
					purpleVideoView?.moveBackward()
				}
			}

			id == R.id.player_overlay -> {
				// Episode controls are prepared before the overlay toggles, so they are in place
				// when it appears.
				setupEpisodeControls()
				toggleControls()
			}

			// maxRetries holds the aspect-ratio cycle state here, stepping 1 to 2 to 3 and back to
			// 1. While it holds any other value, including its initial 0, a click changes nothing.
			// Only the resize mode differs between steps; the scaling mode is the same in all
			// three.
			id == R.id.btn_aspect_ratio -> {
				if (isExoPlayerType()) {
					// Cycles Fill -> Fit -> Zoom
					when (maxRetries) {
						1 -> {
							showAspectRatioText("Fill")
							playerView!!.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
							exoPlayer!!.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
							maxRetries = 2
						}

						2 -> {
							showAspectRatioText("Fit")
							playerView!!.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
							exoPlayer!!.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
							maxRetries = 3
						}

						3 -> {
							showAspectRatioText("Zoom")
							playerView!!.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
							exoPlayer!!.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
							maxRetries = 1
						}
					}
				} else if (isVlcPlayer()) {
					val aspectName = vlcPlayer?.toggleVlcAspectRatio()
					if (!StringUtils.isEmpty(aspectName)) {
						showAspectRatioText(aspectName!!)
					}
				} else if (isPurplePlayerType()) {
					val purpleAspectName = purpleVideoView?.toggleAspectRatio()
					if (!StringUtils.isEmpty(purpleAspectName)) {
						showAspectRatioText(purpleAspectName!!)
					}
				}
			}

			id == R.id.btn_pip -> {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					enterPictureInPictureMode(buildPipParams())
				} else {
					showToast(R.string.popup_player_not_supported)
				}
			}
		}
	}
}
