package com.alletec.player.activities

import android.view.View
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView
import com.gms.ads.vsdk.AdsPlayerVast
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import io.nn.neun.AdRequest
import io.nn.neun.BaseActivity
import io.nn.neun.CategoryAdapter
import io.nn.neun.ChannelAdapter
import io.nn.neun.ChannelGroupAdapter
import io.nn.neun.PlayerDialog
import io.reactivex.rxjava3.disposables.Disposable
import io.nn.neun.TimeUtils
import io.nn.neun.toDisplayText

class ChannelDetailActivity : BaseActivity(), View.OnClickListener, View.OnFocusChangeListener,
    PlayerView.ControllerVisibilityListener,
    AdsPlayerVast.OnPlayerEventChangeListener {

    private val streamType: PSStreamType
    private var channelIndex = 0

    private var channelPageIndex = 0
    private var searchQuery: String = ""
    private var channelAdapter2: ChannelAdapter? = null

    private var adRequest: AdRequest? = null
    private var adsDisposable: Disposable? = null

    private var adsPlayer2: AdsPlayerVast? = null
    private var dialog: PlayerDialog? = null
    private var selectedChannel2: LiveChannelModel? = null
    private var selectedIndex2: Int = -1
    private var epgTitle: String

    private var epgEndTime: Long = 0
    private var previousChannel: LiveChannelModel? = null
    private var loadingHelper: Disposable? = null
    private var isLoading = false
    private var currentPage = 1
    private var focusPosition = 0

    private var adProgress = 0
    private var adapter: ChannelGroupAdapter? = null

    private var currentPosition = 0
    private var isFullscreen = false
    private var currentUrl: String? = null
    private var playingChannel: LiveChannelModel? = null
    private var mediaSource: MediaSource? = null
    private var categoryAdapter: CategoryAdapter? = null
    private var purpleVideoView: PurpleVideoView? = null
    private var exoPlayer: ExoPlayer? = null
    private var playerView: PlayerView? = null
    private var trackSelector: DefaultTrackSelector? = null

    /**
     * This is held in the companion object, so it is shared by every instance and is overwritten
     * on each EPG emission.
     */
    companion object {
        var currentEpgModel: EPGModelDescription? = null
    }

    @Suppress("UNCHECKED_CAST")
    fun setupObservers() {
        // The schedule and description groups are shown only while the player is hidden.
        viewModel.playerVisibility().observe(this) { isVisible ->
            binding.groupSchedule.visibility = if (!isVisible) View.VISIBLE else View.GONE
            binding.groupEpgDescription.visibility = if (isVisible) View.GONE else View.VISIBLE
            if (!isVisible) {
                setSearchMode(2)
            }
        }

        viewModel.selectedChannelData().observe(this) { channelModel ->
            selectedChannel = channelModel
            viewModel.loadCategories()
        }

        viewModel.historyData().observe(this) { historyModel ->
            if (historyModel != null) {
                this.historyModel = historyModel
                // Both ids are forced non-null, so a history entry missing either one throws here.
                viewModel.loadCategoriesForStream(historyModel.stream_id!!, historyModel.categoryId!!)
            } else {
                viewModel.loadCategories()
            }
        }

        viewModel.categories().observe(this) { baseModels ->
            if (!baseModels.isNullOrEmpty()) {
                // Copied into a new ArrayList, so the list held here is separate from the one
                // emitted.
                channelList = ArrayList(baseModels)

                // The total is counted asynchronously and sent with postValue, so it reaches the
                // totalChannelCount observer below on the main thread.
                PurpleSDK.db.liveTv().getTotalLiveTvCount { totalCount ->
                    viewModel.totalChannelCount().postValue(totalCount)
                }
            } else {
                showNoDataView(true)
                hideSearch()
            }
        }

        viewModel.totalChannelCount().observe(this) { totalCount ->
            if (searchQuery.isNotEmpty()) {
                if (totalCount != null) {
                    if (totalCount <= 0) {
                        showNoDataView(true)
                        channelPageIndex = 0
                        setChannelItems(ArrayList())
                    } else {
                        showNoDataView(false)
                        // Channels are paged 50 at a time, so a total of 101 gives ceil(2.02) = 3
                        // pages. A search with no matches resets the page count to 0 and shows an
                        // empty list.
                        channelPageIndex = Math.ceil(totalCount / 50.0).toInt()
                        viewModel.searchChannels(playbackState, channelTitle, searchQuery)
                    }
                }
            } else if (totalCount != null && totalCount > 0) {
                showNoDataView(false)
                // Same paging as the search branch: 50 channels make 1 page and 51 make 2.
                channelPageIndex = Math.ceil(totalCount / 50.0).toInt()
                viewModel.loadChannels(playbackState, channelTitle)
            } else {
                showNoDataView(true)
                channelPageIndex = 0
                setChannelItems(ArrayList())
            }
        }

        // Outside search, an empty or null result leaves the current channel list as it is.
        viewModel.channels().observe(this) { channelSearchModels ->
            if (searchQuery.isNotEmpty()) {
                binding.vgvChannelSearch.visibility = View.VISIBLE
                binding.txtNoDataForSearch.visibility =
                    if (channelSearchModels.isNullOrEmpty()) View.VISIBLE else View.GONE

                showSearchResults(channelSearchModels as ArrayList<LiveChannelModel>)
                binding.vgvChannelList.requestFocus()
            } else if (!channelSearchModels.isNullOrEmpty()) {
                hideSearch()

                updateChannelList(channelSearchModels)
            }
        }

        viewModel.epgData().observe(this) { epgDescriptionModels ->
            viewModel.epgLoading().setValue(false)
            hideSearch()

            // Both are cleared before the new data is read, so an empty list or one with only
            // ended programmes never keeps the previous channel's EPG.
            epgList = null
            currentEpgModel = null

            if (!epgDescriptionModels.isNullOrEmpty()) {

                binding.clEpgInfo.visibility = View.VISIBLE

                // Entries are sorted by start time, so the loop below stops at the earliest
                // programme that has not ended yet. Programmes that have already ended are passed
                // over.
                val sortedList = epgDescriptionModels.sortedBy { it.start_time }
                epgList = sortedList

                val currentTime = System.currentTimeMillis()

                // Finding Current running description if any
                var isCurrentRunning = false
                for ((index, epgDescription) in sortedList.withIndex()) {
                    if (epgDescription.end_time > currentTime) {

                        isCurrentRunning = true

                        val startTimeMillis = epgDescription.start_time
                        val endTimeMillis = epgDescription.end_time

                        currentEpgModel = epgDescription

                        updateFocusAt(index)

                        binding.txtProgramTitle.text = epgDescription.programme_title.toDisplayText()
                        binding.txtStartTime.text = TimeUtils.formatTime(startTimeMillis, true)
                        binding.txtEndTime.text = TimeUtils.formatTime(endTimeMillis, true)
                        binding.txtProgramDesc.text = epgDescription.programme_desc.toDisplayText()

                        // Calculating remaining time
                        val diff = endTimeMillis - currentTime
                        val remainingTime = String.format("~ %s", TimeUtils.formatDuration(diff))

                        // Setting values for progress time
                        binding.txtRemainingTime.text = remainingTime.toDisplayText()

                        seekToTime(diff)

                        // Setting progress bar progress values
                        val duration = endTimeMillis - startTimeMillis
                        val timePassed = currentTime - startTimeMillis
                        // Values are in milliseconds. For 10:00–11:00 viewed at 10:15, max is
                        // 3,600,000 and progress is 900,000, leaving about 45 minutes.
                        binding.progressProgram.max = duration.toInt()
                        binding.progressProgram.progress = timePassed.toInt()

                        if (baseModel != null && baseModel is LiveChannelModel) {
                            binding.txtChannelName.text = (baseModel as LiveChannelModel).name.toDisplayText()
                        }
                        binding.txtFullProgramTitle.text = epgDescription.programme_title.toDisplayText()
                        binding.txtFullRemainingTime.text = remainingTime.toDisplayText()
                        binding.txtFullProgramDesc.text = epgDescription.programme_desc.toDisplayText()
                        binding.progressFullProgram.max = duration.toInt()
                        binding.progressFullProgram.progress = timePassed.toInt()

                        // Only the first programme still to end fills the views.
                        break
                    }
                    // else skip for passed description
                }

                // If every programme has ended, only the schedule is hidden, and clEpgInfo stays
                // visible.
                if (!isCurrentRunning) {
                    binding.groupSchedule.visibility = View.GONE
                }
            } else {
                binding.clEpgInfo.visibility = View.GONE
                binding.groupSchedule.visibility = View.GONE
            }

            pendingScrollPosition = 1
        }
    }

}
