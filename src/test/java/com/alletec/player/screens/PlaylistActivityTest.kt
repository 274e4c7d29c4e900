/*
 * Tests the playlist screen, which shows each stored connection as a tile followed by a last tile
 * for adding one. tiles waits until the grid has an adapter and a bound first tile, and clickTile
 * waits for the tile at a position before clicking its item_container. The tests check each action
 * both on screen and in PurpleSDK, through the current connection and the stored connections.
 */
package com.alletec.player.screens

import android.app.AlertDialog
import androidx.leanback.widget.HorizontalGridView
import com.alletec.player.activities.FetchDataActivity
import com.alletec.player.activities.LoginActivity
import com.alletec.player.activities.PlaylistActivity
import com.alletec.player.activities.SplashActivity
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.example.purpleiptv.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PlaylistActivityTest {
    private val env = AppTestEnvironment()

    @After
    fun tearDown() = env.close()

    private fun tiles(playlists: PlaylistActivity): HorizontalGridView {
        val grid = playlists.findViewById<HorizontalGridView>(R.id.hgv_playlist)
        env.await("the playlist tiles") { grid.adapter != null && grid.findViewHolderForAdapterPosition(0) != null }
        return grid
    }

    private fun clickTile(grid: HorizontalGridView, position: Int) {
        env.await("tile $position") { grid.findViewHolderForAdapterPosition(position) != null }
        grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<android.view.View>(R.id.item_container).performClick()
    }

    @Test
    fun restartingWithAStoredConnectionOpensThePlaylists() {
        // Onboarding is marked done, so starting the splash screen goes on to the playlists.
        env.onboardingDone()
        env.storeConnection("demo", "demo123", "Home")
        env.launch(SplashActivity::class.java)

        val playlists = env.launch<PlaylistActivity>(env.awaitStarted(PlaylistActivity::class.java))
        val grid = tiles(playlists)
        // One stored connection plus the add tile gives 2.
        assertEquals(2, grid.adapter!!.itemCount)
        assertTrue(env.texts(playlists).containsAll(listOf("Home", playlists.getString(R.string.add_playlist))))
    }

    @Test
    fun switchingDeletingAndAddingWork() {
        env.loadConfig()
        // storeConnection returns the stored connection, and the one stored last becomes current,
        // as the next assertion shows.
        val home = env.storeConnection("demo", "demo123", "Home")
        val trial = env.storeConnection("trial", "trial123", "Trial")
        assertEquals(trial.uid, PurpleSDK.getConnection()!!.uid)

        // switch: the other playlist becomes current; nothing is fetched for it yet, so the fetch screen opens
        var playlists = env.launch(PlaylistActivity::class.java)
        var grid = tiles(playlists)
        // Home, Trial and the add tile; tile 0 is Home, which becomes current after the click.
        assertEquals(3, grid.adapter!!.itemCount)
        clickTile(grid, 0)
        env.awaitStarted(FetchDataActivity::class.java)
        assertEquals(home.uid, PurpleSDK.getConnection()!!.uid)
        assertTrue(playlists.isFinishing)

        // delete: delete mode, a tile, yes
        playlists = env.launch(PlaylistActivity::class.java)
        grid = tiles(playlists)
        env.click(playlists, R.id.linear_delete)
        // The tile's view is kept before it is deleted, so that it can still be clicked after it
        // has left the list.
        val deletedTile = grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.item_container)
        clickTile(grid, 1)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Three tiles drop to two once the delete is confirmed.
        env.await("the list without the deleted playlist") { grid.adapter!!.itemCount == 2 }
        // A tap that reaches the tile on its way out (it has no position any more) is dropped.
        deletedTile.performClick()
        var remaining = 0
        // The database count is read through a callback and polled, since the delete has to be
        // stored as well as shown.
        PurpleSDK.getDb().connection().getAllConnections { remaining = it.size }
        env.await("the stored playlists") { remaining == 1 }

        // add: the last tile opens the login form for a new playlist
        clickTile(grid, 1)
        val login = env.awaitStarted(LoginActivity::class.java)
        assertTrue(login.getBooleanExtra("isFromPlaylist", false))
        assertEquals(10, login.getIntExtra("loginType", -1))
        assertTrue(playlists.isFinishing)
    }
}
