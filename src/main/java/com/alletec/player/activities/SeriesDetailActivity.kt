/*
 * Shows one series: an info line, backdrop, title logo or name, a row of seasons, and the episodes
 * of the chosen season, where tapping an episode starts playback. All data come from the shared
 * view model. When the view model lacks the selected model or media info, bindMediaDetails
 * rebuilds both from JSON intent extras and sets shouldFinish, which onResume checks after
 * rebinding. Choosing a season filters the series' full episode list and builds a fresh
 * EpisodeAdapter. In TV mode the selection lives in selectedSeasonIndex and reaches the grid
 * through posted notifyItemChanged calls whose numeric payloads SeasonAdapter reads.
 */
package com.alletec.player.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import com.bumptech.glide.Glide
import com.example.purpleiptv.R.anim as Anims
import com.example.purpleiptv.R.drawable as Images
import com.example.purpleiptv.R.string as Strings
import com.google.gson.Gson
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.Episodes
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel
import com.dorvobex.purplesdk.sdkmodels.Seasons
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import io.nn.neun.BaseActivity
import io.nn.neun.EpisodeAdapter
import io.nn.neun.GridHelper
import io.nn.neun.PlayerLauncher
import io.nn.neun.SeasonAdapter
import io.nn.neun.SeriesDetailBinding
import io.nn.neun.TextHelper

class SeriesDetailActivity : BaseActivity() {

    private lateinit var binding: SeriesDetailBinding

    private var seasonAdapter: SeasonAdapter? = null
    private var episodeAdapter: EpisodeAdapter? = null

    /**
     * -1 means no season is selected yet; onSeasonSelected updates it, and TV-mode setup sets it
     * to 0 once the season adapter has items.
     */
    private var selectedSeasonIndex = -1

    /** Series being shown; null until read from the view model. */
    private var seriesModel: SeriesModel? = null

    /**
     * Holds the filtered episodes of the current season and is replaced on each season selection.
     */
    private var episodes         = arrayListOf<Episodes>()
    /**
     * Last non-null season list seen, kept so onActivityResult can turn a season name into an
     * index.
     */
    private var seasons : ArrayList<Seasons>? = null

    private var baseModelJson    : String? = null
    private var mediaInfoJson    : String? = null
    private var pendingPosition  = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SeriesDetailBinding.inflate(layoutInflater)
        setRootView(binding.root)
        // In TV mode the info line is hidden, though bindMediaDetails still fills its text.
        if (viewModel().isTvMode) binding.txtInfo.visibility = View.GONE
        bindMediaDetails()
        setBackClickListener()
    }

    override fun onResume() {
        super.onResume()
        // Runs on the first resume as well as later ones, so the header and a brand-new
        // SeasonAdapter are rebuilt each time before shouldFinish is checked.
        bindMediaDetails()
        if (viewModel().shouldFinish) finish()
    }

    /**
     * Fills the header, artwork and season list from the view model, restoring
     * the models from the intent extras when the view model has none.
     */
    private fun bindMediaDetails() {
        // Only a SeriesModel is taken; any other selected model leaves seriesModel at its previous
        // value.
        if (viewModel().selectedModel is SeriesModel)
            seriesModel = viewModel().selectedModel as SeriesModel

        binding.btnBack.visibility =
            if (viewModel().isTvMode) View.VISIBLE else View.INVISIBLE
        binding.txtTitleShowDetails.isSelected = true

        // If either model is missing, both are overwritten from the extras, even one that was
        // present.
        if (viewModel().selectedModel == null || viewModel().mediaInfo == null) {
            val bundle = intent.extras
            if (bundle != null) {
                baseModelJson = bundle.getString("BASE_MODEL")
                mediaInfoJson = bundle.getString("TAG_MEDIA_INFO_MODEL")
                // A missing extra becomes the text "null" through toString, which Gson parses to a
                // null model.
                val model     = Gson().fromJson(baseModelJson.toString(), SeriesModel::class.java)
                val mediaInfo = Gson().fromJson(mediaInfoJson.toString(), MediaInfoModel::class.java)
                viewModel().selectedModel = model
                viewModel().mediaInfo     = mediaInfo
                viewModel().shouldFinish  = true
            }
        }

        // Without media info nothing below runs, so the info line, artwork and seasons stay unset.
        val mediaInfo = viewModel().mediaInfo ?: return

        var seasonCountStr = ""
        mediaInfo.seriesInfoModel?.seasonList?.let {
            // An empty but present season list still yields a non-blank count such as "0 " plus
            // the seasons string, so it is shown; only a null list leaves this empty.
            seasonCountStr = String.format("%d %s", it.size, resources.getString(Strings.seasons))
        }
        // Each non-blank part is followed by the separator, so the rating always ends the line;
        // with all parts present it reads as date, genre, season count, then the star and rating.
        var txtInfoStr = ""
        if (!TextHelper.isBlank(mediaInfo.release_date))
            txtInfoStr += TextHelper.text(mediaInfo.release_date) + "  •  "
        if (!TextHelper.isBlank(mediaInfo.genre))
            txtInfoStr += TextHelper.text(mediaInfo.genre) + "  •  "
        if (!TextHelper.isBlank(seasonCountStr))
            txtInfoStr += TextHelper.text(seasonCountStr) + "  •  "
        txtInfoStr += " ⭐ " + TextHelper.rating(mediaInfo.rating)
        binding.txtInfo.text = txtInfoStr

        val series = seriesModel
        if (series != null) {
            // The TMDB backdrop is tried first with the cover, or the placeholder, passed as the
            // fallback; without a backdrop the cover, or the placeholder, is loaded instead.
            if (!TextHelper.isBlank(series.tmdb_backdrop)) {
                imageLoader().load(binding.imgBackdrop, series.tmdb_backdrop ?: "", series.cover ?: Images.placeholder)
            } else {
                imageLoader().load(binding.imgBackdrop, series.cover ?: Images.placeholder, Images.placeholder)
            }

            if (!TextHelper.isBlank(series.tmdb_logo)) {
                // The name text is shown only if the logo fails; on success the text is hidden and
                // the logo shown. Returning false in both callbacks lets Glide carry on with its
                // normal handling of the target.
                Glide.with(binding.imgTitleLogo)
                    .load(series.tmdb_logo)
                    .listener(object : com.bumptech.glide.request.RequestListener<android.graphics.drawable.Drawable> {
                        override fun onLoadFailed(
                            e: com.bumptech.glide.load.engine.GlideException?,
                            model: Any?,
                            target: com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            binding.txtTitleShowDetails.text = TextHelper.text(series.name)
                            return false
                        }

                        override fun onResourceReady(
                            resource: android.graphics.drawable.Drawable,
                            model: Any,
                            target: com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable>,
                            dataSource: com.bumptech.glide.load.DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            binding.txtTitleShowDetails.visibility = View.GONE
                            binding.imgTitleLogo.visibility = View.VISIBLE
                            return false
                        }
                    })
                    .into(binding.imgTitleLogo)
            } else {
                binding.txtTitleShowDetails.text = TextHelper.text(series.name)
            }
        }

        // Kept only when non-null, so an older list survives a null one while the adapter below
        // gets an empty list.
        mediaInfo.seriesInfoModel?.seasonList?.let { seasons = it }
        setSeasonAdapter(mediaInfo.seriesInfoModel?.seasonList ?: arrayListOf())
    }

    private fun setSeasonAdapter(seasonsList: ArrayList<Seasons>) {

        // Restores the previous season position on the grid before the adapter is replaced; the
        // callback moves focus to that item's view.
        if (selectedSeasonIndex != -1) {
            binding.hgvSeasons.setSelectedPosition(selectedSeasonIndex) { holder ->
                holder?.itemView?.requestFocus()
            }
        }

        // The adapter always starts with no selected index; selection is applied later through the
        // grid and the posted calls below.
        seasonAdapter = SeasonAdapter(
            activity        = this,
            isLastItemFocused = false,
            isTvMode        = viewModel().isTvMode,
            seasonsList     = seasonsList,
            selectedIndex   = -1,
            onSeasonSelected = { position, season ->

                if (viewModel().isTvMode) {
                    // TV mode goes through onSeasonSelected to refresh old and new items; touch
                    // mode just asks the adapter to select the item after the current frame.
                    onSeasonSelected(position)
                } else {
                    binding.hgvSeasons.post {
                        seasonAdapter?.selectItem(position)
                    }
                }

                val mediaInfo = viewModel().mediaInfo
                if (mediaInfo != null) {
                    // Every selection rebuilds the episode list from the whole series list. For
                    // example, choosing a season whose season_number equals the season field of 8
                    // episodes gives an 8-item adapter.
                    mediaInfo.seriesInfoModel?.let { seriesInfo ->
                        val seasonEpisodes = arrayListOf<Episodes>()
                        seriesInfo.episodesList?.forEach { episode ->
                            // Keep only the episodes of the chosen season.
                            if (season.season_number.equals(episode.season))
                                seasonEpisodes.add(episode)
                        }
                        episodes = seasonEpisodes
                        setEpisodeAdapter(seasonEpisodes)
                    }
                }
            }
        )

        binding.hgvSeasons.adapter = seasonAdapter

        GridHelper.setup(binding.hgvSeasons)

        // Posted so it runs after the adapter is attached. With any items the first season becomes
        // selected; with none, selectedSeasonIndex keeps its earlier value.
        if (viewModel().isTvMode) {
            binding.hgvSeasons.post {
                val adapter = seasonAdapter
                if (adapter != null && adapter.itemCount > 0) {
                    selectedSeasonIndex = 0
                }
                binding.hgvSeasons.setSelectedPosition(selectedSeasonIndex)
                seasonAdapter?.notifyItemChanged(0, 300)
            }
        }
    }

    /** Moves the season selection to [position], refreshing the previously selected item. */
    private fun onSeasonSelected(position: Int) {
        // The old item is refreshed only when the adapter already has a selection that differs
        // from the new one. For example, going from 1 to 3 posts item 1 with payload 100, then
        // item 3 with payload 200, and sets the index to 3.
        val shouldRefreshPrevious = seasonAdapter?.selectedPosition() != -1
        if (shouldRefreshPrevious &&
            seasonAdapter?.selectedPosition() != position) {
            binding.hgvSeasons.post {
                seasonAdapter?.notifyItemChanged(selectedSeasonIndex, 100)
            }
        }
        // Posted after the refresh above so the old item is redrawn before selectedSeasonIndex
        // moves to the new position.
        binding.hgvSeasons.post {
            seasonAdapter?.notifyItemChanged(position, 200)
            selectedSeasonIndex = position
            seasonAdapter?.setSelectedPosition(position)
            binding.hgvSeasons.setSelectedPosition(selectedSeasonIndex)
        }
    }

    private fun setEpisodeAdapter(episodesList: ArrayList<Episodes>) {
        val animation: LayoutAnimationController =
            AnimationUtils.loadLayoutAnimation(this, Anims.episode_layout_animation)
        // A fresh layout animation is set before each new adapter, so every season change animates
        // the list in.
        binding.hgvEpisodes.layoutAnimation = animation
        // startIndex is the episode's index in the full series list, not in the season list, so
        // the first episode of season 2 after ten season-1 episodes gives 10. isLastItem is true
        // only for the final episode of the whole series.
        episodeAdapter = EpisodeAdapter(
            isTvMode = viewModel().isTvMode,
            episodesList = episodesList,
            onEpisodeClick = { episode, position ->
                val mediaInfo = viewModel().mediaInfo
                val startIndex = mediaInfo?.seriesInfoModel?.episodesList?.indexOf(episode) ?: 0

                // Create the video url
                val url = if (viewModel().useDirectLinks) {
                    // Direct mode plays the first playing link, or an empty URL when the episode
                    // has none.
                    episode.playingLinkList?.takeIf { it.isNotEmpty() }?.get(0)?.link ?: ""
                } else {
                    // Otherwise the SDK builds the URL from the episode id and container
                    // extension, with an empty URL when it returns null.
                    PurpleSDK.getSeriesEpisodeUrl(episode.id, episode.container_extension) ?: ""
                }

                // Check if it's the last episode
                val lastEpisode = viewModel().mediaInfo?.seriesInfoModel?.episodesList?.last() == episode

                PlayerLauncher.launch(
                    context       = this,
                    selectedModel = viewModel().selectedModel,
                    mediaInfo     = viewModel().mediaInfo,
                    videoUrl      = url,
                    streamType    = PSStreamType.SERIES,
                    startIndex    = startIndex ?: 0,
                    isLastItem    = lastEpisode
                )
            }
        )
        binding.hgvEpisodes.adapter = episodeAdapter
        GridHelper.setup(binding.hgvEpisodes)
    }

    private fun setBackClickListener() {
        // The button is only visible in TV mode; elsewhere it is INVISIBLE but still keeps its
        // click listener.
        binding.btnBack.setOnClickListener { finish() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val selectedSeason  = data?.extras?.getString("selectedSeason") ?: ""
            val selectedEpisode = data?.extras?.getString("selectedEpisode")
            if (selectedSeason.isNotEmpty()) {
                // The returned season is matched by name against the last stored season list, and
                // the match gives the index to select.
                val seasonIndex = seasons?.indexOfFirst { it.name == selectedSeason }
                binding.hgvSeasons.post {
                    // A null index, when no season list was ever stored, ends the posted block
                    // without changing anything.
                    seasonIndex ?: return@post
                    // The adapter's current selection is refreshed with payload 100 and the
                    // returned season with payload 400, then the grid moves to it.
                    seasonAdapter?.let { adapter ->
                        adapter.notifyItemChanged(adapter.selectedPosition(), 100)
                    }
                    seasonAdapter?.notifyItemChanged(seasonIndex, 400)
                    binding.hgvSeasons.setSelectedPosition(seasonIndex)
                }
            }
        }
    }
}
