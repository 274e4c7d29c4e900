/*
 * Playlist picker screen. It observes the view model's playlist list and rebuilds the grid adapter
 * on each emission, adding an "Add Playlist" entry at the end every time. Choosing a saved
 * connection stores its details in preferences and switches the SDK profile. On success,
 * LiveTvCountCallback, VodCountCallback, SeriesCountCallback and PlaylistSwitchCallback run in
 * turn, counting live, VOD and series items before opening either the data fetch or the dashboard;
 * on failure, SwitchErrorCallback runs. Delete mode is turned on by the delete button and cleared
 * by back; while it is on, a selection asks to delete instead, and a deletion refetches the list.
 * The loader shown before each fetch or switch is hidden by the observer or by the error callback.
 */
package com.alletec.player.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.leanback.widget.BaseGridView
import com.example.purpleiptv.R
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSEventName
import com.alletec.player.models.CustomModel
import io.nn.neun.ActivityPlaylistBinding
import io.nn.neun.AppDialog
import io.nn.neun.AppPreferences
import io.nn.neun.BaseActivity
import io.nn.neun.PlaylistAdapter
import io.nn.neun.PlaylistViewModel
import io.nn.neun.PrefKey
import io.nn.neun.setupFocus
import io.nn.neun.showToast
import io.nn.neun.startAddPlaylistActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.system.exitProcess

class PlaylistActivity : BaseActivity() {
    private lateinit var binding: ActivityPlaylistBinding
    /**
     * Null until the first list arrives, so back handling and the delete action reach it through
     * safe calls.
     */
    internal var playlistAdapter: PlaylistAdapter? = null
    /**
     * Holds the last connection handed to switchProfile.
     */
    private var selectedConnection: ConnectionInfoModel = ConnectionInfoModel()
    /**
     * Read from the intent extra and forwarded when the add-playlist screen is opened.
     */
    private var isFromSetting = false
    private var isValidateCode = false
    internal val playlistViewModel by viewModel<PlaylistViewModel>()

    /**
     * Back first leaves delete mode; it asks to exit the app only when delete mode is already off.
     */
    override fun onBackPressed() {
        if (playlistAdapter?.isDeleteVisible() == true) {
            playlistAdapter?.setDeleteVisible(false)
        } else {
            AppDialog.Builder()
                .setTitle(resources.getString(R.string.exit_dialog_title))
                .setMessage(resources.getString(R.string.exit_dialog_message))
                .setPositiveButton(resources.getString(R.string.dialog_yes), { 
                    // Stores the launch-playlist flag before finishAffinity closes this task's
                    // activities and exitProcess(0) ends the process.
                    AppPreferences.put(PrefKey.KEY_IS_LAUNCH_PLAYLIST, true)
                    finishAffinity()
                    exitProcess(0)
                })
                .setNegativeButton(resources.getString(R.string.dialog_no), {  })
                .show(this)
        }
    }


    @Suppress("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlaylistBinding.inflate(layoutInflater)
        setRootView(binding.root)
        PurpleSDK.getConnection()?.let {
            appSession().setConnection(it)
        }
        analyticsHelper().logEvent(
            PSEventName.PLAYLIST.name
        )

        initScreen()
        loadPlaylists()
        appSession().setPlaylistScreen(true)
        showLoading()

        AppPreferences.put(PrefKey.KEY_IS_LAUNCH_PLAYLIST, true)
        // Both extras stay false when absent.
        intent?.let {
            if (it.hasExtra("isFromSetting")) {
                isFromSetting = it.getBooleanExtra("isFromSetting", false)
            }
            if (it.hasExtra("isValidateCode")) {
                isValidateCode = it.getBooleanExtra("isValidateCode", false)
            }
        }

        // The observer is attached before the delayed fetch is posted, so the first result reaches
        // setAdapter and hides the loader shown above.
        observePlaylists()
        Handler(Looper.getMainLooper()).postDelayed({
            playlistViewModel.fetchPlaylists()
        }, 700)

        binding.toolbar.btnBack.setOnClickListener {
            onBackPressed()
        }

        // Turns on delete mode, so the next selection in the grid asks to delete rather than
        // switch.
        binding.linearDelete.setOnClickListener {
            playlistAdapter?.setDeleteVisible(true)
        }

    }

    @SuppressLint("RestrictedApi")
    fun setAdapter(playLists: ArrayList<BaseModel>) {
        // The check runs before the Add Playlist entry is appended, so the delete button shows
        // only when real playlists exist and an empty result hides it.
        binding.linearDelete.visibility = if (playLists.isNotEmpty()) View.VISIBLE else View.GONE
        // This mutates the list passed in; observePlaylists always hands over a fresh ArrayList.
        playLists.add(CustomModel("Add Playlist"))
        playlistAdapter = PlaylistAdapter(this,
            appSession().getConnection(),
            playLists,
            onSelectItem = { baseModel ->
                when (baseModel) {
                    is ConnectionInfoModel -> {
                        val domainUrl = baseModel.domainUrl
                        val parts = domainUrl?.split("//")
                        if (parts != null) {
                            if (parts.size > 1) {
                                // Mask every character after the scheme
                                var maskedUrl: String? = parts[1]
                                for (i in parts[1].indices) {
                                    // String replace swaps every occurrence of that character, so
                                    // repeated characters are already masked by their first pass.
                                    maskedUrl = maskedUrl?.replace("${parts[1][i]}", "*")
                                }
                                binding.tvDomainUrl.text = "${parts[0]}//$maskedUrl"
                            }
                        }
                    }
                    is CustomModel -> {
                        binding.tvDomainUrl.text = ""
                    }
                }
            },
            onSelectedForDelete = { baseModel, isDelete ->
                when (baseModel) {
                    is ConnectionInfoModel -> {
                        // isDelete comes from the adapter's delete mode: true asks for
                        // confirmation, false switches to this profile.
                        if (isDelete) {
                            AppDialog.Builder()
                                .setTitle(resources.getString(R.string.delete_dialog_title))
                                .setMessage(getString(R.string.delete_dialog_message))
                                .setPositiveButton(getString(R.string.dialog_yes), DeletePlaylistAction(this, baseModel))
                                .setNegativeButton(getString(R.string.dialog_no), NoOpDialogAction)
                                .show(this)
                        } else {
                            // Null fields are stored as empty strings.
                            AppPreferences.put(PrefKey.PlaylistName, baseModel.playlistName ?: "")
                            AppPreferences.put(PrefKey.KEY_BASE_URL, baseModel.domainUrl ?: "")
                            AppPreferences.put(PrefKey.UserName, baseModel.username ?: "")
                            AppPreferences.put(PrefKey.Password, baseModel.password ?: "")

                            showLoading()

                            selectedConnection = baseModel

                            // On success the count chain chooses between the data fetch and the
                            // dashboard; on error SwitchErrorCallback hides the loader and shows a
                            // toast.
                            PurpleSDK.switchProfile(baseModel.uid)
                                .onResponse(LiveTvCountCallback(this))
                                .onError(SwitchErrorCallback(this))
                                .execute()

                        }
                    }
                    is CustomModel -> {
                        if (isDelete) {
                            // The Add Playlist entry cannot be deleted.
                            showToast(this.getString(R.string.can_t_delete_invalid_playlist))
                        } else {
                            // Matched by title, the same string setAdapter gives the appended
                            // entry.
                            if (baseModel.title == "Add Playlist") {
                                // Playlist type 9 in universal code mode, 10 otherwise
                                val codeModeConfigurations = PurpleSDK.getCodeModeConfigurations()
                                if (codeModeConfigurations.universal) {
                                    startAddPlaylistActivity(true, isFromSetting, 9)
                                }else {
                                    startAddPlaylistActivity(true, isFromSetting, 10)
                                }
                                // This screen closes once the add-playlist screen has been
                                // started.
                                finish()
                            }
                        }
                    }
                }
            })
        // Sets the grid's scroll alignment and focus handling, attaches the adapter, then takes
        // focus so key navigation starts in the list.
        binding.hgvPlaylist.windowAlignment = BaseGridView.WINDOW_ALIGN_NO_EDGE
        binding.hgvPlaylist.setupFocus()
        binding.hgvPlaylist.adapter = playlistAdapter
        binding.hgvPlaylist.requestFocus()
    }

    private fun loadPlaylists() {
        appSession().getConnection()

    }

    private fun observePlaylists() {
        // Each emission hides the loader and rebuilds the adapter; a null or empty list becomes an
        // empty ArrayList, so the grid still shows Add Playlist.
        playlistViewModel.getPlaylists().observe(this, { playlists ->
            hideLoading()
            if (!playlists.isNullOrEmpty()) {
                setAdapter(ArrayList(playlists))
            } else {
                setAdapter(ArrayList())
            }

        })
    }

}
