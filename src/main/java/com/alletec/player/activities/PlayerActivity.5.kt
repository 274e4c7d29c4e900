package com.alletec.player.activities

import android.annotation.SuppressLint
import android.util.Rational
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView

import com.example.purpleiptv.R
import com.fof.android.vlcplayer.VLCPlayer
import com.gms.ads.vsdk.AdsPlayerVast
import com.dorvobex.player.playercontrol.TouchController
import com.dorvobex.purplesdk.sdkmodels.CatchupShowModel
import com.dorvobex.purplesdk.sdkmodels.Episodes
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.alletec.player.dialogs.TrackSelectionDialog

import io.nn.neun.ActivityPlayerBinding
import io.nn.neun.AppPreferences
import io.nn.neun.BaseActivity
import io.nn.neun.BrightnessUtils
import io.nn.neun.OptionsDialog
import io.nn.neun.PrefKey
import io.nn.neun.SeasonAdapter
import io.nn.neun.animateMaxLines
import io.nn.neun.collapseAnimated
import io.nn.neun.configureGrid
import io.nn.neun.hideAnimated
import io.nn.neun.toSafeText
import androidx.media3.common.util.UnstableApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.ArrayList
import java.util.Locale

@SuppressLint("RestrictedApi")
@UnstableApi
class PlayerActivity : BaseActivity(), PlayerView.ControllerVisibilityListener, View.OnClickListener, View.OnFocusChangeListener,
    AdsPlayerVast.OnPlayerEventChangeListener {
    // region Private Variables
    private lateinit var binding: ActivityPlayerBinding
    private var playerView: PlayerView? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var trackParameters: DefaultTrackSelector.Parameters? = null
    private var mediaSource: MediaSource? = null
    private var trackDialog: TrackSelectionDialog? = null
    private var seasonAdapter: SeasonAdapter? = null
    private var currentCategory = ""
    private var currentEpisodeId = ""

    var adProgressMax: Int = 10
    private var contentTitle: String = ""
    private var vlcPlayer: VLCPlayer? = null
    private var streamId = ""
    private var seriesId = ""
    private var savedPosition = ""


//endregion

    // region Public Variables
    var history: HistoryModel? = null
    var currentEpisode: Episodes? = null
    var touchController: TouchController? = null
    private var optionsDialog: OptionsDialog? = null
    var isTrackDialogShown = false
    private var adsHelper: Job? = null
    private var adsTimer: Job? = null
    private var adAd = false
    private var isAdShown = false
    var exoPlayer: ExoPlayer? = null
    private var aspectLabel: String = ""
    private lateinit var streamType: PSStreamType
    private var lastPositionMs: Long = -1L
    lateinit var aspectRatio: Rational

    // endregion

    private var retryCount: Int = 0
    private val focusDelayMs = 1000


    // region Setting Play Pause Time

    private fun updatePosition(id: String, positionMs: Long, isSeries: Boolean) {
        // Zero or negative positions are ignored, so the last valid resume point and its saved
        // string stay as they were.
        if (positionMs > 0L) {
            lastPositionMs = positionMs
            savedPosition = positionMs.toString()
        }
    }


    private fun updatePlayDuration(threshold: String, dur: Long, isSeries: Boolean) {
        // Returning here skips the counter below, so an item reported with no valid duration is
        // never counted.
        if (dur <= 0) return // ignore invalid

        // the play counter is raised once for each newly played item
        if (aspectLabel.isNotEmpty()) {
            if (!aspectLabel.equals(threshold, ignoreCase = true)) {
                aspectLabel = threshold;
                // The stored count defaults to -1, so the first counted item stores 0, and each
                // later new item adds 1.
                AppPreferences.setInt(PrefKey.KEY_VAST_VOD_PLAY_DURATION,
                    AppPreferences.getInt(PrefKey.KEY_VAST_VOD_PLAY_DURATION, -1) + 1) // only on NEW item

            }
        } else {
            aspectLabel = threshold;
            AppPreferences.setInt(PrefKey.KEY_VAST_VOD_PLAY_DURATION,
                AppPreferences.getInt(PrefKey.KEY_VAST_VOD_PLAY_DURATION, -1) + 1) // only on NEW item

        }

        currentCategory = dur.toString() // time watched

    }
    // endregion


    // region Playback Actions & Controls

    private fun showBufferProgress() {
        // Cancels the pending hide so an older 2 s timer cannot close the bar while a new value is
        // shown. Each call restarts the countdown.
        adsHelper?.cancel()
        binding.clProgress.visibility = View.VISIBLE
        binding.progressLevel.max = 100
        // With max 100, a brightness of 0.457 fills the bar to 45, because toInt truncates.
        binding.progressLevel.progress = (BrightnessUtils.getBrightness(this) * 100).toInt()
        binding.txtProgressLevel.text = (BrightnessUtils.getBrightness(this) / 1f * 100).toInt().toString()
        scheduleProgressBar()
    }
    // endregion

    // region TrackSelection

    private fun showTrackSelection() {
        // Navigation controls are hidden first and focus moves to the holder view before any
        // dialog or toast shows.
        setupNavigationControls()
        when {
            isExoPlayerType() -> {
                // This flag is cleared only in the dismiss callback, so repeated requests cannot
                // stack dialogs while one is open.
                if (!isTrackDialogShown && trackSelector != null && TrackSelectionDialog.hasTrackContent(
                        trackSelector
                    )
                ) {
                    isTrackDialogShown = true
                    trackDialog = TrackSelectionDialog.createForSelector(trackSelector) {
                        isTrackDialogShown = false
                    }
                    trackDialog?.show(this.supportFragmentManager, null)
                }
            }

            isVlcPlayer() -> {
                val tracks = vlcPlayer?.getTrackInfo(this.supportFragmentManager)
                // Both null and an empty list from the VLC player lead to the "no tracks" toast.
                if (!tracks.isNullOrEmpty()) {
                    showTrackSelector(tracks, this.supportFragmentManager)
                } else {
                    Toast.makeText(
                        this,
                        this.resources.getString(R.string.no_tracks_available),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            isPurplePlayerType() -> {
                Toast.makeText(
                    this,
                    this.resources.getString(R.string.no_tracks_available),
                    Toast.LENGTH_SHORT
                ).show()
            }

            else -> {
                Toast.makeText(
                    this,
                    this.resources.getString(R.string.track_selection_unavailable),
                    Toast.LENGTH_SHORT
                ).show()
            }

        }
    }

    // endregion

    // region Media Info

    private fun bindMediaInfo() {
        // A TextView marquee only scrolls while the view is selected. This applies to both title
        // lines.
        binding.txtMediaTitle.isSelected = true

        binding.txtMediaSeasonEpisodeTitle.isSelected = true

        // streamType is lateinit, so it must be assigned before this runs or access throws.
        binding.txtStreamType.text = streamType.name
        if (streamType == PSStreamType.SERIES) {
            binding.txtMediaSeasonEpisodeTitle.isVisible = true
            currentEpisode?.let { episode ->
                binding.txtMediaTitle.text = episode.seriesName.toSafeText()
                // Locale.ENGLISH keeps the digits ASCII. For example, season "2", episode 5 and
                // title "Pilot" give "S2 E5: Pilot". A blank title falls back to the series name.
                binding.txtMediaSeasonEpisodeTitle.text = String.format(
                    Locale.ENGLISH,
                    "S%s E%s: %s",
                    episode.season,
                    episode.episode_num,
                    episode.episodeNameTitle.toSafeText().trim().ifEmpty { episode.seriesName.toSafeText() })
                binding.txtMediaDesc.text = episode.plot
                binding.txtSeriesName.text = episode.seriesName.toSafeText()
                binding.txtSeasonEpisode.text = String.format(
                    Locale.ENGLISH,
                    "S%s E%s",
                    episode.season,
                    episode.episode_num
                )
                binding.txtEpisodeName.text =
                    String.format(
                        Locale.ENGLISH,
                        "%s",
                        episode.episodeNameTitle.toSafeText().trim().ifEmpty { episode.seriesName.toSafeText() })
            }
        } else {
            binding.txtMediaSeasonEpisodeTitle.isVisible = false
            binding.txtMediaTitle.text = this.contentTitle
            // Catch-up shows use their own description. Any other model uses the media plot, or
            // empty text when there is none.
            binding.txtMediaDesc.text = when (val live = this.viewModel.selectedModel) {
                is CatchupShowModel -> {
                    live.description
                }

                else -> {
                    this.viewModel.mediaInfo?.plot ?: ""
                }
            }
        }
    }
    // endregion

    private fun shrinkDescription() {
        binding.txtMediaDesc.animateMaxLines(10)
    }

    // region Season

    private fun setSeasonAdapter() {
        // The adapter is built only once. Later calls just return focus to the season grid.
        if (seasonAdapter == null) {
            val model = viewModel.mediaInfo
            if (model != null && model.seriesInfoModel != null && model.seriesInfoModel!!.seasonList != null) {
                val controller = AnimationUtils.loadLayoutAnimation(this, R.anim.grid_layout_animation)
                binding.vgvSeasons.layoutAnimation = controller
                // position of the season of the current episode, -1 if it is not in the list
                val seasonIndex = model.seriesInfoModel?.seasonList?.indexOfFirst {
                    it.season_number == currentEpisode?.season
                } ?: 0
                binding.vgvSeasons.setSelectedPosition(seasonIndex) { }
                seasonAdapter = SeasonAdapter(
                    this,
                    true,
                    viewModel.isTvMode,
                    model.seriesInfoModel!!.seasonList!!,
                    -1
                ) { position, seasons ->
                    updateSeasonTitle(seasons.name ?: "")
                    viewModel.mediaInfo?.seriesInfoModel?.let { seriesInfo ->
                        val episodes = ArrayList<Episodes>()
                        seriesInfo.episodesList?.map { episode ->
                            if (seasons.season_number.equals(episode.season, ignoreCase = false)) episodes.add(episode)
                        }
                        setEpisodesAdapter(episodes)
                    }
                    "onSeasonFocus index=$position    Seasons=$seasons"
                    // The selection is posted so it is applied after the grid finishes its current
                    // layout pass.
                    binding.vgvSeasons.post { seasonAdapter?.setSelectedSeason(position) }
                }
                binding.vgvSeasons.configureGrid(1)
                binding.vgvSeasons.adapter = seasonAdapter
                if (viewModel.isTvMode) {
                    // The 200 ms delay gives the grid time to create its children. For index -1,
                    // getChildAt returns null and nothing gets focus.
                    binding.vgvSeasons.postDelayed({
                        binding.vgvSeasons.getChildAt(seasonIndex)?.requestFocus()
                    }, 200L)
                }
            }
        } else {
            binding.vgvSeasons.requestFocus()
        }
    }

    // endregion

    // region Controls

    private fun setupEpisodeControls() {
        // After the collapse, focus moves to the holder view so D-pad focus does not stay on a
        // hidden view.
        binding.clEpisode.collapseAnimated {
            binding.viewFocusHolder.requestFocus()
            binding.clPlayerControls.requestLayout()
        }
    }

    private fun setupNavigationControls() {
        binding.clNavigationControlExo.hideAnimated {
            binding.viewFocusHolder.requestFocus()
            binding.clPlayerControls.requestLayout()
        }

    }
    // endregion


    // region Auto Hide
    private fun scheduleHideOverlay(delayMs: Long) {
        // Nothing is scheduled when the overlay is already hidden.
        if (binding.clOverlay.visibility != View.VISIBLE) return
        // lifecycleScope cancels this job when the activity is destroyed, so binding is not
        // touched afterwards.
        adsTimer = lifecycleScope.launch {
            delay(delayMs)
            withContext(Dispatchers.Main) {
                binding.clOverlay.isVisible = false
                setupEpisodeControls()
            }
        }
    }

    private fun scheduleProgressBar(delayMs: Long = 2000L) {
        // The bar is only auto-hidden when it is showing. The default hides it 2 s after the last
        // update.
        if (binding.clProgress.visibility != View.VISIBLE) return
        adsHelper = lifecycleScope.launch {
            delay(delayMs)
            binding.clProgress.isVisible = false
        }
    }

    // endregion
}
