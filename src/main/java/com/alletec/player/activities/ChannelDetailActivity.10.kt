package com.alletec.player.activities

import android.net.Uri
import android.os.Handler
import android.view.View
import android.view.animation.LayoutAnimationController
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.fof.android.vlcplayer.VLCPlayer
import com.gms.ads.vsdk.AdsPlayerVast
import com.gms.ads.vsdk.BluePlayer
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdknums.PSType
import io.nn.neun.a20
import androidx.media3.common.MediaMetadata
import io.nn.neun.gdc
import io.reactivex.rxjava3.disposables.Disposable
import io.nn.neun.hb
import io.nn.neun.i19
import io.nn.neun.ou0
import io.nn.neun.q6b
import io.nn.neun.s96
import androidx.media3.common.MediaItem
import io.nn.neun.up
import io.nn.neun.y23
import java.util.HashMap
import java.util.Locale

class ChannelDetailActivity : a20(),View.OnClickListener, View.OnFocusChangeListener,PlayerView.ControllerVisibilityListener,
    AdsPlayerVast.OnPlayerEventChangeListener {
     lateinit var handler: Handler
     val handler2: Handler

    lateinit var binding: hb
    var loadingHelper: Disposable? = null
    var purpleVideoView: PurpleVideoView?=null
    var vlcPlayer: VLCPlayer?=null
    var exoPlayer: ExoPlayer?= null
    var playerView: PlayerView? = null
    var adsPlayer: AdsPlayerVast?=null
    lateinit var bluePlayer: BluePlayer
    var maxRetries = 0
    var previousChannel: LiveChannelModel? = null
    var selectedItemPosition: Int = -1
    var selectedCategoryPosition: Int = -1
    val streamType: PSStreamType
    private var currentUrl: String? = null

    lateinit var contentType:PSType
    lateinit var playerType: String
    lateinit var watchTimestamp: String
    var currentChannel: LiveChannelModel? = null
    var adapter: ou0? = null
    var channelAdapter2: y23? = null
    var isFullscreen = false
    var isPlaybackStarted = false

    var aspectRatioMode = 0
    val errorCount = 0

    lateinit var layoutAnimation: LayoutAnimationController

    fun playMedia( from: Int) {
        binding.S2.visibility = View.GONE
        s96.a.d(K(), "playMedia:  play stream in  isFrom=" + from + "  exoplayer=" +currentChannel)
        // Returning here avoids touching views or starting players after the activity is
        // destroyed.
        if (isDestroyed) return
        if (this.currentChannel != null) {
            binding.f3.visibility = View.GONE
            if (adsPlayer != null){
                adsPlayer!!.OnAdCompletion()
                adsPlayer!!.clearFailedAds()
            }
            // Other players are stopped before releasePlayer() so two streams never play at once.
            if (vlcPlayer != null && vlcPlayer!!.isPlaying) {
                vlcPlayer!!.stop()
                vlcPlayer!!.reset()
            }
            if (purpleVideoView != null && purpleVideoView!!.isPlaying) purpleVideoView!!.pause()

            releasePlayer()
            val url: String
            if(H().w()){
                 // Any stored format other than "ts" selects the channel's m3u8 link. When no
                 // format is stored, "ts" is used.
                 url= if(up.a.j(i19.KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV,"ts")=="ts") this.currentChannel!!.linkTS else this.currentChannel!!.linkM3u8

            }else{
                url= PurpleSDK.getLiveTvUrl(currentChannel?.stream_id,
                        up.a.j(i19.KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV,"ts")
                )
            }
            this.currentUrl = url
            // A channel without a stream id is saved as the empty string.
            up.a.m(
                i19.KEY_LAST_PLAYED_CHANNEL,
                this.currentChannel!!.stream_id ?: "")

        }
        // When currentChannel is null, currentUrl keeps the value from the last channel played.
        if (q6b.a(this.currentUrl)) return
        // Show ads only when the channel (compared by name) has changed
        if (this.adsPlayer != null && (previousChannel==null || previousChannel?.name?.lowercase(
                Locale.ROOT
            ) != currentChannel?.name?.lowercase(Locale.ROOT))) {
            previousChannel=currentChannel
            showAdsIfNeeded()
        }
        saveWatchHistory {
            watchTimestamp = System.currentTimeMillis().toString()

            val hashMap = HashMap<String, String>()
            // A User-Agent header is sent only for a non-empty value, trimmed of surrounding
            // whitespace.
            if (currentChannel?.userAgent != null && !currentChannel?.userAgent.isNullOrEmpty()) hashMap["User-Agent"] =
                currentChannel?.userAgent!!.trim()
            // Player choice is ordered: VLC when the stream is seekable, else the Purple player
            // while an ad is active, else ExoPlayer. Only one of the three gets the stream.
            if (isSeekable()) playInVlc(hashMap)
            else if (isAdActive()) playInPurplePlayer(hashMap)
            else playInExoPlayer(hashMap)

            setChannelListVisible( true)
        }
    }

    fun saveWatchHistory(onComplete: () -> Unit) {
        // Without a stream id no history is written, but the playback callback still runs.
        if (q6b.a(currentChannel?.stream_id)) {
            onComplete.invoke()
            return
        }
        // The dashboard URL is stored before the history lookup.
        if(!q6b.a(currentUrl)) currentUrl?.let { up.a.m(i19.KEY_DASHBOARD_VIDEO_URL, it) }

        PurpleSDK.getDb().history().getHistoryByStreamId(
            currentChannel?.stream_id?:""
        ) {
            // A uid of 0 counts as no existing row, so a new history entry is inserted instead of
            // updated.
            if(it!=null && it.uid!=0L) {
                PurpleSDK.getDb().history().updateLiveTvHistory(
                    it.uid ,
                    watchTimestamp
                ) { onComplete() }
            }else{
                val history = HistoryModel()
                history.connectionId = H().e().uid
                history.stream_type = streamType
                history.stream_id = currentChannel?.stream_id
                history.play_name = currentChannel?.name
                history.first_watch_at = watchTimestamp
                history.last_watch_at = watchTimestamp
                history.playing_url = currentUrl
                history.player_type = playerType
                history.categoryId = currentChannel?.category_id
                PurpleSDK.getDb().history().insert(history) { onComplete() }
            }
            onComplete.invoke()
        }

    }

    fun playInExoPlayer( headers: Map<String, String>) {
        vlcPlayer?.visibility = View.GONE
        vlcPlayer?.visibility = View.GONE
        playerView?.visibility = View.VISIBLE
        if (exoPlayer == null) {
             initPlayer(headers)
        }
        if (exoPlayer != null) {
            exoPlayer!!.addListener(PlayerEventListener())
            val uri = Uri.parse(this.currentUrl)
            // MIME type inferred from the stream URL
            val mimeType = gdc.W(gdc.V0(uri, null))
            val builder = MediaItem.Builder()
            builder.setUri(uri)
                .setMediaMetadata(MediaMetadata.Builder().setTitle("tesss").build())
                .setMimeType(mimeType)
            // Passing true resets the playback position for the new item.
            exoPlayer!!.setMediaItem(builder.build(), true)

            // playWhenReady is set before prepare(), so playback starts as soon as enough is
            // buffered.
            exoPlayer!!.playWhenReady = true
            exoPlayer!!.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
            exoPlayer!!.prepare()
            playerView?.hideController()
            applyVolume(binding.a2.e.isSelected)
        }
    }

    fun playInVlc( headers: MutableMap<String, String>) {
        if (vlcPlayer == null) {
            vlcPlayer = VLCPlayer(this)
            binding.z.addView(vlcPlayer)
            vlcPlayer?.initPlayer(vlcPlayer!!, null, false)
            vlcPlayer?.setLiveContent(true)
            vlcPlayer?.setOnClickListener(this)
        }
        vlcPlayer?.visibility = View.VISIBLE
        playerView?.visibility = View.GONE
        playerView?.visibility = View.GONE
        // While binding.a2.e is not selected, VLC starts muted. Volume is disabled again in
        // onStarted, once playback begins.
        if (!binding.a2.e.isSelected) {
            vlcPlayer?.startwithmute()
        }
        // Request headers such as User-Agent go to VLC along with the source.
        vlcPlayer!!.setSource(Uri.parse(this.currentUrl), headers, null)

        vlcPlayer!!.vlcEventChangeListener = object : VLCPlayer.VlcEventChangeListener {
            override fun onStarted() {
                if (!binding.a2.e.isSelected) {
                    vlcPlayer?.disableVolume()
                }
            }

            override fun onVOut() {}

            override fun onEndReached() {
                this@ChannelDetailActivity.onPlaybackEnded(2)
            }

            override fun onStopped() {}
            override fun onPausePlaying() {}
            override fun onSwitchPlayer() {

            }

            override fun onHideController() {

            }

            override fun onPrevious() {

            }

            override fun onNext() {

            }

            override fun onPlaying(vararg arg: Any?) {

            }

            override fun RunningTime(length: Long) {

            }

            override fun TotalTime(length: Long) {

            }


        }

    }


    fun playInPurplePlayer( headers: MutableMap<String, String>) {
        if (vlcPlayer != null) vlcPlayer!!.visibility = View.GONE
        if (playerView != null) playerView!!.visibility = View.GONE
        if (purpleVideoView != null) purpleVideoView!!.visibility = View.VISIBLE
        // The fixed user agent is used only when no User-Agent header was built from the channel.
        val userAgent = if (headers.containsKey("User-Agent")) headers["User-Agent"] else "Purple IJK Player"
        purpleVideoView!!.setVideoPath(this.currentUrl,userAgent)
        applyVolume(binding.a2.e.isSelected)

    }


    companion object{

        var epgDescription: EPGModelDescription?=null
    }

}
