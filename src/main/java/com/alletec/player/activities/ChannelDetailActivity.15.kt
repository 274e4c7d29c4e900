package com.alletec.player.activities

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.ui.PlayerView
import com.gms.ads.vsdk.AdsPlayerVast
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.alletec.player.adapters.ChannelAdapter
import com.alletec.player.adapters.ChannelListAdapter
import com.alletec.player.utils.AppLogger
import com.alletec.player.utils.showToast

// Companion holder and the inner player-event listener that handles loading state, retries and playback errors.
// Members of the class used here, declared elsewhere in the class:
//   binding, exoPlayer, playerView, currentUrl, pageNumber (retry counter)
// MAX_RETRIES is initialized together with the other members of the class.
class ChannelDetailActivity : BaseActivity(),
    View.OnClickListener, AdsPlayerVast.OnPlayerEventChangeListener,
    PlayerView.ControllerVisibilityListener, View.OnFocusChangeListener {

    private var adapter: ChannelAdapter? = null
    private var channelAdapter2: ChannelListAdapter? = null
    private var selectedIndex2 = -1
    private val MAX_RETRIES: Int
    private val handler2 = Handler(Looper.getMainLooper())

    companion object {
        var epgDescription: EPGModelDescription? = EPGModelDescription()
    }

    inner class PlayerEventListener : Player.Listener {
        override fun onIsLoadingChanged(isLoading: Boolean) {
            playerView?.hideController()
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            super.onPlayWhenReadyChanged(playWhenReady, reason)
            // A user-requested play resets the shared retry counter, so each manual resume gets
            // the full retry budget.
            if(playWhenReady && reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST) pageNumber = 0
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            super.onPlaybackStateChanged(playbackState)
            AppLogger.d(TAG, "check player event state check: state=$playbackState")
            if (playbackState == Player.STATE_ENDED) {
                if (exoPlayer?.playWhenReady == true) {
                    // Clearing playWhenReady first means that once retries run out, a later
                    // STATE_ENDED does not pass the check above and reload again.
                    exoPlayer?.playWhenReady = false
                    AppLogger.d(TAG, "check player event state check: retry player $pageNumber <= $MAX_RETRIES")
                    // The counter starts at 0 and is compared with <=, so there are MAX_RETRIES +
                    // 1 reloads before the error text shows, e.g. 4 when MAX_RETRIES is 3.
                    if (pageNumber <= MAX_RETRIES){
                        pageNumber ++
                        playerView?.hideController()
                        binding.textError.visibility = View.GONE
                        val packageLink = Uri.parse(currentUrl)
                        val mediaSource =
                            Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(packageLink))
                        val mediaItem = MediaItem.Builder()
                        mediaItem.setUri(packageLink)
                            .setMediaMetadata(MediaMetadata.Builder().setTitle("tesss").build()).setMimeType(mediaSource)
                        // Passing true resets the position, so the stream restarts from its
                        // default position.
                        exoPlayer?.setMediaItem(mediaItem.build(), true)
                        exoPlayer?.prepare()
                        exoPlayer?.playWhenReady = true
                    }else{
                        binding.textError.visibility = View.VISIBLE
                        playerView?.hideController()
                    }
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // The toast shows the count before this error is added to it.
            showToast("Please wait we are trying ($pageNumber) to play channel")
            pageNumber ++
            playerView?.hideController()
            binding.textError.visibility = View.GONE
            exoPlayer?.prepare()
        }
    }
}
