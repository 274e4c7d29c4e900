/*
 * Runs the settings screen, where a horizontal list of setting types decides which one of several
 * panels is visible. Each panel is prepared when its type is chosen. Choosing a type in
 * setSettingAdapter's callback calls showOnlySection and then a setup method. That method reads
 * stored preferences into the views and installs listeners that write changes back through
 * AppPreferences. Two dropdown popups share popupWindow, and currentFragment tracks whichever
 * parental-control or general-settings fragment is shown so onKeyDown can hand D-pad focus to it.
 * onCreate reads the intent extras before setSettingAdapter, because the adapter's first selection
 * depends on the requested setting type.
 */
package com.alletec.player.activities

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.purpleiptv.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdknums.PSEventName
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSPlayerType
import com.dorvobex.purplesdk.sdknums.PSPlaylistType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.alletec.player.fragments.GeneralSetting_AutoUpdateFragment
import com.alletec.player.fragments.GeneralSetting_CatchUpSettingFragment
import com.alletec.player.fragments.GeneralSetting_OtherSettingFragment
import com.alletec.player.fragments.GeneralSetting_PlaybackSettingFragment
import com.alletec.player.fragments.ParentalControl_CategoryFragment
import com.alletec.player.fragments.ParentalControl_ChangePasswordFragment
import com.alletec.player.fragments.ParentalControl_PasswordFragment
import com.alletec.player.fragments.ParentalControl_SelectOptionFragment
import com.alletec.player.fragments.ParentalControl_SetPasswordFragment
import com.alletec.player.fragments.Setting_SpeedTestFragment
import com.alletec.player.models.FetchDataModel
import com.alletec.player.models.LanguageModel
import com.alletec.player.models.SpinnerModel
import com.alletec.player.models.mode_code.ModelServerInfo
import com.alletec.player.utils.ActivityUtils
import com.alletec.player.utils.Constants
import com.alletec.player.utils.PlayerSettings
import com.alletec.player.utils_base.BaseFragment
import io.nn.neun.AlertDialogBuilder
import io.nn.neun.AnimUtils
import io.nn.neun.BaseActivity
import io.nn.neun.DataFetcher
import io.nn.neun.DateFormatter
import io.nn.neun.DecoderType
import io.nn.neun.DefaultValues
import io.nn.neun.Features
import io.nn.neun.GridHelper
import io.nn.neun.LanguageAdapter
import io.nn.neun.PopupAdapter
import io.nn.neun.PrefKey
import io.nn.neun.AppPreferences
import io.nn.neun.SettingAdapter
import io.nn.neun.SettingBinding
import io.nn.neun.SettingPagerAdapter
import io.nn.neun.SettingType
import io.nn.neun.SettingViewModel
import io.nn.neun.SystemUtils
import io.nn.neun.TextCheck
import io.nn.neun.TimeZoneAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs

/**
 * Acts as the click listener for the refresh rows and the header back button, and as the focus
 * listener that scales a fixed set of views; both roles are wired in setClickListeners.
 */
class SettingActivity : BaseActivity(), View.OnClickListener, View.OnFocusChangeListener {

    lateinit var binding: SettingBinding
    /**
     * Holds the fragment in front: either the parental-control fragment chosen in
     * setSettingAdapter or observeViewModel, or the general-settings tab picked in
     * setupGeneralTabs. One field serves both sections, and onKeyDown checks its runtime type to
     * decide where focus goes.
     */
    private var currentFragment: Fragment? = null
    /**
     * Shared by showTimeZonePopup and showPlayerPopup. Each dismisses the old popup before
     * building a new one, so at most one popup held here is open.
     */
    var popupWindow: PopupWindow? = null
    /**
     * Setting type taken from the isFrom extra, or -1 when the extra is absent. It is a type
     * value, not a list position.
     */
    private var initialSettingType = -1
    private var isFromDashboard = false
    /**
     * Set once settingsChanged fires. It makes Back report through settingsClosedSubject before
     * finishing.
     */
    private var finishOnBack = false
    private var currentSelectedTimeZone = DefaultValues.defaultTimeZone()
    /**
     * Built once when the activity object is created, with each offset measured at that moment. A
     * zone whose offset changes later keeps its old label until a new activity is created.
     */
    var timeZones: ArrayList<SpinnerModel> = buildTimeZoneList(TimeZone.getAvailableIDs())
    private val languages: ArrayList<LanguageModel> = appData.languages()
    /**
     * Last grid position selected in the language chooser, or -1 until one is selected; onKeyDown
     * compares it with the list size.
     */
    private var languageIndex = -1
    private var isClickedLanguage = false
    /**
     * Resolved lazily through Koin; observeViewModel subscribes to its close, parental-screen and
     * settings-changed streams.
     */
    private val viewModel: SettingViewModel by viewModel()

    /**
     * Shows the success toast only when deleteRecursively returns true for the whole cache
     * directory. Any exception thrown while deleting is printed, and no toast appears.
     */
    private fun clearCache() {
        try {
            if (deleteRecursively(cacheDir)) {
                Toast.makeText(
                    this,
                    resources.getString(R.string.cache_cleared),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                Toast.makeText(this, resources.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes depth first, so a directory's children go before the directory itself; File.delete
     * only removes empty directories. The first child that fails stops the walk and returns false,
     * leaving later children in place. Null, or a path that is neither a file nor a directory,
     * counts as success.
     */
    private fun deleteRecursively(dir: File?): Boolean {
        return when {
            dir != null && dir.isDirectory -> {
                // list gives child names only, so each name is joined back to dir with File(dir,
                // file) before recursing.
                val files = dir.list()
                if (files.isNotEmpty()) {
                    for (file in files) {
                        val result = deleteRecursively(File(dir, file))
                        if (!result) {
                            return false
                        }
                    }
                }
                // Once every child is gone, the result is the directory's own deletion result.
                dir.delete()
            }
            dir?.isFile == true -> {
                dir.delete()
            }
            else -> {
                true
            }
        }
    }

    /**
     * Turns each zone id into a SpinnerModel holding the id and a " GMT+hh:mm" label. The label is
     * measured at the current instant, so it includes any daylight saving in force now.
     */
    private fun buildTimeZoneList(ids: Array<String>): ArrayList<SpinnerModel> {
        val list = ArrayList<SpinnerModel>()
        for (id in ids) {
            val timeZone = TimeZone.getTimeZone(id)
            val offset = timeZone.getOffset(Calendar.getInstance(timeZone).timeInMillis)
            // Integer division truncates toward zero, so abs drops the sign and the sign is added
            // back below. For +5:30 the offset is 19800000 ms: 19800000 / 3600000 = 5 hours, and
            // 19800000 / 60000 % 60 = 330 % 60 = 30 minutes, giving " GMT+05:30".
            val hours = abs(offset / 3600000)
            // For -3:30 the offset is -12600000 ms: -12600000 / 60000 = -210, -210 % 60 = -30, and
            // abs gives 30. Hours come out as abs(-3) = 3, so the label is " GMT-03:30".
            val minutes = abs(offset / 60000 % 60)
            val offsetStr =
                " GMT" + (if (offset >= 0) "+" else "-") + String.format("%02d:%02d", hours, minutes)
            val model = SpinnerModel()
            model.gmtName = timeZone.id
            model.gmttime = offsetStr
            list.add(model)
        }
        return list
    }

    /**
     * Opens a dropdown under view listing every zone. Choosing one saves its id, flags the change
     * in appData and rewrites the txtTimeZone label.
     */
    private fun showTimeZonePopup(timeZones: ArrayList<SpinnerModel>, view: View?) {
        popupWindow?.dismiss()
        val inflater = applicationContext.getSystemService(
            LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val popupView = inflater.inflate(R.layout.layout_popup, null)
        val recyclerView = popupView.findViewById<RecyclerView>(R.id.rv)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The popup is 40% of Constants.screenWidth wide; the true flag makes it focusable, so it
        // takes key input from the remote.
        popupWindow = PopupWindow(
            popupView,
            (Constants.screenWidth * 0.4).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        // Writes the label in the same id + "-" + offset form that updateTimeZoneLabel uses, so
        // both paths show identical text.
        recyclerView.adapter = TimeZoneAdapter(timeZones) { spinnerModel ->
            popupWindow!!.dismiss()
            binding.txtTimeZone.text = spinnerModel.gmtName + "-" + spinnerModel.gmttime

            currentSelectedTimeZone = spinnerModel.gmtName
            Toast.makeText(this, "Timezone updated successfully", Toast.LENGTH_SHORT).show()
            // Writes the same key that updateTimeZoneLabel and the scroll loop below read back,
            // with DefaultValues.defaultTimeZone as their fallback.
            AppPreferences.put(PrefKey.KEY_SETTINGS_TIME_ZONE, currentSelectedTimeZone)
            appData.setTimeZoneChanged(true)
        }

        // Scrolls the list to the stored zone so it opens at the current choice; with no match the
        // list stays at its first row.
        for (i in 0 until timeZones.size) {
            if (timeZones[i].gmtName == AppPreferences.getString(
                    PrefKey.KEY_SETTINGS_TIME_ZONE,
                    DefaultValues.defaultTimeZone()
                )
            ) {
                recyclerView.scrollToPosition(i)
            }
        }

        popupWindow?.showAsDropDown(view, 0, 0)
    }

    /**
     * Builds the option popup for the player-section view v. The options are two stream formats,
     * five buffer lengths, two decoders, or the three player type names for any other view,
     * followed by a close entry. onItemSelected turns the chosen index back into a stored
     * preference for the same view.
     */
    private fun showPlayerPopup(v: View?) {
        popupWindow?.dismiss()
        val inflater = applicationContext.getSystemService(
            LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val popupView = inflater.inflate(R.layout.layout_popup, null)
        val recyclerView = popupView.findViewById<RecyclerView>(R.id.rv)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Stream format options are short, so that popup is 20% of screen width; the others are
        // 35%.
        popupWindow = if (v === binding.txtLiveStreamFormat) {
            PopupWindow(
                popupView,
                (Constants.screenWidth * 0.2).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
            )
        } else {
            PopupWindow(
                popupView,
                (Constants.screenWidth * 0.35).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
            )
        }
        val optionList = ArrayList<String>()
        if (v === binding.txtLiveStreamFormat) {
            optionList.add(resources.getString(R.string.stream_format_ts))
            optionList.add(resources.getString(R.string.stream_format_m3u8))
        } else if (v === binding.txtExoBuffer) {
            optionList.add(resources.getString(R.string.buffer_10_sec))
            optionList.add(resources.getString(R.string.buffer_20_sec))
            optionList.add(resources.getString(R.string.buffer_30_sec))
            optionList.add(resources.getString(R.string.buffer_40_sec))
            optionList.add(resources.getString(R.string.buffer_50_sec))
        } else if (v === binding.txtDecoder) {
            optionList.add(resources.getString(R.string.hardware_decoder))
            optionList.add(resources.getString(R.string.software_decoder))
        } else {
            // Stored as the enum name string, the same text setupPlayerSection reads back and
            // shows as the label.
            optionList.add(PSPlayerType.VLC.name)
            optionList.add(PSPlayerType.EXO.name)
            optionList.add(PSPlayerType.PURPLE.name)
        }

        // Added after all options, so its index is optionList.size - 1, which is the one position
        // the selection callback skips.
        optionList.add(getString(R.string.close))
        // Saves the chosen entry for the view the popup was opened from; the last entry only closes it.
        val onItemSelected: (Int) -> Unit = { position ->
            popupWindow?.dismiss()
            if (position < optionList.size - 1 && v is TextView) {
                val selected = optionList[position]
                v.text = selected
                when {
                    // Position 0 saves "ts" and any other real option saves "m3u8", following the
                    // order the options were added.
                    v === binding.txtLiveStreamFormat -> AppPreferences.put(
                        PrefKey.KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV,
                        if (position == 0) "ts" else "m3u8"
                    )
                    // Stores milliseconds, from 10000 for position 0 up to 50000 for position 4.
                    // setupPlayerSection maps exactly these five values back to labels.
                    v === binding.txtExoBuffer -> AppPreferences.put(
                        PrefKey.KEY_EXO_MAX_BUFFER_DURATION,
                        (position + 1) * 10000
                    )
                    // Stores the DecoderType nm string, which setupPlayerSection compares against
                    // to pick the label.
                    v === binding.txtDecoder -> AppPreferences.put(
                        PrefKey.KEY_APP_PLAYER_DECODER,
                        if (position == 0) DecoderType.HARDWARE_DECODER.nm else DecoderType.SOFTWARE_DECODER.nm
                    )
                    // The player rows save the option text itself, which is one of the three enum
                    // names.
                    v === binding.txtPlayerLiveTv -> AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_LIVE_TV, selected)
                    v === binding.txtPlayerMovie -> AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_MOVIE, selected)
                    v === binding.txtPlayerSeries -> AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_SERIES, selected)
                    v === binding.txtPlayerEpg -> AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_EPG, selected)
                    v === binding.txtPlayerCatchup -> AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_CATCHUP, selected)
                    v === binding.txtPlayerCloudshift -> AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_CLOUDSHIFT, selected)
                }
            }
        }
        recyclerView.adapter = PopupAdapter(optionList, onItemSelected)
        // Without an anchor view the popup is built but not shown.
        if (v != null) {
            popupWindow?.showAsDropDown(v, 0, 0)
        }
    }

    /**
     * Starts a refresh through DataFetcher, marked as coming from settings. A null streamType
     * leaves mediaType null; onClick uses that for the refresh-all row and for M3U playlists.
     * isM3U also attaches the playlist URL from the current connection.
     */
    private fun openDataFetch(streamType: PSStreamType?, isM3U: Boolean = false) {
        val fetchDataModel = FetchDataModel()
        fetchDataModel.isFromMain = true
        fetchDataModel.isFromSetting = true
        fetchDataModel.mediaType = streamType?.toString()
        if (isM3U) {
            fetchDataModel.isM3u = true
            fetchDataModel.m3uUrl = appData.connectionInfo().domainUrl
        }
        DataFetcher.fetch(this, fetchDataModel, false)
    }

    /**
     * Fills the account panel from one of two sources. A code login parses the stored
     * codeLoginData JSON as ModelServerInfo and sets only the status, created and expiry texts.
     * Any other login reads the user record through the SDK database callback and sets the
     * playlist type from the current SDK connection.
     */
    private fun loadAccountInfo() {
        if (appData.isCodeLogin(appData.connectionInfo())) {
            val model = Gson().fromJson(
                appData.connectionInfo().codeLoginData,
                ModelServerInfo::class.java
            )
            binding.txtAccountStatus.text = model.userInfo.status
            binding.txtCreatedAt.text = "N/A"
            // expDate is multiplied by 1000 to turn seconds into milliseconds, so 86400 becomes
            // 86400000 before formatting. A null format result shows as empty text.
            binding.txtExpiryDate.text = SystemUtils.formatDate(
                model.userInfo.expDate.toLong() * 1000,
                "dd MMM yyyy"
            ) ?: ""
        } else {
            // The views are updated only inside this callback and only when a record exists; with
            // no record the earlier texts stay.
            PurpleSDK.db.xstreamUserInfo().getXstreamUserInfo { xstreamUserInfoModel ->
                if (xstreamUserInfoModel != null) {
                    // Null or empty timestamps show N/A. Other values are seconds, scaled by 1000
                    // for DateFormatter.
                    val createdAt =
                        if (xstreamUserInfoModel.created_at != null && !xstreamUserInfoModel.created_at.equals(
                                ""
                            )
                        ) DateFormatter.format(xstreamUserInfoModel.created_at!!.toLong() * 1000)
                        else "N/A"
                    val expiryDate =
                        if (xstreamUserInfoModel.expiry_date != null && !xstreamUserInfoModel.expiry_date.equals(
                                ""
                            )
                        ) DateFormatter.format(xstreamUserInfoModel.expiry_date!!.toLong() * 1000)
                        else "N/A"
                    val username = xstreamUserInfoModel.username ?: "N/A"
                    val status = xstreamUserInfoModel.account_status ?: "N/A"
                    val isTrial = xstreamUserInfoModel.set_is_trial ?: "N/A"
                    // Besides null and empty, the literal text "null" in any letter case also
                    // shows as N/A.
                    val activeConnections =
                        if (xstreamUserInfoModel.active_connection != null &&
                            !xstreamUserInfoModel.active_connection.equals("null", ignoreCase = true) &&
                            !xstreamUserInfoModel.active_connection.equals("", ignoreCase = true)
                        ) xstreamUserInfoModel.active_connection
                        else "N/A"
                    val maxConnections = xstreamUserInfoModel.max_connection ?: "N/A"

                    // The playlist name comes from preferences, not from the user record, and
                    // falls back to N/A when empty.
                    val playlistName = AppPreferences.getString(PrefKey.PlaylistName)
                    binding.txtPlaylistName.text = if (!TextCheck.isEmpty(playlistName)) playlistName else "N/A"
                    binding.txtUsername.text = username
                    binding.txtAccountStatus.text = status
                    binding.txtTrial.text = isTrial
                    binding.txtActiveConnections.text = activeConnections
                    binding.txtCreatedAt.text = createdAt
                    binding.txtExpiryDate.text = expiryDate
                    binding.txtMaxConnections.text = maxConnections
                }
            }

            // Reads PurpleSDK.connection directly and does not depend on the user-info callback
            // above.
            val connectionInfoModel = PurpleSDK.connection
            if (connectionInfoModel != null) {
                // Only two playlist types get a label and any other type clears the text; a null
                // connection leaves the text as it was.
                when (connectionInfoModel.playlistType) {
                    PSPlaylistType.XSTREAM -> {
                        binding.txtPlaylistType.text = resources.getString(R.string.xstream_code)
                    }
                    PSPlaylistType.ONESTREAM -> {
                        binding.txtPlaylistType.text = resources.getString(R.string.one_stream)
                    }
                    else -> {
                        binding.txtPlaylistType.text = ""
                    }
                }
            }
        }
    }

    /**
     * Shows the radio that matches the stored device type, which defaults to TV. A stored value
     * other than TV or Mobile leaves both radios as they were. Each click updates appData and the
     * preference together so they agree. Running this again when the section reopens replaces the
     * click listeners instead of adding more.
     */
    private fun setupDeviceType() {
        val deviceType = AppPreferences.getString(PrefKey.KEY_DEVICE_TYPE, "TV")
        if (deviceType == "TV") {
            selectDeviceRadio(binding.radioTv)
        } else if (deviceType == "Mobile") {
            selectDeviceRadio(binding.radioMobile)
        }

        binding.layoutRadioTv.setOnClickListener { v ->
            appData.setMobileDevice(false)
            selectDeviceRadio(binding.radioTv)
            AppPreferences.put(PrefKey.KEY_DEVICE_TYPE, "TV")
        }

        binding.layoutRadioMobile.setOnClickListener { v ->
            appData.setMobileDevice(true)
            selectDeviceRadio(binding.radioMobile)
            AppPreferences.put(PrefKey.KEY_DEVICE_TYPE, "Mobile")
        }
    }

    /**
     * Builds a fresh pager adapter each time the general section is chosen. It always has three
     * tabs, plus a fourth outside the mobile layout. The tab listener finds the selected tab's
     * fragment by its title and stores it in currentFragment, so titles must be distinct for
     * onKeyDown to reach the right fragment.
     */
    private fun setupGeneralTabs() {
        val pagerAdapter = SettingPagerAdapter(this)

        val autoUpdateFragment = GeneralSetting_AutoUpdateFragment.newInstance()
        pagerAdapter.addFragment(
            autoUpdateFragment,
            resources.getString(R.string.auto_updates)
        )

        val catchupFragment = GeneralSetting_CatchUpSettingFragment.newInstance()
        pagerAdapter.addFragment(
            catchupFragment,
            resources.getString(R.string.catchup_setting)
        )

        val playbackFragment = GeneralSetting_PlaybackSettingFragment.newInstance()
        pagerAdapter.addFragment(
            playbackFragment,
            resources.getString(R.string.playback_setting)
        )

        if (!appData.isMobileLayout()) {
            val otherFragment = GeneralSetting_OtherSettingFragment.newInstance()
            pagerAdapter.addFragment(
                otherFragment,
                resources.getString(R.string.other_setting)
            )
        }

        binding.tabLayout.setSelectedTabIndicator(R.drawable.tab_indicator)
        // The listeners of an earlier pager (this one's and the mediator's) go before new ones come.
        binding.tabLayout.clearOnTabSelectedListeners()
        // Added before the mediator attaches, so it is already in place when the mediator creates
        // the tabs.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    currentFragment = pagerAdapter.getFragmentByTitle(tab.text.toString())
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        binding.viewPagerSettings.adapter = pagerAdapter
        // Tab texts come from the adapter's page titles, which are the same strings
        // getFragmentByTitle searches.
        TabLayoutMediator(binding.tabLayout, binding.viewPagerSettings) { tab, position ->
            tab.text = pagerAdapter.getPageTitle(position)
        }.attach()
    }

    /**
     * Shows the languages in a three-column grid, with the stored code (default "en") marked.
     * Picking one applies it either at once or after a confirmation dialog, depending on
     * isClickedLanguage. Applying stores the code, calls ActivityUtils.setLanguage, returns
     * RESULT_OK and closes the screen.
     */
    private fun bindLanguageChooser() {
        val adapter = LanguageAdapter(
            isPopupSetting = false,
            sdtContext = this,
            selectedLanguage = AppPreferences.getString(PrefKey.KEY_CURRENT_LANGUAGE_CODE, "en"),
            languageList = languages,
            dListener = { item ->
                if (isClickedLanguage) {
                    // A null code is stored as an empty string, while setLanguage receives the
                    // code unchanged.
                    AppPreferences.put(PrefKey.KEY_CURRENT_LANGUAGE_CODE, item.languageCode ?: "")
                    ActivityUtils.setLanguage(this@SettingActivity, item.languageCode)
                    setResult(RESULT_OK)
                    finish()
                } else {
                    AlertDialogBuilder.Builder()
                        .setTitle(resources.getString(R.string.change_language))
                        .setMessage(resources.getString(R.string.change_language_message))
                        .setPositiveButton(resources.getString(R.string.change_language)) {
                            AppPreferences.put(PrefKey.KEY_CURRENT_LANGUAGE_CODE, item.languageCode ?: "")
                            ActivityUtils.setLanguage(this@SettingActivity, item.languageCode)
                            setResult(RESULT_OK)
                            finish()
                        }
                        .setNegativeButton(resources.getString(R.string.cancel)) { }
                        .show(this@SettingActivity)
                }
            }
        )

        GridHelper.setupVertical(binding.vgvChooseLanguage, 3)
        binding.vgvChooseLanguage.adapter = adapter
        // Records the selected grid position so onKeyDown can move focus out of the grid from its
        // last positions.
        binding.vgvChooseLanguage.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(parent: RecyclerView, child: RecyclerView.ViewHolder?, position: Int, subposition: Int) {
                super.onChildViewHolderSelected(parent, child, position, subposition)
                languageIndex = position
            }
        })

        // Scrolls to the current language 200 ms after the adapter is set. The bounds check skips
        // the scroll when the adapter found no match (-1) or reports a position past the list.
        binding.vgvChooseLanguage.postDelayed({
            if (adapter.selectedPosition != -1 && languages.size > adapter.selectedPosition) {
                binding.vgvChooseLanguage.smoothScrollToPosition(adapter.selectedPosition)
            }
        }, 200L)
    }

    /**
     * Marks the stored time format, sets the zone label, and installs handlers for both format
     * buttons, the zone dropdown and the zone button. Each format change calls
     * PlayerSettings.refresh after saving, so the new format is read from the preference.
     */
    private fun setupTimeFormat() {
        updateTimeZoneLabel()

        // Any stored value containing the 24-hour pattern selects the second button. Everything
        // else, including an empty value, selects the 12-hour button.
        if (AppPreferences.getString(PrefKey.KEY_SETTINGS_TIME_FORMAT).contains(DefaultValues.timeFormat24())) {
            binding.timeFormatSecond.isSelected = true
            binding.timeFormatFirst.isSelected = false
        } else {
            binding.timeFormatSecond.isSelected = false
            binding.timeFormatFirst.isSelected = true
        }

        binding.timeFormatFirst.setOnClickListener { v ->
            if (v?.id == R.id.time_format_first) {
                binding.timeFormatFirst.isSelected = true
                binding.timeFormatSecond.isSelected = false
                AppPreferences.put(PrefKey.KEY_SETTINGS_TIME_FORMAT, DefaultValues.timeFormat12())
                PlayerSettings.refresh(appData)
            }
        }

        binding.timeFormatSecond.setOnClickListener { v ->
            binding.timeFormatFirst.isSelected = false
            binding.timeFormatSecond.isSelected = true
            AppPreferences.put(PrefKey.KEY_SETTINGS_TIME_FORMAT, DefaultValues.timeFormat24())
            PlayerSettings.refresh(appData)
        }

        binding.txtTimeZone.setOnClickListener { v -> showTimeZonePopup(timeZones, binding.txtTimeZone) }

        // Saves the device's current default zone id from TimeZone.getDefault, replacing any zone
        // chosen in the popup. It then relabels and flags the change the same way a popup choice
        // does.
        binding.btnTimeZoneSave.setOnClickListener { v ->
            val timeZone = TimeZone.getDefault()

            AppPreferences.put(PrefKey.KEY_SETTINGS_TIME_ZONE, timeZone.id)
            Toast.makeText(this, resources.getString(R.string.timezone_reset), Toast.LENGTH_SHORT).show()
            updateTimeZoneLabel()
            appData.setTimeZoneChanged(true)
        }
    }

    /**
     * Finds the stored zone id (default DefaultValues.defaultTimeZone) in timeZones and shows it
     * as "id-offset". Ids from getAvailableIDs are distinct, so at most one row matches; with no
     * match the text is left alone.
     */
    private fun updateTimeZoneLabel() {
        if (timeZones.isNotEmpty()) {
            for (i in 0 until timeZones.size) {
                if (timeZones[i].gmtName == AppPreferences.getString(
                        PrefKey.KEY_SETTINGS_TIME_ZONE,
                        DefaultValues.defaultTimeZone()
                    )
                ) {
                    binding.txtTimeZone.text = timeZones[i].gmtName + "-" + timeZones[i].gmttime
                }
            }
        }
    }

    /**
     * Fills the horizontal setting list from settingTypes. The click callback receives a type
     * value, not a position, and each branch shows one panel and prepares it. Type 16 is listed
     * only when consent is enabled or supported.
     */
    private fun setSettingAdapter() {
        // This order is display order, so type 14 sits at position 2; the initial selection below
        // converts types to positions with indexOf.
        val settingTypes = arrayListOf(0, 2, 14, 3, 5, 6, 7, 8, 11, 12, 13)

        if (Features.isConsentEnabled() || Features.isConsentSupported()) {
            settingTypes.add(16)
        }

        // The header title comes from Constants.SETTING_NAME, indexed by the type value.
        val settingAdapter = SettingAdapter(this, appData.isMobileLayout(), settingTypes, { }) { settingType ->
            setHeaderTitle(resources.getString(Constants.SETTING_NAME[settingType]))

            // A tracking event is logged only for types that fit inside SettingType.values(); a
            // larger type still shows its panel but is not logged.
            if (SettingType.values().size > settingType) {
                eventTracker.log(
                    PSEventName.SETTING.name,
                    SettingType.values()[settingType].nm
                )
            }

            when (settingType) {
                0 -> {
                    showOnlySection(binding.layoutAccountInfo)
                    loadAccountInfo()
                }

                1 -> {
                    showOnlySection(binding.layoutStreamFormat)
                    setupStreamFormatSelection()
                }

                2 -> {
                    showOnlySection(binding.layoutParentalControl)
                    // Picks the parental screen from the current state. No stored password leads
                    // to setting one, a locked state asks for the password, and otherwise the
                    // option list appears. These match parentalControlScreen values 0, 1 and 4 in
                    // observeViewModel.
                    val fragment: BaseFragment
                    if (AppPreferences.getString(PrefKey.KEY_PARENTAL_CONTROL_PWD).isEmpty()) {
                        setHeaderTitle(resources.getString(R.string.set_password_title))
                        fragment = ParentalControl_SetPasswordFragment.newInstance()
                    } else if (appData.isParentalLocked()) {
                        setHeaderTitle(resources.getString(R.string.enter_your_parental_password))
                        fragment = ParentalControl_PasswordFragment.newInstance()
                    } else {
                        setHeaderTitle(resources.getString(R.string.parental_password_action))
                        fragment = ParentalControl_SelectOptionFragment.newInstance()
                    }
                    // Kept so that onKeyDown can move focus into this fragment.
                    currentFragment = fragment
                    replaceFragment(fragment, R.id.parental_fragment_container)
                }

                3 -> {
                    showOnlySection(binding.layoutPlayerSelection)
                    setupPlayerSection()
                }

                4 -> {
                    showOnlySection(binding.layoutExternalPlayer)
                }

                5 -> {
                    showOnlySection(binding.layoutTimeFormat)
                    setupTimeFormat()
                }

                6 -> {
                    showOnlySection(binding.layoutClearCache)
                    // The button's listener is set each time this panel opens, replacing the
                    // earlier one.
                    binding.btnClearCache.setOnClickListener { clearCache() }
                }

                7 -> {
                    showOnlySection(binding.layoutChangeLanguage)
                    bindLanguageChooser()
                }

                8 -> {
                    showOnlySection(binding.layoutPrivacyPolicy)
                    // Turns on JavaScript and handles pages with InWebViewClient. An empty
                    // configured URL only shows a toast and loads nothing.
                    binding.webPrivacy.settings.javaScriptEnabled = true
                    binding.webPrivacy.webViewClient = InWebViewClient()
                    if (appData.appConfig.web_privacy_policy.isEmpty()) {
                        Toast.makeText(
                            this@SettingActivity,
                            resources.getString(R.string.privacy_policy_not_found),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        binding.webPrivacy.loadUrl(appData.appConfig.web_privacy_policy)
                    }
                }

                9 -> {
                    showOnlySection(binding.layoutCheckUpdate)
                }

                10 -> {
                    showOnlySection(binding.layoutFragmentContainer)
                    replaceFragment(Setting_SpeedTestFragment.newInstance(), R.id.speed_test_container)
                }

                11 -> {
                    showOnlySection(binding.layoutGeneralSetting)
                    setupGeneralTabs()
                }

                12 -> {
                    showOnlySection(binding.layoutRefreshData)
                    // Uses the same M3U test as the live refresh in onClick. With an M3U login,
                    // the movie, series and all rows are hidden, and the hint and background
                    // change.
                    if (appData.isM3uLogin() && AppPreferences.getBoolean(PrefKey.KEY_IS_M3U_LOGIN)) {
                        binding.txtRefreshDataHint.text = resources.getString(R.string.refresh_m3u_playlist)
                        binding.layoutRefreshBackground.setBackgroundResource(R.drawable.bg_refresh_m3u)
                        binding.layoutRefreshMovie.visibility = View.GONE
                        binding.layoutRefreshSeries.visibility = View.GONE
                        binding.layoutRefreshAll.visibility = View.GONE
                    } else {
                        binding.layoutRefreshMovie.visibility = View.VISIBLE
                        binding.layoutRefreshSeries.visibility = View.VISIBLE
                        binding.layoutRefreshAll.visibility = View.VISIBLE
                    }
                }

                13 -> {
                    // Opens the Android TV settings when present, the system settings otherwise.
                    try {
                        // FLAG_ACTIVITY_NEW_TASK is set only on the explicit component intent.
                        // This branch calls no showOnlySection, so the previous panel stays
                        // visible; an exception from startActivity is printed.
                        var intent = Intent()
                        if (SystemUtils.isPackageInstalled(this, "com.android.tv.settings")) {
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.component = ComponentName(
                                "com.android.tv.settings",
                                "com.android.tv.settings.MainSettings"
                            )
                        } else {
                            intent = Intent(Settings.ACTION_SETTINGS)
                        }
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                14 -> {
                    showOnlySection(binding.layoutDeviceType)
                    setupDeviceType()
                }

                // The checkbox shows as checked when nothing is stored, and every change is saved
                // at once.
                16 -> {
                    showOnlySection(binding.layoutUserConsent)
                    binding.chkUserConsent.isChecked = AppPreferences.getBoolean(PrefKey.KEY_USER_CONSENT, true)
                    binding.chkUserConsent.setOnCheckedChangeListener { buttonView, isChecked ->
                        binding.chkUserConsent.isChecked = isChecked
                        AppPreferences.put(PrefKey.KEY_USER_CONSENT, isChecked)
                    }
                }
            }
        }

        // GridHelper.setupHorizontal runs after the adapter is attached.
        binding.hgvSetting.adapter = settingAdapter
        GridHelper.setupHorizontal(binding.hgvSetting)

        binding.hgvSetting.post {
            if (initialSettingType != -1) {
                // initialSettingType holds a setting type, not a list position, and indexOf converts it,
                // so a type of 14 selects position 2. A type missing from settingTypes gives -1.
                // This is posted so it runs after the list has its adapter and layout.
                settingAdapter.setSelected(settingTypes.indexOf(initialSettingType))
            } else {
                // With no requested type, position 0 is selected, which holds type 0, the account
                // panel.
                settingAdapter.setSelected(0)
            }
        }
    }

    /**
     * Uses its own preference key, separate from the live TV format in the player section. A
     * stored value other than the three known ones leaves all three rows unselected. The
     * default-focus button saves "default", just as the default row does.
     */
    private fun setupStreamFormatSelection() {
        val selectedFormat = AppPreferences.getString(PrefKey.KEY_SETTING_USER_SELECTED_STREAM_FORMAT, "default")
        when (selectedFormat) {
            "ts" -> selectStreamLayout(binding.layoutTs)
            "m3u8" -> selectStreamLayout(binding.layoutM3u8)
            "default" -> selectStreamLayout(binding.layoutDefault)
        }

        binding.layoutTs.setOnClickListener { v -> selectStreamLayout(binding.layoutTs); AppPreferences.put(PrefKey.KEY_SETTING_USER_SELECTED_STREAM_FORMAT, "ts") }
        binding.layoutM3u8.setOnClickListener { v -> selectStreamLayout(binding.layoutM3u8); AppPreferences.put(PrefKey.KEY_SETTING_USER_SELECTED_STREAM_FORMAT, "m3u8") }
        binding.layoutDefault.setOnClickListener { v -> selectStreamLayout(binding.layoutDefault); AppPreferences.put(PrefKey.KEY_SETTING_USER_SELECTED_STREAM_FORMAT, "default") }
        binding.btnStreamDefaultFocus.setOnClickListener { v -> selectStreamLayout(binding.layoutDefault); AppPreferences.put(PrefKey.KEY_SETTING_USER_SELECTED_STREAM_FORMAT, "default") }
    }

    /**
     * Connects three view-model streams. closeScreen finishes the activity, parentalControlScreen
     * swaps the parental fragment, and settingsChanged sets finishOnBack.
     */
    private fun observeViewModel() {
        viewModel.closeScreen.observe(this) {
            if (it == true) {
                finish()
            }
        }

        viewModel.parentalControlScreen.observe(this) {
            // Values 0 to 4 pick the set-password, enter-password, change-password, category and
            // option screens. Each new fragment becomes currentFragment before it replaces the
            // container's content.
            when (it) {
                3 -> {
                    setHeaderTitle(resources.getString(R.string.parental_control))
                    currentFragment = ParentalControl_CategoryFragment.newInstance()
                }
                2 -> {
                    setHeaderTitle(resources.getString(R.string.change_parental_password))
                    currentFragment = ParentalControl_ChangePasswordFragment.newInstance()
                }
                1 -> {
                    setHeaderTitle(resources.getString(R.string.enter_your_parental_password))
                    currentFragment = ParentalControl_PasswordFragment.newInstance()
                }
                4 -> {
                    setHeaderTitle(resources.getString(R.string.parental_password_action))
                    currentFragment = ParentalControl_SelectOptionFragment.newInstance()
                }
                0 -> {
                    setHeaderTitle(resources.getString(R.string.set_password_title))
                    currentFragment = ParentalControl_SetPasswordFragment.newInstance()
                }
            }
            // For any other value currentFragment keeps its old instance, which is then placed
            // into the container again.
            if (currentFragment != null) {
                replaceFragment(
                    currentFragment!!,
                    R.id.parental_fragment_container
                )
            }
        }

        viewModel.settingsChanged.observe(this) {
            finishOnBack = true
        }
    }

    /**
     * Reads each stored player setting into its label, using the same defaults the reset branch in
     * onPlayerSettingClick writes. It then routes clicks on all these views and the reset button
     * to onPlayerSettingClick.
     */
    private fun setupPlayerSection() {
        // Any stored value other than "ts", ignoring case, is shown as m3u8.
        binding.txtLiveStreamFormat.text =
            if (AppPreferences.getString(
                    PrefKey.KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV,
                    "ts"
                ).equals("ts", ignoreCase = true)
            ) {
                resources.getString(
                    R.string.stream_format_ts
                )
            } else {
                resources.getString(
                    R.string.stream_format_m3u8
                )
            }

        binding.txtPlayerLiveTv.text = AppPreferences.getString(
            PrefKey.KEY_SETTINGS_PLAYER_FOR_LIVE_TV,
            Constants.DEFAULT_PLAYER
        )

        binding.txtPlayerMovie.text = AppPreferences.getString(
            PrefKey.KEY_SETTINGS_PLAYER_FOR_MOVIE,
            Constants.DEFAULT_PLAYER
        )

        binding.txtPlayerSeries.text = AppPreferences.getString(
            PrefKey.KEY_SETTINGS_PLAYER_FOR_SERIES,
            Constants.DEFAULT_PLAYER
        )

        binding.txtPlayerEpg.text = AppPreferences.getString(
            PrefKey.KEY_SETTINGS_PLAYER_FOR_EPG,
            Constants.DEFAULT_PLAYER
        )

        binding.txtPlayerCloudshift.text = AppPreferences.getString(
            PrefKey.KEY_SETTINGS_PLAYER_FOR_CLOUDSHIFT,
            Constants.DEFAULT_PLAYER
        )

        // Catchup alone has a default that depends on the layout, and the reset branch uses the
        // same rule.
        binding.txtPlayerCatchup.text = AppPreferences.getString(
            PrefKey.KEY_SETTINGS_PLAYER_FOR_CATCHUP,
            if (appData.isMobileLayout()) PSPlayerType.EXO.name else PSPlayerType.PURPLE.name
        )

        val bufferDuration = AppPreferences.getInt(PrefKey.KEY_EXO_MAX_BUFFER_DURATION, 10000)
        // An unknown duration shows the 10-second label, without changing the stored value.
        binding.txtExoBuffer.text = when (bufferDuration) {
            10000 -> resources.getString(R.string.buffer_10_sec)
            20000 -> resources.getString(R.string.buffer_20_sec)
            30000 -> resources.getString(R.string.buffer_30_sec)
            40000 -> resources.getString(R.string.buffer_40_sec)
            50000 -> resources.getString(R.string.buffer_50_sec)
            else -> resources.getString(R.string.buffer_10_sec)
        }

        val decoder = AppPreferences.getString(PrefKey.KEY_APP_PLAYER_DECODER, DecoderType.HARDWARE_DECODER.nm)
        // A decoder value that matches neither type leaves the label unchanged.
        if (decoder == DecoderType.HARDWARE_DECODER.nm) {
            binding.txtDecoder.text = resources.getString(R.string.hardware_decoder)
        } else if (decoder == DecoderType.SOFTWARE_DECODER.nm) {
            binding.txtDecoder.text = resources.getString(R.string.software_decoder)
        }

        val listener = View.OnClickListener { view -> onPlayerSettingClick(view) }
        binding.txtLiveStreamFormat.setOnClickListener(listener)
        binding.txtPlayerLiveTv.setOnClickListener(listener)
        binding.txtPlayerMovie.setOnClickListener(listener)
        binding.txtPlayerSeries.setOnClickListener(listener)
        binding.txtPlayerEpg.setOnClickListener(listener)
        binding.txtPlayerCloudshift.setOnClickListener(listener)
        binding.txtPlayerCatchup.setOnClickListener(listener)
        binding.txtDecoder.setOnClickListener(listener)
        binding.txtExoBuffer.setOnClickListener(listener)
        binding.btnResetDefault.setOnClickListener(listener)
    }

    /**
     * The views given the focus listener here must match the list in onFocusChange, or their focus
     * changes will not scale them.
     */
    private fun setClickListeners() {
        binding.layoutRefreshLive.setOnClickListener(this)
        binding.layoutRefreshEpg.setOnClickListener(this)
        binding.layoutRefreshMovie.setOnClickListener(this)
        binding.layoutRefreshSeries.setOnClickListener(this)
        binding.layoutRefreshAll.setOnClickListener(this)
        binding.includeHeaderLayout.imgHeaderBack.setOnClickListener(this)
        binding.layoutRadioTv.onFocusChangeListener = this
        binding.layoutRadioMobile.onFocusChangeListener = this
        binding.layoutRefreshLive.onFocusChangeListener = this
        binding.layoutRefreshEpg.onFocusChangeListener = this
        binding.layoutRefreshMovie.onFocusChangeListener = this
        binding.layoutRefreshSeries.onFocusChangeListener = this
        binding.layoutRefreshAll.onFocusChangeListener = this
        binding.tabLayout.onFocusChangeListener = this
        binding.btnClearCache.onFocusChangeListener = this
        binding.btnTimeZoneSave.onFocusChangeListener = this
        binding.btnResetDefault.onFocusChangeListener = this
        binding.chkUserConsent.onFocusChangeListener = this
    }

    /**
     * setPadding takes pixels, so this adds 30 px on the left and right, only on the mobile
     * layout.
     */
    private fun adjustSettingPadding() {
        if (appData.isMobileLayout()) {
            binding.hgvSetting.setPadding(30, 0, 30, 0)
        }
    }

    /**
     * Any of the nine dropdown views opens showPlayerPopup. The reset button writes the defaults
     * to preferences and to the labels together, so the panel matches storage without being
     * rebuilt.
     */
    private fun onPlayerSettingClick(v: View?) {
        val resId = v?.id
        if ((resId == R.id.txt_live_stream_format) ||
            (resId == R.id.txt_player_live_tv) ||
            (resId == R.id.txt_player_movie) ||
            (resId == R.id.txt_player_series) ||
            (resId == R.id.txt_player_epg) ||
            (resId == R.id.txt_player_cloudshift) ||
            (resId == R.id.txt_player_catchup) ||
            (resId == R.id.txt_decoder) ||
            (resId == R.id.txt_exo_buffer)
        ) {
            showPlayerPopup(v)
        } else if (resId == R.id.btn_reset_default) {
            // Restores every player setting to its default value.
            AppPreferences.put(PrefKey.KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV, "ts")
            // These are the same fallbacks setupPlayerSection reads with, so reopening the section
            // shows exactly what is written here.
            AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_LIVE_TV, Constants.DEFAULT_PLAYER)
            AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_MOVIE, Constants.DEFAULT_PLAYER)
            AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_SERIES, Constants.DEFAULT_PLAYER)
            AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_EPG, Constants.DEFAULT_PLAYER)
            AppPreferences.put(
                PrefKey.KEY_SETTINGS_PLAYER_FOR_CATCHUP,
                if (appData.isMobileLayout()) PSPlayerType.EXO.name else PSPlayerType.PURPLE.name
            )
            AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_CLOUDSHIFT, Constants.DEFAULT_PLAYER)
            AppPreferences.put(PrefKey.KEY_EXO_MAX_BUFFER_DURATION, 10000)
            AppPreferences.put(PrefKey.KEY_APP_PLAYER_DECODER, DecoderType.HARDWARE_DECODER.nm)
            binding.txtLiveStreamFormat.text = resources.getString(R.string.stream_format_ts)
            binding.txtPlayerLiveTv.text = Constants.DEFAULT_PLAYER
            binding.txtPlayerMovie.text = Constants.DEFAULT_PLAYER
            binding.txtPlayerSeries.text = Constants.DEFAULT_PLAYER
            binding.txtPlayerEpg.text = Constants.DEFAULT_PLAYER
            binding.txtPlayerCloudshift.text = Constants.DEFAULT_PLAYER
            binding.txtPlayerCatchup.text =
                if (appData.isMobileLayout()) PSPlayerType.EXO.name else PSPlayerType.PURPLE.name
            binding.txtExoBuffer.text = resources.getString(R.string.buffer_10_sec)
            binding.txtDecoder.text = resources.getString(R.string.hardware_decoder)
        }
    }

    /**
     * Each refresh row logs REFRESH_DATA with what it refreshes, then calls openDataFetch; the
     * back icon closes the screen.
     */
    override fun onClick(v: View?) {
        when {
            v?.id == R.id.layout_refresh_live -> {
                // An M3U login needs both appData.isM3uLogin and the stored KEY_IS_M3U_LOGIN flag.
                // In that case the live row refreshes the whole playlist by URL, not just live
                // streams.
                if (appData.isM3uLogin() && AppPreferences.getBoolean(PrefKey.KEY_IS_M3U_LOGIN)) {
                    eventTracker.log(PSEventName.REFRESH_DATA.name, PSLoginType.M3U.name)
                    openDataFetch(null, true)
                } else {
                    eventTracker.log(PSEventName.REFRESH_DATA.name, PSStreamType.LIVE.name)
                    openDataFetch(PSStreamType.LIVE)
                }
            }
            v?.id == R.id.layout_refresh_epg -> {
                eventTracker.log(PSEventName.REFRESH_DATA.name, PSStreamType.EPG.name)
                openDataFetch(PSStreamType.EPG)
            }
            v?.id == R.id.layout_refresh_movie -> {
                eventTracker.log(PSEventName.REFRESH_DATA.name, PSStreamType.VOD.name)
                openDataFetch(PSStreamType.VOD)
            }
            v?.id == R.id.layout_refresh_series -> {
                eventTracker.log(PSEventName.REFRESH_DATA.name, PSStreamType.SERIES.name)
                openDataFetch(PSStreamType.SERIES)
            }
            v?.id == R.id.layout_refresh_all -> {
                eventTracker.log(PSEventName.REFRESH_DATA.name, "ALL")
                // A null type asks DataFetcher for every kind at once.
                openDataFetch(null)
            }
            v?.id == R.id.img_header_back -> finish()
        }
    }

    /**
     * Hides all sixteen panels, then shows the one given; a null argument leaves them all hidden.
     */
    private fun showOnlySection(section: View?) {
        binding.layoutAccountInfo.visibility = View.GONE
        binding.layoutStreamFormat.visibility = View.GONE
        binding.layoutParentalControl.visibility = View.GONE
        binding.layoutDeviceType.visibility = View.GONE
        binding.layoutPlayerSelection.visibility = View.GONE
        binding.layoutExternalPlayer.visibility = View.GONE
        binding.layoutTimeFormat.visibility = View.GONE
        binding.layoutClearCache.visibility = View.GONE
        binding.layoutChangeLanguage.visibility = View.GONE
        binding.layoutPrivacyPolicy.visibility = View.GONE
        binding.layoutCheckUpdate.visibility = View.GONE
        binding.layoutFragmentContainer.visibility = View.GONE
        binding.layoutGeneralSetting.visibility = View.GONE
        binding.layoutRefreshData.visibility = View.GONE
        binding.layoutRemoveAds.visibility = View.GONE
        binding.layoutUserConsent.visibility = View.GONE
        section?.visibility = View.VISIBLE
    }

    /**
     * The visible check image marks the chosen device type, and the other one is hidden.
     */
    private fun selectDeviceRadio(radio: ImageView) {
        binding.radioTv.visibility = View.GONE
        binding.radioMobile.visibility = View.GONE
        radio.visibility = View.VISIBLE
    }

    /**
     * Clears the selected state on all three format rows before marking the given one, so exactly
     * one row is selected.
     */
    private fun selectStreamLayout(layout: LinearLayout) {
        binding.layoutTs.isSelected = false
        binding.layoutM3u8.isSelected = false
        binding.layoutDefault.isSelected = false
        layout.isSelected = true
    }

    /**
     * Several header items are hidden on this screen. The extras are read before
     * setSettingAdapter, whose posted selection uses initialSettingType.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingBinding.inflate(layoutInflater)
        setBaseContentView(binding.root)
        if (intent != null) {
            if (intent.hasExtra("isFrom")) {
                // "isFrom" carries a setting type value such as 14, not a list position.
                initialSettingType = intent.getIntExtra("isFrom", -1)
            }
            if (intent.hasExtra("isFromDashboard")) {
                isFromDashboard = intent.getBooleanExtra("isFromDashboard", false)
            }
        }
        adjustSettingPadding()
        initBase()
        binding.includeHeaderLayout.btnSetting.visibility = View.GONE
        binding.includeHeaderLayout.imgHeaderParentalLock.visibility = View.GONE
        binding.includeHeaderLayout.imgHeaderSwitchProfile.visibility = View.GONE
        binding.includeHeaderLayout.imgWifi.visibility = View.GONE
        binding.includeHeaderLayout.imgHeaderAnnouncement.visibility = View.GONE
        binding.includeHeaderLayout.txtAnnouncementCount.visibility = View.GONE
        setClickListeners()
        observeViewModel()
        // Called last, after the listeners and observers are in place, so the first panel shown
        // can use them.
        setSettingAdapter()
    }

    /**
     * Scales only the views in this list, to 1.1 when focused and 1.0 when not; any other view
     * returns early.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (view != null) {
            if (view !== binding.layoutRadioTv && view !== binding.layoutRadioMobile &&
                view !== binding.layoutRefreshLive && view !== binding.layoutRefreshEpg &&
                view !== binding.layoutRefreshMovie && view !== binding.layoutRefreshSeries &&
                view !== binding.layoutRefreshAll && view !== binding.tabLayout &&
                view !== binding.btnClearCache && view !== binding.btnTimeZoneSave &&
                view !== binding.btnResetDefault && view !== binding.chkUserConsent
            ) {
                return
            }
            AnimUtils.scaleView(view, if (hasFocus) 1.1f else 1.0f)
        }
    }

    // Moves D-pad focus between the setting list and the section shown for the selected setting.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only ACTION_DOWN events are examined. Any case that does not return falls through to the
        // default handling at the end.
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // With three columns, positions from size - 3 upward count as the bottom. With
                    // 10 languages, positions 7, 8 and 9 send focus to the setting list.
                    if (binding.layoutChangeLanguage.visibility == View.VISIBLE && languageIndex >= languages.size - 3) {
                        return binding.hgvSetting.requestFocus()
                    }
                    // From the tab strip, Down moves into the shown tab's first focus target and
                    // consumes the key; with no fragment recorded, default handling runs.
                    if (binding.layoutGeneralSetting.visibility == View.VISIBLE && binding.tabLayout.hasFocus()) {
                        if (currentFragment != null) {
                            when (currentFragment) {
                                is GeneralSetting_AutoUpdateFragment -> (currentFragment as GeneralSetting_AutoUpdateFragment).requestFirstFocus()
                                is GeneralSetting_CatchUpSettingFragment -> (currentFragment as GeneralSetting_CatchUpSettingFragment).requestFirstFocus()
                                is GeneralSetting_PlaybackSettingFragment -> (currentFragment as GeneralSetting_PlaybackSettingFragment).requestFirstFocus()
                                is GeneralSetting_OtherSettingFragment -> (currentFragment as GeneralSetting_OtherSettingFragment).requestFirstFocus()
                            }
                            return true
                        }
                    }
                }
                KeyEvent.KEYCODE_DPAD_UP -> {
                    // Up from the setting list enters the visible panel: the language grid, the
                    // privacy WebView, the TV radio row, or the parental fragment's first field.
                    // Panels not named here get default handling.
                    if (binding.hgvSetting.hasFocus()) {
                        if (binding.layoutChangeLanguage.visibility == View.VISIBLE && !binding.vgvChooseLanguage.hasFocus()) {
                            return binding.vgvChooseLanguage.requestFocus()
                        }
                        if (binding.layoutPrivacyPolicy.visibility == View.VISIBLE && !binding.webPrivacy.hasFocus()) {
                            return binding.webPrivacy.requestFocus()
                        }
                        if (binding.layoutDeviceType.visibility == View.VISIBLE && binding.hgvSetting.hasFocus()) {
                            return binding.layoutRadioTv.requestFocus()
                        }
                        if (binding.layoutParentalControl.visibility == View.VISIBLE) {
                            if (binding.hgvSetting.hasFocus() && currentFragment != null) {
                                if (currentFragment is ParentalControl_SetPasswordFragment) {
                                    (currentFragment as ParentalControl_SetPasswordFragment).requestFirstFocus()
                                } else if (currentFragment is ParentalControl_PasswordFragment) {
                                    (currentFragment as ParentalControl_PasswordFragment).requestFirstFocus()
                                } else if (currentFragment is ParentalControl_ChangePasswordFragment) {
                                    (currentFragment as ParentalControl_ChangePasswordFragment).requestFirstFocus()
                                } else if (currentFragment is ParentalControl_SelectOptionFragment) {
                                    (currentFragment as ParentalControl_SelectOptionFragment).requestFirstFocus()
                                } else if (currentFragment is ParentalControl_CategoryFragment) {
                                    (currentFragment as ParentalControl_CategoryFragment).requestFirstFocus()
                                }
                                // Consumed even when currentFragment is none of the five parental
                                // types.
                                return true
                            }
                        }
                    }
                }
                // Left from the stream-format default button or from the reset button returns
                // focus to the setting list.
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (binding.btnStreamDefaultFocus.hasFocus()) {
                        return binding.hgvSetting.requestFocus()
                    } else if (binding.btnResetDefault.hasFocus()) {
                        return binding.hgvSetting.requestFocus()
                    } else if (binding.layoutParentalControl.visibility == View.VISIBLE) {
                        if (binding.layoutParentalControl.hasFocus()) {
                            // In the category fragment, Left goes to the setting list only from
                            // the category list. Elsewhere it calls setChannelFocus(false) and
                            // consumes the key.
                            if (currentFragment != null && currentFragment is ParentalControl_CategoryFragment) {
                                return if ((currentFragment as ParentalControl_CategoryFragment).isCategoryListFocused()) {
                                    binding.hgvSetting.requestFocus()
                                } else {
                                    (currentFragment as ParentalControl_CategoryFragment).setChannelFocus(false)
                                    true
                                }
                            }
                        }
                    }
                }
                KeyEvent.KEYCODE_BACK -> {
                    // Back first pulls focus out of the web view or the parental panel into the
                    // setting list, instead of closing the screen.
                    if (binding.layoutPrivacyPolicy.visibility == View.VISIBLE && binding.webPrivacy.hasFocus()) {
                        return binding.hgvSetting.requestFocus()
                    } else if (binding.layoutParentalControl.visibility == View.VISIBLE && binding.layoutParentalControl.hasFocus()) {
                        return binding.hgvSetting.requestFocus()
                    } else if (finishOnBack) {
                        appData.settingsClosedSubject().onNext(true)
                        finish(); return true
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
