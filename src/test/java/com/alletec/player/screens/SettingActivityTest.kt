/*
 * Tests the settings screen one setting at a time. Each test launches it with an "isFrom" value
 * through open, and open idles so the screen can build that setting's views. setUp locks parental
 * control, stores a connection and fetches live TV before each test, because several tests then
 * open ChannelDetailActivity to see a setting take effect. Helpers type into fields, lay out and
 * read the rows of the open drop-down list, and read stored state back through PurpleSDK's
 * database or an intent's extras. The default locale is put back in tearDown because a test
 * changes the language.
 */
package com.alletec.player.screens

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.activities.ChannelDetailActivity
import com.alletec.player.activities.DashboardActivity
import com.alletec.player.activities.FetchDataActivity
import com.alletec.player.activities.SettingActivity
import com.alletec.player.models.FetchDataModel
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.example.purpleiptv.R
import com.fof.android.vlcplayer.VLCPlayer
import io.nn.neun.AppData
import io.nn.neun.AppPreferences
import io.nn.neun.LanguageAdapter
import io.nn.neun.PrefKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The settings screen against the stub panel, after an Xtream login and a fetch of the live
 * channels (News One, News Two in "News", Sport Arena in "Sports"). Each test opens the screen at
 * one setting through the "isFrom" extra (a setting type), as the screen itself allows.
 */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private val env = AppTestEnvironment()
    private val locale = Locale.getDefault()

    @Before
    fun setUp() {
        AppData.setMobileDevice(true)
        // Parental control starts locked; tests that go straight to changing the password unlock
        // it first.
        AppData.setParentalLocked(true)
        env.storeConnection("demo", "demo123", "Home")
        var done = false
        PurpleSDK.fetchLiveTv().onResponse { done = true }.onError { error: PSError -> throw AssertionError("fetch: ${error.errorCode}") }.execute()
        // Waits on the callback flag; a failed fetch throws with its error code.
        env.await("the live channels") { done }
    }

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        env.close()
    }

    @Test
    fun theDashboardOpensTheSettings() {
        val dashboard = env.launch(DashboardActivity::class.java)
        env.click(dashboard, R.id.btn_setting)
        val settings = env.launch<SettingActivity>(env.awaitStarted(SettingActivity::class.java))
        env.idle(100)
        assertTrue(settings.findViewById<View>(R.id.layout_account_info).isShown)
        assertEquals(settings.getString(R.string.xstream_code), settings.findViewById<TextView>(R.id.txt_playlist_type).text.toString())
        // The username fills in asynchronously, so it is polled, while the texts before it are
        // already set after the idle.
        env.await("the account's username") { settings.findViewById<TextView>(R.id.txt_username).text.toString() == "demo" }
        assertEquals("Active", settings.findViewById<TextView>(R.id.txt_account_status).text.toString())
    }

    @Test
    fun setsTheParentalPassword() {
        val settings = open(2)
        // New and confirm differ, so nothing is stored: the preference stays "" and the error is
        // shown.
        type(settings, R.id.et_parental_new_pwd, "1234")
        type(settings, R.id.et_parental_confirm_pwd, "4321")
        env.click(settings, R.id.btn_parental_save)
        assertEquals("", AppPreferences.getString(PrefKey.KEY_PARENTAL_CONTROL_PWD))
        assertTrue(settings.findViewById<View>(R.id.txt_parental_error).isShown)

        // Only the confirm field is retyped, because the new field still holds "1234".
        type(settings, R.id.et_parental_confirm_pwd, "1234")
        env.click(settings, R.id.btn_parental_save)
        assertEquals("1234", AppPreferences.getString(PrefKey.KEY_PARENTAL_CONTROL_PWD))
        assertTrue(settings.findViewById<View>(R.id.btn_parental_change_password).isShown)
    }

    @Test
    fun asksForTheParentalPasswordAndRefusesAWrongOne() {
        AppPreferences.put(PrefKey.KEY_PARENTAL_CONTROL_PWD, "1234")
        // With a password stored and the lock on, the screen first asks for the password, and the
        // change button is not in the layout at all, so findViewById returns null.
        val settings = open(2)
        type(settings, R.id.et_parental_pwd, "0000")
        env.click(settings, R.id.btn_parental_submit)
        assertTrue(settings.findViewById<View>(R.id.txt_parental_error).isShown)
        assertNull(settings.findViewById<View>(R.id.btn_parental_change_password))

        type(settings, R.id.et_parental_pwd, "1234")
        env.click(settings, R.id.btn_parental_submit)
        assertTrue(settings.findViewById<View>(R.id.btn_parental_change_password).isShown)
    }

    @Test
    fun changesTheParentalPassword() {
        AppPreferences.put(PrefKey.KEY_PARENTAL_CONTROL_PWD, "1234")
        AppData.setParentalLocked(false)
        val settings = open(2)
        env.click(settings, R.id.btn_parental_change_password)
        // A wrong old password with matching new ones is refused, and the stored "1234" stays.
        type(settings, R.id.et_parental_old_pwd, "9999")
        type(settings, R.id.et_parental_new_pwd, "5678")
        type(settings, R.id.et_parental_confirm_pwd, "5678")
        env.click(settings, R.id.btn_parental_save)
        assertTrue(settings.findViewById<View>(R.id.txt_parental_error).isShown)
        assertEquals("1234", AppPreferences.getString(PrefKey.KEY_PARENTAL_CONTROL_PWD))

        type(settings, R.id.et_parental_old_pwd, "1234")
        env.click(settings, R.id.btn_parental_save)
        assertEquals("5678", AppPreferences.getString(PrefKey.KEY_PARENTAL_CONTROL_PWD))
        assertTrue(settings.findViewById<View>(R.id.btn_parental_change_password).isShown)
    }

    @Test
    fun aCategoryLockedInTheSettingsAsksForThePinOnLiveTv() {
        AppPreferences.put(PrefKey.KEY_PARENTAL_CONTROL_PWD, "1234")
        AppData.setParentalLocked(false)
        val settings = open(2)
        env.click(settings, R.id.btn_parental_lock_categories)
        val categories = settings.findViewById<RecyclerView>(R.id.rv_parental_categories)
        // Row 0 of the category list is News, and clicking it locks category id "1" in the
        // database, which isLocked polls for.
        val news = env.rowAt(categories, 0) as TextView
        assertEquals("News", news.text.toString())
        news.performClick()
        env.await("the lock of News") { isLocked("1") }

        val liveTv = env.launch(ChannelDetailActivity::class.java)
        env.await("the categories") { liveTv.binding.vgvChannelCategory.adapter?.itemCount == 5 }
        env.await("the channels of All") { liveTv.binding.vgvChannelList.adapter?.itemCount == 3 }
        // Row 3 of live TV's category list is News. Being locked, it asks for the PIN, and once
        // "1234" is accepted the channel list drops from the 3 of All to the 2 in News.
        env.rowAt(liveTv.binding.vgvChannelCategory, 3).performClick()
        env.idle(100)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.et_parental_pin).setText("1234")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        env.await("the News channels") { liveTv.binding.vgvChannelList.adapter?.itemCount == 2 }
    }

    /**
     * Row 0 of the player list stores "VLC", and a playing VLCPlayer must then turn up in live
     * TV's player container.
     */
    @Test
    fun vlcChosenForLiveTvPlaysLiveTvInVlc() = theLiveTvPlayerChosenPlaysTheChannel(0, "VLC") { it is VLCPlayer && it.isPlaying }

    /**
     * Row 2 of the player list stores "PURPLE", and a playing PurpleVideoView must then turn up.
     */
    @Test
    fun purpleChosenForLiveTvPlaysLiveTvInThePurplePlayer() =
        theLiveTvPlayerChosenPlaysTheChannel(2, "PURPLE") { it is PurpleVideoView && it.isPlaying }

    private fun theLiveTvPlayerChosenPlaysTheChannel(row: Int, player: String, playing: (View) -> Boolean) {
        // Chooses the player at the given row, checks both the stored value and the label, then
        // plays channel 0 in live TV and waits for a direct child of the player container that
        // matches the predicate.
        val settings = open(3)
        env.click(settings, R.id.txt_player_live_tv)
        popupRow(row).performClick()
        assertEquals(player, AppPreferences.getString(PrefKey.KEY_SETTINGS_PLAYER_FOR_LIVE_TV))
        assertEquals(player, settings.findViewById<TextView>(R.id.txt_player_live_tv).text.toString())

        val liveTv = env.launch(ChannelDetailActivity::class.java)
        env.rowAt(liveTv.binding.vgvChannelList, 0).performClick()
        env.await("$player playing") {
            val container = liveTv.binding.flPlayerContainer
            (0 until container.childCount).map { container.getChildAt(it) }.any(playing)
        }
    }

    @Test
    fun storesTheTimeFormatAndZone() {
        val settings = open(5)
        // The second time format is stored as "HH:mm".
        env.click(settings, R.id.time_format_second)
        assertEquals("HH:mm", AppPreferences.getString(PrefKey.KEY_SETTINGS_TIME_FORMAT))
        env.click(settings, R.id.txt_time_zone)
        val zone = popupRow(2) as TextView
        zone.performClick()
        val chosen = AppPreferences.getString(PrefKey.KEY_SETTINGS_TIME_ZONE)
        // A zone row's text begins with the zone id that gets stored.
        assertTrue(zone.text.startsWith(chosen))

        val again = open(5)
        assertTrue(again.findViewById<View>(R.id.time_format_second).isSelected)
        assertFalse(again.findViewById<View>(R.id.time_format_first).isSelected)
        // When the screen is opened again, the time zone label shows the stored id followed by
        // "-".
        assertTrue(again.findViewById<TextView>(R.id.txt_time_zone).text.startsWith("$chosen-"))

        var guide = false
        // The guide is fetched so that channel 0 has a programme on air to show.
        PurpleSDK.fetchEpg().onResponse { guide = true }.execute()
        env.await("the guide") { guide }
        val liveTv = env.launch(ChannelDetailActivity::class.java)
        env.rowAt(liveTv.binding.vgvChannelList, 0).performClick()
        env.await("the programme on air") { liveTv.binding.txtProgramTitle.text.toString() == "News at Noon" }
        val start = Instant.ofEpochMilli(ChannelDetailActivity.epgDescription!!.start_time)
        // The expected start time is the programme's start in epoch milliseconds, formatted as
        // HH:mm in the chosen zone, so both stored settings must reach the live TV screen.
        assertEquals(DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.of(chosen)).format(start), liveTv.binding.txtStartTime.text.toString())
    }

    @Test
    fun storesTheLanguage() {
        val settings = open(7)
        val grid = settings.findViewById<RecyclerView>(R.id.vgv_choose_language)
        // Row 1 of the language grid stores "fr" only after the dialog's positive button is
        // pressed, and the settings screen then finishes.
        env.rowAt(grid, 1).findViewById<View>(R.id.txt_language).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        env.idle(100)
        assertEquals("fr", AppPreferences.getString(PrefKey.KEY_CURRENT_LANGUAGE_CODE))
        assertTrue(settings.isFinishing)

        val again = open(7)
        val adapter = again.findViewById<RecyclerView>(R.id.vgv_choose_language).adapter as LanguageAdapter
        // Opened again, the language list marks row 1 as selected.
        assertEquals(1, adapter.selectedPosition)
    }

    @Test
    fun storesTheDeviceType() {
        val settings = open(14)
        assertTrue(settings.findViewById<View>(R.id.radio_tv).isShown)
        // Choosing mobile stores "Mobile", and AppData.isMobileLayout is true straight after.
        env.click(settings, R.id.layout_radio_mobile)
        assertEquals("Mobile", AppPreferences.getString(PrefKey.KEY_DEVICE_TYPE))
        assertTrue(AppData.isMobileLayout())

        val again = open(14)
        assertTrue(again.findViewById<View>(R.id.radio_mobile).isShown)
        assertFalse(again.findViewById<View>(R.id.radio_tv).isShown)
    }

    @Test
    fun refreshDataOpensTheFetchScreenForTheChosenType() {
        val settings = open(12)
        env.click(settings, R.id.layout_refresh_movie)
        // Refreshing movies opens the fetch screen with a FetchDataModel whose media type is "VOD"
        // and that is marked as coming from settings.
        val movies = fetchModel(env.awaitStarted(FetchDataActivity::class.java))
        assertEquals("VOD", movies.mediaType)
        assertTrue(movies.isFromSetting)

        env.click(settings, R.id.layout_refresh_all)
        // Refresh all sends no media type, so mediaType is null.
        assertNull(fetchModel(env.awaitStarted(FetchDataActivity::class.java)).mediaType)
    }

    @Test
    fun clearCacheEmptiesTheCache() {
        val settings = open(6)
        // A file in a subfolder checks that clearing removes nested content too, leaving cacheDir
        // with no entries.
        val cached = File(settings.cacheDir, "images/logo.png")
        cached.parentFile!!.mkdirs()
        cached.writeText("cached")
        env.click(settings, R.id.btn_clear_cache)
        assertFalse(cached.exists())
        assertTrue(settings.cacheDir.listFiles().isNullOrEmpty())
        assertEquals(settings.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast())
    }

    /** Opens the settings at a setting type, as the "isFrom" extra does. */
    private fun open(settingType: Int): SettingActivity {
        val settings = env.launch<SettingActivity>(Intent(env.app, SettingActivity::class.java).putExtra("isFrom", settingType))
        // The idle gives the screen time to build the views of the chosen setting before the test
        // touches them.
        env.idle(300)
        return settings
    }

    private fun type(settings: SettingActivity, id: Int, text: String) {
        settings.findViewById<EditText>(id).setText(text)
    }

    /** The row of the open drop-down list, laid out as the popup shows it. */
    private fun popupRow(position: Int): View {
        // The list is taken from the latest popup window Robolectric recorded for the app, which
        // is the drop-down the last click opened.
        val list = shadowOf(env.app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv)
        // The list is measured and laid out by hand so that its rows exist. A freshly laid out
        // list starts at its top, so the child index equals the row position.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 600, list.measuredHeight)
        return list.getChildAt(position)
    }

    /** Whether live TV's category list has the category locked. */
    @Suppress("DEPRECATION")
    private fun isLocked(categoryId: String): Boolean {
        var category: LiveChannelModel? = null
        var done = false
        // The categories are read through a callback and the flag is polled; !! fails the test if
        // no category has the id.
        PurpleSDK.getDb().liveTv().getChannelCategories { list ->
            category = list.firstOrNull { it.category_id == categoryId }
            done = true
        }
        env.await("the categories") { done }
        return category!!.parental_control
    }

    /**
     * getParcelableExtra with only a key is deprecated on newer Android, hence the suppression; !!
     * fails the test when the extra is missing.
     */
    @Suppress("DEPRECATION")
    private fun fetchModel(intent: Intent): FetchDataModel = intent.getParcelableExtra("FETCH_DATA_MODEL")!!
}
