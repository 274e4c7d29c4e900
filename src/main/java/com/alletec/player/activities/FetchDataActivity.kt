/*
 * Downloads a playlist's content one stream type at a time, with a progress row on screen for each
 * type. onCreate prepares the screen, then processIntent reads a FetchDataModel whose flags decide
 * the whole path. startFetchByMediaType fetches the first type straight away. Each later type goes
 * through startRefresh, which asks the user to fetch or skip it in a FetchPromptDialog. A full
 * refresh goes through live TV, TV guide, movies and series in that order, and every success or
 * error either prompts the next type or ends in finishFetch; AdUtils.fetchingStreamType follows
 * the type being fetched.
 */
package com.alletec.player.activities

import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.example.purpleiptv.R
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.entity_models.RefreshDataModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.alletec.player.models.FetchDataModel
import com.alletec.player.utils.AdUtils

import io.nn.neun.AppPreferences
import io.nn.neun.BaseActivity
import io.nn.neun.ConfirmDialog
import io.nn.neun.FetchDataBinding
import io.nn.neun.FetchPromptDialog
import io.nn.neun.FetchViewModel
import io.nn.neun.PrefKey
import io.nn.neun.formatUpdateDate
import io.nn.neun.openDashboard
import io.nn.neun.openMediaScreen
import io.nn.neun.scaleView
import io.nn.neun.setTextSizeSp
import io.nn.neun.showToast

import org.koin.androidx.viewmodel.ext.android.viewModel

import kotlin.system.exitProcess

class FetchDataActivity : BaseActivity() {
    /**
     * Set in onCreate before any other method uses views; every view access here goes through it.
     */
    private lateinit var binding: FetchDataBinding

    // ViewModel
    private val viewModel: FetchViewModel by viewModel()


    // Intent data
    private var fetchDataModel: FetchDataModel = FetchDataModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FetchDataBinding.inflate(layoutInflater)
        val view: View = binding.root
        setRootView(view)
        initBaseLayout()
        appData().setDataFetching(true)
        viewModel.loadRefreshData()
        setHeaderBackVisible(false)
        applyButtonTextSize()
        // hideAllProgress must run before processIntent. It hides all four progress rows, and
        // updateProgressViews then shows only the ones this run needs; the reverse order would
        // hide them again.
        hideAllProgress()
        // Registered before fetching starts so stored last-update dates fill the rows;
        // applyDoneState later overwrites the text of each row that completes.
        observeRefreshData()
        processIntent()
    }

    private fun processIntent() {
        val extras: Bundle? = intent.extras
        // When the intent has no extras at all, no fetch starts and no progress row becomes
        // visible.
        if (extras != null) {
            if (intent.hasExtra("FETCH_DATA_MODEL")) {
                // Both branches read the same key, and a missing or null parcel falls back to a
                // default model, so later code never sees null here.
                fetchDataModel =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra<FetchDataModel>("FETCH_DATA_MODEL")
                        ?: FetchDataModel() else extras.getParcelable<FetchDataModel>("FETCH_DATA_MODEL")
                        ?: FetchDataModel()
            }
            AppPreferences.put(PrefKey.KEY_IS_M3U_LOGIN, false)
            // A null or blank mediaType means a full refresh. For example, an empty model becomes
            // isRefreshAll = true starting from LIVE, which then chains through EPG, movies and
            // series.
            if (fetchDataModel.mediaType.isNullOrBlank()) {
                fetchDataModel.isRefreshAll = true
                fetchDataModel.mediaType = PSStreamType.LIVE.name
            }
            val mediaType = fetchDataModel.mediaType

            // Any string other than the four enum names maps to VOD here, while
            // startFetchByMediaType has no branch for it and starts no fetch.
            AdUtils.fetchingStreamType = when (mediaType) {
                PSStreamType.LIVE.toString() -> PSStreamType.LIVE
                PSStreamType.EPG.toString() -> PSStreamType.EPG
                PSStreamType.VOD.toString() -> PSStreamType.VOD
                PSStreamType.SERIES.toString() -> PSStreamType.SERIES
                else -> PSStreamType.VOD
            }

            // Rows and status text are set before the first request, since the SDK callbacks
            // change the same views.
            updateProgressViews()
            startFetchByMediaType()
        }
    }

    private fun applyButtonTextSize() {
        // Only TV devices get the 16sp size; other devices keep the layout's size.
        if (appData().isTvDevice()) {
            val size = 16
            setTextSizeSp(binding.btnLiveTv, size)
            setTextSizeSp(binding.btnMovie, size)
            setTextSizeSp(binding.btnSeries, size)
        }
    }

    private fun observeRefreshData() {
        val refreshLiveData = viewModel.refreshDataList()
        // A null list is ignored, and stream types other than the four handled ones are skipped.
        refreshLiveData.observe(this, { list ->
            list?.forEach { data ->
                when (data.streamType) {
                    PSStreamType.LIVE -> binding.txtLiveTvUpdate.text = formatUpdateDate(data.updated_at)
                    PSStreamType.EPG -> binding.txtEpgUpdate.text = formatUpdateDate(data.updated_at)
                    PSStreamType.VOD -> binding.txtMovieUpdate.text = formatUpdateDate(data.updated_at)
                    PSStreamType.SERIES -> binding.txtSeriesUpdate.text = formatUpdateDate(data.updated_at)
                    else -> {}
                }
            }
        })
    }

    /**
     * Writes fixed English text, not the last_update_today resource that applyDoneState uses.
     */
    private fun setLastUpdateToday(tv: TextView) {
       tv.setText("Last update: Today")
    }

    /**
     * Prompts for one later type, named by its localized label, and on fetch runs the matching SDK
     * call. isFromError is passed on to the update methods, where true makes applyDoneState show
     * the failed state even after a successful response. Each branch either recurses to the next
     * type or ends in finishFetch.
     */
    private fun startRefresh(type: String, isFromError: Boolean = false) {
        // Stops the spinner left running by the previous step before this type's prompt appears.
        resetProgressViews()

        // Only chains started with isRefreshAll or isRefreshEpg may prompt; otherwise the run ends
        // at once as a failure, so the series row is not marked done.
        if (!fetchDataModel.isRefreshAll && !fetchDataModel.isRefreshEpg) {
            showToast(this, R.string.no_data_found)
            finishFetch(true)
            return
        } else {
            // Types are compared as localized strings, so callers must pass these same resource
            // strings; PSStreamType names would fall through the branches below.
            val epgType = resources.getString(R.string.tv_guide)
            val vodType = resources.getString(R.string.movies)
            val seriesType = resources.getString(R.string.series)
            when (type) {
                epgType -> {
                   highlightView(binding.layoutProgressEpg, 10)
                }
                vodType -> {
                   highlightView(binding.layoutProgressMovie, 10)
                }
                seriesType -> {
                   highlightView(binding.layoutProgressSeries, 11)
                }
            }
            FetchPromptDialog.Builder().setTitle(type).setOnSkip {
                // Skipped: move on to the next type or finish
                if (fetchDataModel.isRefreshEpg) {
                    finishFetch(true)
                } else {
                    when (type) {
                        epgType -> {
                            startRefresh(resources.getString(R.string.movies))
                        }

                        vodType -> {
                            startRefresh(resources.getString(R.string.series))
                        }

                        else -> {
                            finishFetch(true)
                        }
                    }
                }
            }.setOnFetch {
                // Any type that is neither the guide nor movies takes the series branch.
                when (type) {
                    epgType -> {
                        showProgressWithText(resources.getString(R.string.tv_guide), binding.progressEpg, 7)
                        highlightView(binding.layoutProgressEpg, 7)
                        // Set before the request so AdUtils sees the type now being fetched.
                        AdUtils.fetchingStreamType = PSStreamType.EPG
                        PurpleSDK.fetchEpg().onResponse {
                            updateEpgFromFetch(isFromError)
                        }.onError {
                            Toast.makeText(activityContext(), R.string.err_playlist_has_no_content, Toast.LENGTH_SHORT).show()
                            // On error a full refresh still moves on to movies; any other run ends
                            // through finishFetch with its default success flag.
                            if (fetchDataModel.isRefreshAll) startRefresh(resources.getString(R.string.movies)) else finishFetch()
                        }.execute()
                    }

                    vodType -> {
                        showProgressWithText(resources.getString(R.string.movies), binding.progressMovie, 5)
                        highlightView(binding.layoutProgressMovie, 5)
                        AdUtils.fetchingStreamType = PSStreamType.VOD
                        PurpleSDK.fetchVod().onResponse {
                            updateVodFromFetch(isFromError)
                        }.onError {
                            Toast.makeText(activityContext(), R.string.err_playlist_has_no_content, Toast.LENGTH_SHORT).show()
                            if (fetchDataModel.isRefreshAll) startRefresh(resources.getString(R.string.series)) else finishFetch()
                        }.execute()
                    }

                    else -> {
                        showProgressWithText(resources.getString(R.string.series), binding.progressSeries, 6)
                        highlightView(binding.layoutProgressSeries, 6)
                        AdUtils.fetchingStreamType = PSStreamType.SERIES
                        PurpleSDK.fetchSeries().onResponse {
                            updateSeriesFromFetch(isFromError)
                        }.onError {
                            // Series is the last type, so its error always ends the run marked as
                            // failed.
                            showToast(this, R.string.err_playlist_has_no_content)
                            finishFetch(true)
                        }.execute()
                    }
                }
            }.show(this)
        }
    }

    /**
     * Fetches the first type without a prompt. Unlike startRefresh, it compares mediaType with
     * enum names, not localized labels, and a value matching none of them starts nothing.
     */
    private fun startFetchByMediaType() {
        val mediaType = fetchDataModel.mediaType
        val liveType = PSStreamType.LIVE.toString()
        val epgType = PSStreamType.EPG.toString()
        val vodType = PSStreamType.VOD.toString()
        val seriesType = PSStreamType.SERIES.toString()

        when (mediaType) {
            liveType -> {
                PurpleSDK.fetchLiveTv().onResponse {
                    applyDoneState(binding.imgLiveTvDone, binding.imgLiveTv, binding.btnLiveTv, binding.txtLiveTvUpdate, false)
                    // After live TV the guide prompt follows both in a full refresh and in a run
                    // that also asked for the guide.
                    if (fetchDataModel.isRefreshAll || fetchDataModel.isRefreshEpg) {
                        startRefresh(resources.getString(R.string.tv_guide))
                    } else {
                        finishFetch()
                    }
                }.onError {
                    Toast.makeText(activityContext(), R.string.err_playlist_has_no_content, Toast.LENGTH_SHORT).show()
                    // A failed live fetch continues only in a full refresh; a run with only
                    // isRefreshEpg ends here without offering the guide.
                    if (fetchDataModel.isRefreshAll) startRefresh(resources.getString(R.string.tv_guide)) else finishFetch()
                }.execute()
            }
            epgType -> {
                PurpleSDK.fetchEpg().onResponse {
                    applyDoneState(binding.imgEpgDone, binding.imgEpg, binding.btnEpg, binding.txtEpgUpdate, false)
                    if (fetchDataModel.isRefreshAll) {
                        startRefresh(resources.getString(R.string.movies))
                    } else {
                        finishFetch()
                    }
                }.onError {
                    Toast.makeText(activityContext(), R.string.err_playlist_has_no_content, Toast.LENGTH_SHORT).show()
                    if (fetchDataModel.isRefreshAll) startRefresh(resources.getString(R.string.movies)) else finishFetch()
                }.execute()
            }

            vodType -> {
                PurpleSDK.fetchVod().onResponse {
                    applyDoneState(binding.imgMovieDone, binding.imgMovie, binding.btnMovie, binding.txtMovieUpdate, false)

                    if (fetchDataModel.isRefreshAll) {
                        startRefresh(resources.getString(R.string.series))
                    } else {
                        finishFetch()
                    }
                }.onError {
                    Toast.makeText(activityContext(), R.string.err_playlist_has_no_content, Toast.LENGTH_SHORT).show()
                    if (fetchDataModel.isRefreshAll) {
                        startRefresh(resources.getString(R.string.series))
                    } else {
                        finishFetch()
                    }
                }.execute()
            }

            seriesType -> {
                PurpleSDK.fetchSeries().onResponse {
                    applyDoneState(binding.imgSeriesDone, binding.imgSeries, binding.btnSeries, binding.txtSeriesUpdate, false)
                    // Series is always the final step, so success ends the run.
                    finishFetch()
                }.onError {
                    Toast.makeText(activityContext(), R.string.err_playlist_has_no_content, Toast.LENGTH_SHORT).show()
                    finishFetch(true)
                }.execute()
            }
        }
    }

    /**
     * Sets the status text and the visible rows before the first request. The status first names
     * live TV for every type, but showProgressWithText in each branch rewrites it with the real
     * label. A full refresh shows all four rows. Otherwise only the starting row shows, plus the
     * guide row when live TV starts an isRefreshEpg run, and an unknown type shows none.
     */
    private fun updateProgressViews() {
        binding.txtFetchStatus.text = if (fetchDataModel.isJumpToDashboard) {
            resources.getString(R.string.loop)
        } else {
            resources.getString(R.string.refreshing_data).replace("%%", resources.getString(R.string.live_tv), false)
        }

        if (fetchDataModel.isRefreshAll) {
            binding.layoutProgressLiveTv.visibility = View.VISIBLE
            binding.layoutProgressEpg.visibility = View.VISIBLE
            binding.layoutProgressMovie.visibility = View.VISIBLE
            binding.layoutProgressSeries.visibility = View.VISIBLE
            showProgressWithText(resources.getString(R.string.live_tv), binding.progressLiveTv, 1)
            highlightView(binding.layoutProgressLiveTv, 1)
        } else {
            when (fetchDataModel.mediaType) {
                PSStreamType.LIVE.toString() -> {
                    showProgressWithText(resources.getString(R.string.live_tv), binding.progressLiveTv, 2)
                    if(fetchDataModel.isRefreshEpg) binding.layoutProgressEpg.visibility = View.VISIBLE
                    highlightView(binding.layoutProgressLiveTv, 2)
                }
                PSStreamType.EPG.toString() -> {
                    showProgressWithText(resources.getString(R.string.tv_guide), binding.progressEpg, 10)
                    highlightView(binding.layoutProgressEpg, 10)
                }
                PSStreamType.VOD.toString() -> {
                    showProgressWithText(resources.getString(R.string.movies), binding.progressMovie, 3)
                    highlightView(binding.layoutProgressMovie, 3)
                }
                PSStreamType.SERIES.toString() -> {
                    showProgressWithText(resources.getString(R.string.series), binding.progressSeries, 4)
                    highlightView(binding.layoutProgressSeries, 4)
                }
                else -> {}
            }
        }
    }

    /**
     * Runs after the guide prompt's fetch succeeds: marks the guide row, then a full refresh goes
     * on to the movies prompt and any other run ends.
     */
    private fun updateEpgFromFetch(isFromError: Boolean) {
        applyDoneState(binding.imgEpgDone, binding.imgEpg, binding.btnEpg, binding.txtEpgUpdate, isFromError)

        if (fetchDataModel.isRefreshAll) {
            startRefresh(resources.getString(R.string.movies))
        } else {
            finishFetch()
        }
    }

    /**
     * Same as the guide step but for movies, leading to the series prompt in a full refresh.
     */
    private fun updateVodFromFetch(isFromError: Boolean) {
        applyDoneState(binding.imgMovieDone, binding.imgMovie, binding.btnMovie, binding.txtMovieUpdate, isFromError)
        if (fetchDataModel.isRefreshAll) {
            startRefresh(resources.getString(R.string.series))
        } else {
            finishFetch()
        }
    }

    /**
     * Series is the last type, so the run always ends after marking its row.
     */
    private fun updateSeriesFromFetch(isFromError: Boolean) {
        applyDoneState(binding.imgSeriesDone, binding.imgSeries, binding.btnSeries, binding.txtSeriesUpdate, isFromError)
        finishFetch()
    }

    /**
     * Marks one type's row finished. On success the done icon shows, the button text takes
     * bg_color and the date text says last update today. On error the done icon is hidden, the
     * button colour stays and the text says fetch failed. The icon tint changes in both cases.
     */
    private fun applyDoneState(doneIcon: ImageView, icon: ImageView, button: TextView, updateText: TextView, isFromError: Boolean) {
        doneIcon.visibility = if (isFromError) View.GONE else View.VISIBLE
        icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.bg_color))
        if (!isFromError) {
            button.setTextColor(ContextCompat.getColor(this, R.color.bg_color))
        }

        val text = if (isFromError) resources.getString(R.string.fetch_failed) else resources.getString(R.string.last_update_today)
        updateText.text = text
    }

    /**
     * Ends the run. With isFromError false, the default, it marks the series row done and selected
     * whichever type ran last; with true it leaves that row alone. A jump-to-dashboard run opens
     * the dashboard before closing.
     */
    fun finishFetch(isFromError: Boolean = false) {
        if (fetchDataModel.isJumpToDashboard) {
            if (!isFromError) {
                binding.imgSeriesDone.visibility = View.VISIBLE
                binding.layoutProgressSeries.isSelected = true
            }
            dismissLoading()
            openDashboard(this, false)
            finish()
        } else {
            if (fetchDataModel.isFromDashboard) {
                // Only runs started from the dashboard publish the starting mediaType, or an empty
                // string when it is null, so listeners learn which type was refreshed; for a full
                // refresh this is LIVE.
                appData().refreshedMediaType().onNext(fetchDataModel.mediaType ?: "")
            }
            if (!isFromError) {
                binding.imgSeriesDone.visibility = View.VISIBLE
                binding.layoutProgressSeries.isSelected = true
            }
            dismissLoading()
            finish()
        }
    }

    /**
     * After a successful run started from main, a settings run shows the update toast only for a
     * full refresh and then finishes. A jump-to-dashboard run returns without finishing, and any
     * other run shows the toast on a full refresh and finishes. Every other case opens the live
     * media screen and then finishes.
     */
    private fun handleFinish(isLoginSuccess: Boolean) {
        dismissLoading()
        if (fetchDataModel.fromMain && isLoginSuccess) {
            if (fetchDataModel.isFromSetting) {
                if (fetchDataModel.isRefreshAll) {
                    Toast.makeText(this, resources.getString(R.string.playlist_update_success), Toast.LENGTH_SHORT).show()
                }
                finish()
                return
            }
            if (fetchDataModel.isJumpToDashboard) return
            if (fetchDataModel.isRefreshAll) {
                Toast.makeText(this, resources.getString(R.string.playlist_update_success), Toast.LENGTH_SHORT).show()
            }
        } else {
            openMediaScreen(this, PSStreamType.LIVE)
        }
        finish()
    }

    /**
     * Chooses the next prompt from AdUtils.fetchingStreamType and passes isFromError = true, so
     * the type fetched from that prompt is marked failed. After LIVE or EPG it offers movies, and
     * after VOD it offers series. After SERIES it stops the series spinner, selects its row and
     * finishes as a success.
     */
    private fun resumeFetch() {
        when (AdUtils.fetchingStreamType) {
            PSStreamType.LIVE -> startRefresh(resources.getString(R.string.movies), true)
            PSStreamType.EPG -> startRefresh(resources.getString(R.string.movies), true)
            PSStreamType.VOD -> startRefresh(resources.getString(R.string.series), true)
            PSStreamType.SERIES -> {
                dismissLoading()
                binding.progressSeries.apply {
                    visibility = View.GONE
                    clearAnimation()
                }
                binding.layoutProgressSeries.isSelected = true
                finishFetch()
            }
            else -> {}
        }
    }

    private fun createRefreshModel(streamType: PSStreamType, count: Int) {
        RefreshDataModel().apply {
            connectionId = appData().currentConnection().uid
            this.count = count
        }
    }

    /**
     * Stops every spinner and returns all four rows to normal scale, so whatever is highlighted
     * afterwards starts from a uniform state.
     */
    private fun resetProgressViews() {
        binding.progressLiveTv.apply {
            visibility = View.GONE; clearAnimation()
        }
        binding.progressEpg.apply {
            visibility = View.GONE; clearAnimation()
        }
        binding.progressMovie.apply {
            visibility = View.GONE; clearAnimation()
        }
        binding.progressSeries.apply {
            visibility = View.GONE; clearAnimation()
        }
        listOf(binding.layoutProgressLiveTv, binding.layoutProgressEpg, binding.layoutProgressMovie, binding.layoutProgressSeries).forEach { scaleView(it, 1.0f) }
    }

    private fun hideAllProgress() {
        // The header must be set up before its icons are hidden below.
        setupHeader()
        binding.includeHeaderLayout.imgHeaderParentalLock.visibility = View.GONE
        binding.includeHeaderLayout.imgWifi.visibility = View.GONE
        binding.includeHeaderLayout.imgHeaderRemoveAds.visibility = View.GONE
        binding.includeHeaderLayout.btnSetting.visibility = View.GONE
        binding.includeHeaderLayout.imgHeaderSwitchProfile.visibility = View.GONE
        binding.includeHeaderLayout.imgHeaderAnnouncement.visibility = View.GONE
        binding.includeHeaderLayout.txtAnnouncementCount.visibility = View.GONE
        setHeaderTitle(resources.getString(R.string.fetch_data))
        binding.layoutProgressLiveTv.visibility = View.GONE
        binding.layoutProgressEpg.visibility = View.GONE
        binding.layoutProgressMovie.visibility = View.GONE
        binding.layoutProgressSeries.visibility = View.GONE
    }

    /**
     * Shows, focuses and enlarges one row to 1.2 scale. It must run after showProgressWithText,
     * whose reset scales every row back to 1.0.
     */
    private fun highlightView(view: View, index: Int) {
        view.apply {
            visibility = View.VISIBLE
            requestFocus()
            scaleView(view, 1.2f)
        }
    }

    /**
     * Shows one spinner and rewrites the status. It calls resetProgressViews first, so at most one
     * spinner runs and any row scaled up earlier shrinks back.
     */
    private fun showProgressWithText(text: String, view: View, index: Int) {
        resetProgressViews()
        view.visibility = View.VISIBLE
        // Plays the progress animation resource over 1000 ms at constant speed on the chosen view.
        AnimationUtils.loadAnimation(this, R.anim.fetchdata_progress).apply {
            duration = 1000
            interpolator = LinearInterpolator()
            view.startAnimation(this)
        }

        binding.txtFetchStatus.text = if (fetchDataModel.isJumpToDashboard) {
            resources.getString(R.string.loop)
        } else {
            // The refreshing_data string holds a %% marker that is replaced with the type's label,
            // for example the movies label while movies are fetched.
            resources.getString(R.string.refreshing_data).replace("%%", text, false)
        }
    }

    /**
     * Back never simply closes this screen. Yes ends every activity in the task and kills the
     * process with exit code 0, and no only dismisses the dialog.
     */
    override fun onBackPressed() {
        ConfirmDialog.Builder().setTitle(resources.getString(R.string.are_you_sure))
            .setMessage(resources.getString(R.string.do_you_wanna_exit))
            .setPositiveButton(resources.getString(R.string.yes)) { finishAffinity(); exitProcess(0) }
            .setNegativeButton(resources.getString(R.string.no)) { }
            .show(this)
    }
}
