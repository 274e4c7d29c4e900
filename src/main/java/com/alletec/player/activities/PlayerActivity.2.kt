package com.alletec.player.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Rational
import android.view.View
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView

import com.fof.android.vlcplayer.VLCPlayer
import com.gms.ads.vsdk.AdsPlayerVast
import com.gms.ads.vsdk.BluePlayer
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.player.playercontrol.AdjustInfo
import com.dorvobex.player.playercontrol.ITouchSystemExecute
import com.dorvobex.player.playercontrol.IVideoTouchCallback
import com.dorvobex.player.playercontrol.MediaLightUtils
import com.dorvobex.player.playercontrol.ProgressInfo
import com.dorvobex.player.playercontrol.TouchController
import com.dorvobex.purplesdk.sdkmodels.Episodes
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdknums.PSType
import com.alletec.player.dialogs.TrackSelectionDialog
import com.alletec.player.utils.AdUtils

import io.nn.neun.ActivityPlayerBinding
import io.nn.neun.BaseActivity
import io.nn.neun.e33
import io.nn.neun.f7a
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.collections.reverse
import io.nn.neun.lm5
import io.nn.neun.toTimeString
import androidx.media3.common.util.UnstableApi
import io.nn.neun.xb1

@SuppressLint("RestrictedApi")
@UnstableApi
class PlayerActivity : BaseActivity(), PlayerView.ControllerVisibilityListener, View.OnClickListener, View.OnFocusChangeListener,
    AdsPlayerVast.OnPlayerEventChangeListener {

    private var mediaSource: MediaSource? = null
    private var playbackPosition: Int = 0
    private var exoPlayer: ExoPlayer? = null
    private var purpleVideoView: PurpleVideoView? = null
    private var vlcPlayer: VLCPlayer? = null
    private var adsPlayer: AdsPlayerVast? = null
    private lateinit var binding: ActivityPlayerBinding
    private lateinit var aspectRatio: Rational
    private var showNavigation: Boolean = false
    private var isInPipMode = false

    private var controlsVisible = false
    private var playerView: PlayerView? = null
    private var trackDialog: TrackSelectionDialog? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var trackParameters: DefaultTrackSelector.Parameters? = null
    private var streamType = PSStreamType.VOD
    private var contentType = PSType.VABEN
    private var contentTitle = ""
    private var streamId = ""
    private var seriesId = ""
    private var categoryId = ""
    private var currentCategory = ""
    private var currentEpisodeId: String = ""
    private var playingUrl = ""
    private var historyId = -1L
    private var aspectLabel = ""
    private var trackLabel = ""
    private var maxRetries = 3
    private var isFirstPlay = false

    /**
     * The creation time in milliseconds, as a string, fixed when the activity instance is built.
     */
    val playerTag = "${System.currentTimeMillis()}"

    private var playerDisposable: Disposable? = null

    private var isControlsLocked = false

    var adsDisposable: Disposable? = null

    private var isTrackDialogShown = false
    private var isBuffering: Boolean = false

    private var currentEpisode: Episodes? = null

    private var episodeIndex: Int = 1001
    private var episodeIndexSaved: Int = 1

    private var adsHelper: lm5? = null
    private lateinit var bluePlayer: BluePlayer
    private var history: HistoryModel? = null
    private var isAdsLoadFirstTime = false
    private var isAdsRunning = false
    private var adsTimer: lm5? = null
    /**
     * 30_000 ms is 30 seconds per seek step.
     */
    private val seekStepMs = 30_000

    private val maxAdDuration = 10000
    private var optionsDialog: xb1? = null
    private var touchController: TouchController? = null

    private var adHelper: f7a? = null

    // True when the device supports picture-in-picture
    private val controlsHide by lazy { Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) }
    private var controlsHelper: e33? = null

    private var playerType = AdUtils.rememberedChoiceKey.getDefaultPlayerType()
    private var lastPositionMs: Long = -1L

    private val focusDelayMs = 5
    private var adSecondsLeft: Int = 5
    private var adProgressMax: Int = 100

    private var touchImpl = object : ITouchSystemExecute {
        override fun getBrightnessInfo(): AdjustInfo {
            return AdjustInfo(0F, 1F, MediaLightUtils.getActivityBrightness(this@PlayerActivity))
        }

        override fun getVolumeInfo(): AdjustInfo {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            return AdjustInfo(
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC)
                } else {
                    0
                }).toFloat(),
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat(),
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
            )
        }

        override fun getProgressInfo(): ProgressInfo? {
            // ExoPlayer is used while playback is active; otherwise VLC if active, else
            // PurpleVideoView. If the chosen player or its media player is null, this returns
            // null.
            val duration: Long? =
                if (isPlaybackActive()) exoPlayer?.duration else {
                    if (isVlcPlayerActive()) vlcPlayer?.mMediaPlayer?.length else purpleVideoView?.getMediaPLayer()?.duration
                }
            val currentPosition: Long? =
                if (isPlaybackActive()) exoPlayer?.currentPosition else {
                    if (isVlcPlayerActive()) vlcPlayer?.mMediaPlayer?.time else purpleVideoView?.getMediaPLayer()?.currentPosition
                }
            return if (duration == null || currentPosition == null) {
                null
            } else ProgressInfo(
                0L,
                duration, currentPosition
            )

        }

        override fun changeBrightnessImpl(brightness: Float) {
            MediaLightUtils.setAppBrightness(brightness, this@PlayerActivity)
            showBufferProgress()
        }

        override fun changeSystemVolumeImpl(volume: Float) {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                volume.toInt(),
                AudioManager.FLAG_VIBRATE
            )
            showVolumeOverlay(audioManager)
        }
    }
    /**
     * Brightness, volume and progress are all forwarded to getTouchImpl(). Only the seek-drag
     * label and seek handling are defined here.
     */
    private var touchCallback: IVideoTouchCallback = object : IVideoTouchCallback {
        override fun getProgressInfo(): ProgressInfo? = getTouchImpl().getProgressInfo()
        override fun getBrightnessInfo(): AdjustInfo = getTouchImpl().getBrightnessInfo()
        override fun getVolumeInfo(): AdjustInfo = getTouchImpl().getVolumeInfo()
        override fun changeBrightnessImpl(brightness: Float) =
            getTouchImpl().changeBrightnessImpl(brightness)

        override fun changeSystemVolumeImpl(volume: Float) =
            getTouchImpl().changeSystemVolumeImpl(volume)

        override fun onDoubleTap() {
        }

        override fun onBeforeDropSeek() {
            binding.txtProgressBig.visibility = View.VISIBLE
        }

        override fun onDroppingSeek(dropSecond: Long, duration: Long) {
            binding.txtProgressBig.text = dropSecond.toTimeString()

            // The big progress label has already been updated at this point. While an ad is
            // playing, the seek itself is skipped, so the drag still shows a time but playback
            // does not move.
            adsPlayer?.let { ps ->
                if (ps.isAdsPlaying()) {
                    return
                }
            }

            // Only one player is seeked, checked in this order: VLC, then PurpleVideoView, then
            // ExoPlayer. ExoPlayer is only seeked when playerView is also set.
            if (isVlcPlayerActive()) {
                vlcPlayer?.mMediaPlayer?.time = (dropSecond)
            } else if (isPurplePlayerActive()) {
                purpleVideoView?.getMediaPLayer()?.seekTo(dropSecond)
            } else if (isPlaybackActive() && playerView != null) {
                exoPlayer?.seekTo(dropSecond)
            }
        }

        override fun onAfterDropSeek() {
            binding.txtProgressBig.visibility = View.GONE
        }

        override fun onSingleTap() {
        }
    }

    private var seekHandler: Handler? = null
    private var hideHandler = Handler(Looper.getMainLooper())
    /**
     * The preview text uses INVISIBLE, so it keeps its layout space. hideCurrentPlayerLabel uses
     * GONE, which frees it.
     */
    private var hideRunnable = Runnable { clearSeekPreview() }

    private val progressRunnable: Runnable = Runnable { updateProgressLabel() }

    /**
     * Only ExoPlayer's position is shown here. Nothing happens when exoPlayer is null or playback
     * is not active.
     */
    private fun updateProgressLabel() {
        exoPlayer?.let { player ->
            if (isPlaybackActive()) {
                binding.txtCurrentTime.text = getFormattedTime(player.currentPosition)

                val position = getFormattedTime(player.currentPosition)
                updatePlayDuration(position, player.currentPosition, false)
            }
        }
    }

    var uiHandler = Handler(Looper.getMainLooper())
    /**
     * Runs on the main looper, hiding the controls before the system UI.
     */
    var controlsRunnable = Runnable {
        hideControls()
        hideSystemUi()
    }

    /**
     * The RecyclerView takes focus first, so focus never stays on a stale view. In TV mode, the
     * lookup of the item is posted so it runs after pending layout. If the holder is still not
     * bound, vh is null and focus stays on the RecyclerView.
     */
    private fun requestFocusAt(position: Int) {
        binding.recyclerItems.requestFocus()
        if (getAppConfig().isTvMode()) {
            binding.recyclerItems.post {
                val vh = binding.recyclerItems.findViewHolderForAdapterPosition(position)
                vh?.itemView?.requestFocus()
            }
        }
    }

    private fun requestHolderFocus(holder: RecyclerView.ViewHolder?) {
        holder?.itemView?.requestFocus()
    }

    /**
     * Clearing the reference and the flag lets a new track dialog be opened later. Focus goes back
     * to the button that opened the dialog.
     */
    private fun onTrackDialogDismissed(dialog: DialogInterface) {
        trackDialog = null
        isTrackDialogShown = false
        binding.btnTrackSelection.requestFocus()
        binding.layoutControls.requestLayout()
    }

    // For AVC the default decoder list is copied and reordered before use
    private fun getDecoderInfos(
        mimeType: String, requiresSecureDecoder: Boolean, requiresTunnelingDecoder: Boolean
    ): List<MediaCodecInfo> {
        var decoderInfos = MediaCodecSelector.DEFAULT.getDecoderInfos(
            mimeType,
            requiresSecureDecoder,
            requiresTunnelingDecoder
        )
        // Every MIME type other than "video/avc" gets the default decoder list back unchanged.
        if ("video/avc" == mimeType) {
            // The default selector's list is copied into an ArrayList, and l91.b1 receives the
            // copy, so the list returned by MediaCodecSelector.DEFAULT is left as it was.
            val list = ArrayList(decoderInfos)
            list.reverse()
            decoderInfos = list
        }
        return decoderInfos
    }

    private fun clearSeekPreview() {
        binding.txtInfo.text = ""
        binding.txtInfo.visibility = View.INVISIBLE
    }

    private fun hideCurrentPlayerLabel() {
        binding.txtCurrentPlayer.text = ""
        binding.txtCurrentPlayer.visibility = View.GONE
    }
}
