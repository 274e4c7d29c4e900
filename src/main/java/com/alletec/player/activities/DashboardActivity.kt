/*
 * onCreate wires the header and buttons, subscribes showContent to AppData's refresh and
 * settings-closed events, then calls it once. showContent reads the playlist name from AppData's
 * connection and runs three SDK count queries. The CompositeDisposable holds both subscriptions
 * until onDestroy.
 */
package com.alletec.player.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.example.purpleiptv.R
import io.nn.neun.ActivityDashboardBinding
import io.nn.neun.BaseActivity
import io.nn.neun.formatPlaylistName
import io.nn.neun.openMediaScreen
import io.nn.neun.openPlaylistScreen
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * The hub after login and fetch: the current playlist with its live TV, movie and series counts,
 * and the header actions. Switching the playlist opens the playlist screen; the counts are read
 * again when a refresh from here finishes or the settings close after a change.
 */
class DashboardActivity : BaseActivity() {
    private lateinit var binding: ActivityDashboardBinding
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDashboardBinding.inflate(layoutInflater)
        setRootView(binding.root)
        getAppData().setCurrentActivity(this)
        // Copies the SDK's connection into AppData when there is one, before showContent reads the
        // playlist name from AppData.
        PurpleSDK.getConnection()?.let { getAppData().setConnection(it) }
        setupHeader()
        setHeaderBackVisible(false)
        setHeaderTitle(getString(R.string.dashboard))
        binding.includeHeaderLayout.imgHeaderParentalLock.visibility = View.GONE
        binding.includeHeaderLayout.imgWifi.visibility = View.GONE
        binding.includeHeaderLayout.imgHeaderAnnouncement.visibility = View.GONE
        binding.includeHeaderLayout.txtAnnouncementCount.visibility = View.GONE
        binding.includeHeaderLayout.imgHeaderRemoveAds.setOnClickListener {
            startActivity(Intent(this, PurchaseActivity::class.java))
        }
        binding.includeHeaderLayout.btnSetting.setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java).putExtra("isFromDashboard", true))
        }
        binding.includeHeaderLayout.imgHeaderSwitchProfile.setOnClickListener {
            openPlaylistScreen(this, false)
            // Finishing removes the dashboard from the back stack, so Back from the playlist
            // screen does not return here.
            finish()
        }
        binding.btnLiveTv.setOnClickListener { openMediaScreen(this, PSStreamType.LIVE) }
        binding.btnMovies.setOnClickListener { openMediaScreen(this, PSStreamType.VOD) }
        binding.btnSeries.setOnClickListener { openMediaScreen(this, PSStreamType.SERIES) }
        // Both events redraw the same name and counts.
        disposables.add(getAppData().refreshedMediaType().subscribe { showContent() })
        disposables.add(getAppData().settingsClosedSubject().subscribe { showContent() })
        showContent()
        // Gives the switch-profile button the initial focus, so key navigation starts there.
        binding.includeHeaderLayout.imgHeaderSwitchProfile.requestFocus()
    }

    private fun showContent() {
        binding.txtPlaylistName.text =
            getString(R.string.current_playlist, formatPlaylistName(getAppData().getConnection().playlistName))
        // The queries are chained, each starting in the callback of the one before, so the text is
        // set once, with all three counts.
        PurpleSDK.getDb().liveTv().searchAndSortCount { liveCount ->
            PurpleSDK.getDb().vod().searchAndSortCount { vodCount ->
                PurpleSDK.getDb().series().searchAndSortCount { seriesCount ->
                    binding.txtContentCounts.text =
                        getString(R.string.content_counts, liveCount, vodCount, seriesCount)
                }
            }
        }
    }

    override fun onDestroy() {
        // Disposing the subscriptions stops later events from calling showContent on a destroyed
        // activity.
        disposables.clear()
        super.onDestroy()
    }
}
