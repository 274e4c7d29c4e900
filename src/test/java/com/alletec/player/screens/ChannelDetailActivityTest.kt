/*
 * Checks the live TV screen against the stub server's data. setUp() marks the device as a phone,
 * logs in through the SDK and fetches the live channels and the guide, waiting for each. open()
 * then launches the screen and waits for the "All" list. The helpers read lists back from their
 * adapters, the playing stream from the player view and database rows through SDK callbacks. Each
 * read is wrapped in env.await() because the answers arrive asynchronously.
 */
package com.alletec.player.screens

import android.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.view.inputmethod.EditorInfo
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.activities.ChannelDetailActivity
import com.alletec.player.activities.DashboardActivity
import com.alletec.player.models.CustomModel
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdknums.PSSortOption
import com.example.purpleiptv.R
import io.nn.neun.AppData
import io.nn.neun.AppPreferences
import io.nn.neun.LiveChannelDaoImpl
import io.nn.neun.PrefKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The live TV screen against the stub panel, after an Xtream login and a fetch of the live channels
 * and the programme guide (News One, News Two in "News", Sport Arena in "Sports"). The device is a
 * phone, so a tap on a channel both selects (and loads its guide) and plays it.
 */
@RunWith(RobolectricTestRunner::class)
class ChannelDetailActivityTest {
    private val env = AppTestEnvironment()

    @Before
    fun setUp() {
        AppData.setMobileDevice(true)
        env.storeConnection("demo", "demo123", "Home")
        // Each fetch is awaited before the next starts, so the guide is fetched only after the
        // live channels are stored.
        fetch { PurpleSDK.fetchLiveTv() }
        fetch { PurpleSDK.fetchEpg() }
    }

    @After
    fun tearDown() = env.close()

    @Test
    fun theDashboardOpensLiveTv() {
        val dashboard = env.launch(DashboardActivity::class.java)
        env.click(dashboard, R.id.btn_live_tv)
        env.awaitStarted(ChannelDetailActivity::class.java)
    }

    @Test
    fun listsTheCategoriesAndTheChannelsOfTheChosenOne() {
        val screen = open()
        // The first three rows are fixed entries and the stub's categories follow them, so row 3
        // is "News".
        assertEquals(listOf("All", "Favorites", "Recently Added", "News", "Sports"), categoryNames(screen))
        assertEquals(listOf("News One", "News Two", "Sport Arena"), channelNames(screen))

        env.clickRow(screen.binding.vgvChannelCategory, 3)
        env.await("the News channels") { channelNames(screen) == listOf("News One", "News Two") }
    }

    @Test
    fun pagesThroughALongCategory() {
        // 120 extra News channels make 123 in "All". The test expects pages of 50, so the first
        // page shows 50 rows and the second brings the count to 100.
        addChannels(120)
        val screen = open()
        env.await("the first page") { channelNames(screen).size == 50 }

        // Selecting row 45, near the end of the first page, and then scrolling by 10 pixels is
        // what the test expects to load the next page.
        screen.binding.vgvChannelList.setSelectedPosition(45)
        env.idle(500)
        screen.binding.vgvChannelList.scrollBy(0, 10)
        env.await("the second page") { channelNames(screen).size == 100 }
    }

    @Test
    fun searchesTheChannels() {
        val screen = open()
        env.click(screen, R.id.btn_search)
        assertTrue(screen.binding.flSearch.isShown)

        val search = screen.findViewById<EditText>(R.id.et_search)
        search.setText("Sport")
        // The search is sent with the keyboard's search action, and its results fill
        // vgvChannelSearch rather than the channel list.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        env.await("the search results") { names(screen.binding.vgvChannelSearch) == listOf("Sport Arena") }
    }

    @Test
    fun sortsTheChannelsAsTheSortSettingSays() {
        // Stored before open(), because the screen applies the setting as it loads its lists; Z to
        // A reverses the order seen in the first list test.
        AppPreferences.put(PrefKey.KEY_APP_SORTING_FILTER, PSSortOption.ZtoA.name)
        val screen = open()
        assertEquals(listOf("Sport Arena", "News Two", "News One"), channelNames(screen))
    }

    @Test
    fun aChannelPlaysInThePreviewWithExoPlayerAndIsSavedInTheHistory() {
        val screen = open()
        env.clickRow(screen.binding.vgvChannelList, 0)

        // News One has stream id 101. The SDK builds its URL from the current connection and the
        // "ts" extension, and the wait compares the player's current URI with it.
        val url = PurpleSDK.getLiveTvUrl("101", "ts")
        env.await("ExoPlayer playing News One") { playingUri(screen) == url }
        assertTrue(url!!.endsWith("/101.ts"))
        var history: HistoryModel? = null
        // The history lookup answers through a callback, so its result is polled rather than read
        // at once.
        PurpleSDK.getDb().history().getHistoryByStreamId("101") { history = it }
        env.await("the history of News One") { history != null }
        assertEquals("News One", history!!.play_name)
        assertEquals(url, history!!.playing_url)
    }

    @Test
    fun theGuideOfTheChannelShows() {
        val screen = open()
        env.clickRow(screen.binding.vgvChannelList, 0)
        // The programme on air comes from the guide fetched in setUp(); the tap on row 0 loads it.
        env.await("the programme on air") { screen.binding.txtProgramTitle.text.toString() == "News at Noon" }
        assertTrue(screen.binding.clEpgInfo.isShown)

        env.click(screen, R.id.btn_epg)
        assertTrue(screen.binding.vgvEpgProgram.isShown)
        assertEquals(5, screen.binding.vgvEpgProgram.adapter!!.itemCount)
    }

    @Test
    fun favouritingAChannelAddsItToTheFavourites() {
        val screen = open()
        env.clickRow(screen.binding.vgvChannelList, 2)
        // Row 2 of "All" is Sport Arena. The favourite button acts on currentChannel, so that
        // selection is awaited first.
        env.await("Sport Arena") { screen.currentChannel?.name == "Sport Arena" }

        env.click(screen, R.id.btn_favourite)
        // Index 1 is the fixed Favorites entry, and its count is a string. The model and the bound
        // row are checked separately, each with its own wait.
        env.await("the favourite count") { (screen.categoryList!![1] as CustomModel).count == "1" }
        val favouritesRow = env.rowAt(screen.binding.vgvChannelCategory, 1)
        env.await("the favourites row to show it") { favouritesRow.findViewById<android.widget.TextView>(R.id.txt_category_count).text == "1" }
        env.clickRow(screen.binding.vgvChannelCategory, 1)
        env.await("the favourites") { channelNames(screen) == listOf("Sport Arena") }
    }

    @Test
    fun aLockedCategoryAsksForTheParentalPin() {
        // The dialog must match this stored pin. Category "1" is locked through the SDK's
        // database, and the lock is awaited before the screen opens.
        AppPreferences.put(PrefKey.KEY_PARENTAL_CONTROL_PWD, "1234")
        var locked = false
        PurpleSDK.getDb().liveTv().updateParentalControl("1", true) { locked = true }
        env.await("the lock") { locked }
        val screen = open()

        env.clickRow(screen.binding.vgvChannelCategory, 3)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.et_parental_pin).setText("0000")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        env.idle(100)
        // With the wrong pin "0000", the dialog stays up and shows its error, and the list still
        // shows "All".
        assertTrue(dialog.isShowing)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.txt_parental_pin_error).visibility)
        assertEquals(listOf("News One", "News Two", "Sport Arena"), channelNames(screen))

        dialog.findViewById<EditText>(R.id.et_parental_pin).setText("1234")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        env.await("the News channels") { channelNames(screen) == listOf("News One", "News Two") }
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun channelUpAndDownZap() {
        val screen = open()
        env.clickRow(screen.binding.vgvChannelList, 0)
        env.await("News One") { playingUri(screen)?.endsWith("/101.ts") == true }
        // Back hides the channel list. With the list hidden, down moves to the next channel
        // (stream 102) and up returns to the previous one (101).
        key(screen, KeyEvent.KEYCODE_BACK)
        env.idle(1000)
        assertTrue(!screen.binding.layoutChannelList.isShown)

        key(screen, KeyEvent.KEYCODE_DPAD_DOWN)
        env.await("News Two") { playingUri(screen)?.endsWith("/102.ts") == true }
        key(screen, KeyEvent.KEYCODE_DPAD_UP)
        env.await("News One again") { playingUri(screen)?.endsWith("/101.ts") == true }
    }

    @Test
    fun theOptionsPopupTogglesTheFavourite() {
        val screen = open()
        val row = env.rowAt(screen.binding.vgvChannelList, 1)
        row.performLongClick()
        env.idle(100)
        // The popup's list is measured and laid out by hand at 600 px wide, so that its first row
        // exists to read and click.
        val options = screen.popupWindow!!.contentView.findViewById<RecyclerView>(R.id.recycler_options)
        options.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST))
        options.layout(0, 0, 600, options.measuredHeight)
        // News Two is not a favourite yet, so the first option offers to add it.
        assertEquals(screen.getString(R.string.add_to_favourite), (options.getChildAt(0) as android.widget.TextView).text)
        options.getChildAt(0).performClick()
        env.await("News Two in the favourites") { favourites() == listOf("News Two") }
        assertTrue(!screen.popupWindow!!.isShowing)
    }

    private fun fetch(request: () -> com.dorvobex.purplesdk.sdkrequest.requests.PSFetchDataRequest.FetchRequestBuilder) {
        var done = false
        // A fetch error throws with its error code; otherwise the wait ends when the response sets
        // done.
        request().onResponse { done = true }.onError { error: PSError -> throw AssertionError("fetch: ${error.errorCode}") }.execute()
        env.await("the fetch") { done }
    }

    /** Opens the screen and waits for the "All" channels. */
    private fun open(): ChannelDetailActivity {
        val screen = env.launch(ChannelDetailActivity::class.java)
        env.await("the channels") { channelNames(screen).isNotEmpty() }
        return screen
    }

    private fun names(list: RecyclerView): List<String> {
        val adapter = list.adapter ?: return emptyList()
        // Both adapters hold BaseModel items: the fixed entries are CustomModel with a title and
        // the rest are LiveChannelModel. No adapter yet, or any other adapter, reads as an empty
        // list.
        val items: List<BaseModel> = when (adapter) {
            is io.nn.neun.ChannelAdapter -> adapter.getItems()
            is io.nn.neun.CategoryAdapter -> adapter.getItems()
            else -> emptyList()
        }
        // A channel row shows its name. A row without a name falls back to category_name, and then
        // to "".
        return items.map { if (it is CustomModel) it.title else (it as LiveChannelModel).let { c -> c.name ?: c.category_name ?: "" } }
    }

    private fun channelNames(screen: ChannelDetailActivity) = names(screen.binding.vgvChannelList)

    private fun categoryNames(screen: ChannelDetailActivity): List<String> {
        env.await("the categories") { screen.binding.vgvChannelCategory.adapter != null }
        return (screen.binding.vgvChannelCategory.adapter as io.nn.neun.CategoryAdapter).getItems()
            .map { if (it is CustomModel) it.title else (it as LiveChannelModel).category_name ?: "" }
    }

    private fun playingUri(screen: ChannelDetailActivity): String? {
        // The player view is found among the container's children. With no view, player or current
        // item the result is null, which no awaited URL equals.
        val view = (0 until screen.binding.flPlayerContainer.childCount).map { screen.binding.flPlayerContainer.getChildAt(it) }
            .filterIsInstance<PlayerView>().firstOrNull()
        return view?.player?.currentMediaItem?.localConfiguration?.uri?.toString()
    }

    private fun key(screen: ChannelDetailActivity, code: Int) {
        // onKeyDown is called on the activity directly, so only its own key handling runs; the
        // idle lets the work the zap posts start.
        screen.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))
        env.idle(100)
    }

    private fun favourites(): List<String> {
        var names: List<String>? = null
        // An empty search string with the default sort lists the favourite channels, mapped to
        // their names.
        PurpleSDK.getDb().liveTv().searchAndSortByFavorite("", PSSortOption.DEFAULT, false, false) { list -> names = list.map { it.name ?: "" } }
        env.await("the favourites") { names != null }
        return names!!
    }

    /** Adds channels to the "News" category of the current connection, straight into the database. */
    private fun addChannels(count: Int) {
        // The database comes from the Koin context, and the rows carry the current connection's
        // uid, so they belong to this login.
        val database = GlobalContext.get().get<PSDatabase>()
        val connectionId = PurpleSDK.getConnection()!!.uid
        val channels = (1..count).map {
            // For it = 1 the row is "Extra 001", with num 101 and stream id 1001; for 120 it is
            // "Extra 120", with num 220 and stream id 1120.
            LiveChannelModel(
                connectionId = connectionId, num = 100L + it, name = "Extra %03d".format(it), stream_id = (1000 + it).toString(),
                category_id = "1", category_name = "News", added = "1700000000", tv_archive = "0"
            )
        }
        // The insert runs on its own thread, and join() waits for it, so every row is stored
        // before open() reads them.
        val insert = Thread { (database.liveChannelDao() as LiveChannelDaoImpl).insertionAdapterOfLiveChannel.insert(channels) }
        insert.start()
        insert.join()
    }
}
