package com.alletec.player.activities

import android.os.Handler
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.media3.ui.PlayerView
import com.example.purpleiptv.R
import com.gms.ads.vsdk.AdsPlayerVast
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import io.nn.neun.ActivityChannelDetailBinding
import io.nn.neun.AnimUtils
import io.nn.neun.BaseActivity
import io.nn.neun.ChannelListAdapter
import io.nn.neun.ViewUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChannelDetailActivity : BaseActivity(), View.OnClickListener, View.OnFocusChangeListener, PlayerView.ControllerVisibilityListener,
    AdsPlayerVast.OnPlayerEventChangeListener {

    private var channelListVisible2: Boolean = false
    private var isControllerVisible: Boolean = false
    private var isBuffering: Boolean = false
    private var isFavoritesOnly: Boolean = false
    private lateinit var binding: ActivityChannelDetailBinding
    private var adapter: ChannelListAdapter? = null
    private var epgFetchJob: Job? = null

    private var categoryName: String = ""
    private var searchQuery: String = ""

    private lateinit var epgHandler: Handler
    private lateinit var hideControllerRunnable: Runnable

    private lateinit var hideChannelListRunnable: Runnable

    companion object {
        /**
         * Kept in the companion object, so one value is shared by every instance of this activity
         * and outlives any single instance until it is set again, including to null.
         */
        private var epgDescription: EPGModelDescription? = null
        fun getEpgDescription(): EPGModelDescription? {
            return epgDescription
        }

        fun setEpgDescription(epgDescription: EPGModelDescription?) {
            this.epgDescription = epgDescription
        }
    }

    /**
     * Every click is routed to this activity's onClick. Only the listed views also report focus
     * changes; btnClose, fullscreenButton, containerPlayer and btnRetry get click handling alone.
     */
    fun setupClickListeners() {
        binding.run {
            // Selected state lets the title scroll as a marquee
            includeController.titleView.isSelected = true
            includeController.titleView.setOnClickListener(this@ChannelDetailActivity)
            containerPlayer.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnPlayPause.setOnClickListener(this@ChannelDetailActivity)

            includeController.btnPrevious.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnNext.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnRewind.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnForward.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnAudio.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnSubtitle.setOnClickListener(this@ChannelDetailActivity)

            includeController.btnAspectRatio.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnFavorite.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnEpg.setOnClickListener(this@ChannelDetailActivity)
            includeController.btnClose.setOnClickListener(this@ChannelDetailActivity)

            btnSearch.setOnClickListener(this@ChannelDetailActivity)
            closeSearchButton.setOnClickListener(this@ChannelDetailActivity)
            executeSearchButton.setOnClickListener(this@ChannelDetailActivity)
            fullscreenButton.setOnClickListener(this@ChannelDetailActivity)
            includeError.btnRetry.setOnClickListener(this@ChannelDetailActivity)

            includeController.btnPlayPause.onFocusChangeListener = this@ChannelDetailActivity
            includeController.btnPrevious.onFocusChangeListener = this@ChannelDetailActivity
            includeController.btnNext.onFocusChangeListener = this@ChannelDetailActivity
            includeController.btnRewind.onFocusChangeListener = this@ChannelDetailActivity
            includeController.btnForward.onFocusChangeListener = this@ChannelDetailActivity
            includeController.btnAudio.onFocusChangeListener = this@ChannelDetailActivity
            includeController.btnSubtitle.onFocusChangeListener = this@ChannelDetailActivity
            includeController.btnAspectRatio.onFocusChangeListener = this@ChannelDetailActivity
            includeController.btnFavorite.onFocusChangeListener = this@ChannelDetailActivity
            includeController.btnEpg.onFocusChangeListener = this@ChannelDetailActivity
            includeController.titleView.onFocusChangeListener = this@ChannelDetailActivity
            btnSearch.onFocusChangeListener = this@ChannelDetailActivity
            closeSearchButton.onFocusChangeListener = this@ChannelDetailActivity
            executeSearchButton.onFocusChangeListener = this@ChannelDetailActivity
        }

    }


    fun refreshEpgDelayed(delayMs: Long) {
        // Returns without scheduling anything while the EPG panel is not visible, and epgFetchJob
        // keeps its previous value.
        if (binding.channelEpgLayout.visibility != View.VISIBLE) return
        // The job runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        epgFetchJob = lifecycleScope.launch {
            delay(delayMs)
        }

    }


    fun layoutSearchBar() {
        binding.run {
            leftArrowLayout.visibility = View.GONE
            ViewUtils.setMarginTop(btnSearch, 25)
            ViewUtils.setMarginStart(btnSearch, 30)
            ViewUtils.setMarginTop(searchOpenView, 25)
            ViewUtils.setMarginStart(searchOpenView, 70)
            ViewUtils.setMarginEnd(closeSearchButton, 5)
            ViewUtils.setMarginEnd(searchInputText, 0)
            ViewUtils.setMarginStart(searchInputText, 0)
            ViewUtils.setMarginStart(executeSearchButton, 5)
        }
    }


    /**
     * With isSearch true, the search message is set even when show is false. Otherwise the text
     * only changes while the message is shown.
     */
    fun updateEmptyState(show: Boolean, isSearch: Boolean) {
        binding.run {
            txtNoDataforChannelVgv.visibility = if (show) View.VISIBLE else View.GONE
            if (isSearch) {
                txtNoDataforChannelVgv.text = resources.getString(R.string.no_search_result_found)
            } else if (show) {
                // Exact, case-sensitive match on the category name.
                if (categoryName == "Favorites") {
                    txtNoDataforChannelVgv.text = resources.getString(R.string.no_favorite_channels)
                } else {
                    txtNoDataforChannelVgv.text = resources.getString(R.string.no_channels_found)
                }
            }
        }
    }

    fun hideChannelList(): Boolean {
        // Here isBuffering tracks whether the channel list is showing. It is cleared before the
        // slide starts, so a repeated call does not start a second slide-out.
        if (isBuffering) {
            isBuffering = false
            binding.run {
                AnimUtils.slideOutLeft(layoutChannelList) {
                    // Focus goes back to the player once the list has slid out, then the main
                    // layout is measured again.
                    containerPlayer.requestFocus()
                    layoutMain.requestLayout()
                }
            }
        }
        // Returns true whether or not anything was hidden.
        return true
    }

    fun hidePlayerControls(): Boolean {
        // isControllerVisible is cleared only when the slide-out finishes, so a call made while
        // the animation is still running starts the slide again.
        if (isControllerVisible) {
            binding.run {
                AnimUtils.slideOutDown(channelPlayerControllerLayout) {
                    isControllerVisible = false
                    containerPlayer.requestFocus()
                    layoutMain.requestLayout()
                }
            }

        }
        return true
    }

}
