package com.alletec.player.activities

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.util.Rational
import android.view.View
import android.view.animation.AnimationUtils
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView

import com.example.purpleiptv.R
import com.fof.android.vlcplayer.VLCPlayer
import com.gms.ads.vsdk.AdsPlayerVast
import com.gms.ads.vsdk.BluePlayer
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.CatchupShowModel
import com.dorvobex.purplesdk.sdkmodels.Episodes
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSPlayerType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.alletec.player.utils.AdUtils

import io.nn.neun.ActivityPlayerBinding
import io.nn.neun.AdHelper
import io.nn.neun.AppConstants
import io.nn.neun.AppPrefs
import io.nn.neun.BaseActivity
import io.nn.neun.CustomDialog
import io.nn.neun.EpisodeAdapter
import io.reactivex.rxjava3.disposables.Disposable
import io.nn.neun.requestViewFocus

@SuppressLint("RestrictedApi")
class PlayerActivity : BaseActivity(), PlayerView.ControllerVisibilityListener, View.OnClickListener,
    View.OnFocusChangeListener, AdsPlayerVast.OnPlayerEventChangeListener {

    // ─── UI / Views ──────────────────────────────────────────────────────────
    lateinit var binding: ActivityPlayerBinding
    var vlcPlayer: VLCPlayer? = null
    lateinit var bluePlayer: BluePlayer

    // ─── ExoPlayer ───────────────────────────────────────────────────────────
    var exoPlayer: ExoPlayer? = null
    var trackParameters: DefaultTrackSelector.Parameters? = null
    var mediaSource: MediaSource? = null
    var playerView: PlayerView? = null

    // ─── Playback State ──────────────────────────────────────────────────────
    var isAdsRunning = false
    var controlsVisible = false
    var isBuffering = false
    var isControlsLocked = false
    var playbackPosition = 0
    var episodeIndex = 0
    var episodeIndexSaved = 0
    lateinit var rational: Rational
    var playerType = AdUtils.rememberedChoiceKey.defaultPlayerType()
    val playerTag = ""
    var currentEpisode: Episodes? = null
    val seekStepMs = 0

    // ─── Streaming ───────────────────────────────────────────────────────────
    lateinit var streamType: PSStreamType
    lateinit var streamId: String
    lateinit var seriesId: String
    lateinit var contentTitle: String
    lateinit var currentEpisodeId: String
    lateinit var playingUrl: String

    // ─── History ─────────────────────────────────────────────────────────────
    var historyId: Long = 0

    // ─── Handlers / Disposables ──────────────────────────────────────────────
    var uiHandler = Handler(Looper.getMainLooper())
    var hideHandler = Handler(Looper.getMainLooper())
    /**
     * Runs on the main looper after the aspect-ratio label has been shown; it only hides the label
     * and touches no player state.
     */
    var hideRunnable = Runnable { binding.txtAspectRatioExo.visibility = View.INVISIBLE }

    var adsDisposable: Disposable? = null
    var adHelper: AdHelper? = null
    var controlsHelper: EpisodeAdapter? = null

    // ─── Ads ─────────────────────────────────────────────────────────────────
    var adSecondsLeft: Int = 0
    var adProgressMax: Int = 0

    // Looks up saved progress for the stream and resumes, starts over or asks,
    // depending on the remembered user choice.
    fun resumeFromHistory(packageName: String, packageNameRemote: String?) {
        controlsVisible = false
        // controlsVisible is cleared before the guard, so it is reset even when there is nothing
        // to look up. An empty remote name or empty stream id skips the lookup and starts no
        // playback.
        if (packageNameRemote.isNullOrEmpty() || packageName.isEmpty()) return

        PurpleSDK.db.history().getHistoryByStreamId(packageName) { historyModel ->
            applyHistory(this, historyModel)
            val hist = getHistory(this)
            // A uid of 0 counts as no saved entry, the same as a null result.
            if (hist != null && hist.uid != 0L) {
                setHistoryId(this, hist.uid)
                setHistoryFound(this, true)

                if (canResumeDirectly(this)) {
                    playFromHistory(this, getHistory(this))
                } else {
                    // With no stored choice this falls back to asking. A stored value matching
                    // none of the three branches starts no playback.
                    when (AppPrefs.instance.getString(AppConstants.KEY_USER_REMEMBERED_CHOICE, "ask at video startup")) {
                        "ask at video startup" -> CustomDialog.Builder()
                            .setTitle(resources.getString(R.string.resume_dialog_title))
                            .setMessage(resources.getString(R.string.resume_dialog_message))
                            .setPositiveButton(
                                resources.getString(R.string.resume_dialog_positive),
                                HistoryCallback.ReloadPlaybackAction(this)
                            )
                            .setNegativeButton(
                                resources.getString(R.string.resume_dialog_negative),
                                HistoryCallback.ClearPlaybackAction(this)
                            )
                            .setOnCloseListener(
                                HistoryCallback.FinishActivityAction(this)
                            )
                            .show(this)

                        "resume" -> playFromHistory(this, getHistory(this))
                        "startover" -> playFromHistory(this, null)
                    }
                }
            } else {
                setHistoryFound(this, false)
                // A null history makes playback start from the beginning.
                playFromHistory(this, null)
            }
        }
    }

    fun stopHistoryObserver() {
        // Does nothing when no subscription is held.
        adsDisposable?.dispose()
    }

    fun seekForward() {
        exoPlayer?.let {
            // The position is narrowed to Int before the step is added, then widened back for
            // seekTo. Focus stays on the forward button so repeated presses keep seeking.
            it.seekTo((it.currentPosition.toInt() + seekStepMs).toLong())
            binding.btnForward.requestFocus()
        }
    }

    fun showAspectRatioText(text: String) {
        binding.txtAspectRatioExo.visibility = View.VISIBLE
        binding.txtAspectRatioExo.text = text
        // Removing the pending hide first makes every call restart the 3 s timer, so quick
        // repeated changes keep the label visible instead of hiding it early.
        hideHandler.removeCallbacks(hideRunnable)
        hideHandler.postDelayed(hideRunnable, 3000)
    }

    fun setClickListeners() {
        binding.btnBack.setOnClickListener(this)
        binding.btnRewind.setOnClickListener(this)
        binding.btnPlayPause.setOnClickListener(this)
        binding.btnForward.setOnClickListener(this)
        binding.playerControls.btnSavePosition.setOnClickListener(this)
        binding.playerControls.btnSwitchPlayer.setOnClickListener(this)
        binding.playerControls.btnVolumeDown.setOnClickListener(this)
        binding.playerControls.btnTracks.setOnClickListener(this)
        binding.llNextEpisode.setOnClickListener(this)
        binding.btnRetry.setOnClickListener(this)
        binding.playerControls.btnVolumeUp.setOnClickListener(this)
    }

    fun setEpisodeAdapter(list: ArrayList<Episodes>) {
        val conSet1 = AnimationUtils.loadLayoutAnimation(this, R.anim.episode_list_layout_animation)
        binding.vgvEpisodes.layoutAnimation = conSet1
        controlsHelper = null
        // Gives -1 when currentEpisode is null or not in the list.
        val curIndex = list.indexOfFirst { it.id == currentEpisode?.id }

        binding.vgvEpisodes.setSelectedPosition(curIndex) { holder -> requestHolderFocus(holder) }

        controlsHelper = EpisodeAdapter(getViewModel().getAdapterType(), list, EpisodeClickHandler.NoOpAction) { episode, position ->
            setCurrentEpisodeId(this, episode.id ?: "")
            refreshTimeline(this)

            // Looks up the index in the full series episode list, not the adapter position.
            // indexOf gives -1 for an absent episode, and that is passed on too.
            getViewModel().getMediaInfoModel()?.seriesInfoModel?.episodesList?.indexOf(episode)?.let {
                updateEpisodeIndex(this, it)
            }

            val url: String = if (getViewModel().isOsLinkSource()) {
                // Only the first link is used. An empty or missing link list gives an empty URL.
                episode.playingLinkList?.takeIf { it.isNotEmpty() }?.get(0)?.link ?: ""
            } else {
                PurpleSDK.getSeriesEpisodeUrl(episode.id, episode.container_extension) ?: ""
            }
            setPlayingUrl(this, url)
            setContentTitle(this, episode.title ?: "")
            setStreamId(this, episode.id ?: "")
            setCurrentEpisode(this, episode)

            setNextEpisodeAction(this, EpisodeClickHandler.SelectNextEpisodeAction(this, episode))
            // Runs after every field for the new episode has been set.
            releaseOnStop(this)
        }

        binding.vgvEpisodes.adapter = controlsHelper
        binding.vgvEpisodes.requestViewFocus()
    }

    fun readIntentExtras() {
        intent.extras?.let { bundle ->
            isAdsRunning = bundle.getBoolean("ISLASTEPISODE")
            isControlsLocked =
                if (bundle.containsKey("Switch_Player")) bundle.getBoolean(
                    "Switch_Player",
                    false
                ) else false
            // A missing key gives an empty string, not the VLC name. The VLC default applies only
            // when the key is present with a null value.
            playerType = if (bundle.containsKey("which_player"))
                bundle.getString("which_player", PSPlayerType.VLC.name) else ""
            // For series this value is used as an index into the episode list, not a time.
            playbackPosition = if (bundle.containsKey("position"))
                bundle.getInt("position", 0) else 0
            playingUrl = if (bundle.containsKey("playing_url"))
                bundle.getString("playing_url", "") else ""
        }

        when (val channel = getViewModel().getSelectedModel()) {
            is CatchupShowModel -> {
                streamType = PSStreamType.CATCHUP
                streamId = channel.stream_id ?: ""
                contentTitle = channel.programTitle ?: ""
            }

            is VodModel -> {
                streamType = PSStreamType.VOD
                streamId = channel.stream_id ?: ""
                contentTitle = channel.name ?: ""
            }

            is SeriesModel -> {
                streamType = PSStreamType.SERIES
                seriesId = channel.series_id ?: ""
                getViewModel().getMediaInfoModel()?.seriesInfoModel?.episodesList?.let { episodes ->
                    if (episodes.size > playbackPosition) {
                        currentEpisode = episodes[playbackPosition]
                        currentEpisodeId = currentEpisode?.id ?: ""
                        contentTitle = currentEpisode?.title ?: ""
                        streamId = currentEpisode?.id ?: ""
                    }
                }
                // The ISLASTEPISODE extra, kept in isAdsRunning, hides the next-episode button.
                binding.llNextEpisode.visibility = if (isAdsRunning) View.GONE else View.VISIBLE
            }
        }
    }

    fun setFocusListeners() {
        binding.playerControls.btnSavePosition.onFocusChangeListener = this
        binding.playerControls.btnSwitchPlayer.onFocusChangeListener = this
        binding.playerControls.btnVolumeDown.onFocusChangeListener = this
        binding.playerControls.btnTracks.onFocusChangeListener = this
        binding.btnPlayPause.onFocusChangeListener = this
        binding.btnForward.onFocusChangeListener = this
        binding.btnRewind.onFocusChangeListener = this
        binding.llNextEpisode.onFocusChangeListener = this
    }

    val playerTypeName: String
        get() = when {
            // The mapping is crossed on purpose in the sense that each check yields a different
            // name: an Exo type gives PURPLE, a Purple type gives VLC, and anything else gives
            // EXO.
            isExoPlayerType() -> PSPlayerType.PURPLE.name
            isPurplePlayerType() -> PSPlayerType.VLC.name
            else -> PSPlayerType.EXO.name
        }
}
