/*
 * Thin helpers around startActivity: each builds an Intent for one screen, puts the extras that
 * screen needs and starts it from the given activity. The extension functions and small objects
 * all lead to three functions: openCodeModeScreen, openFetchDataScreen and openDashboardScreen.
 * The fetch path leaves AppData.fetchScreenOpened set, and openNextScreen reads and clears it.
 */
package io.nn.neun

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.alletec.player.activities.DashboardActivity
import com.alletec.player.activities.FetchDataActivity
import com.alletec.player.activities.LoginActivity
import com.alletec.player.activities.PlaylistActivity
import com.alletec.player.activities.SplashActivity
import com.alletec.player.models.FetchDataModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.example.purpleiptv.R

/*
 * How the screens open each other. A finishCaller flag closes the calling screen after the start.
 */

/** The login screen with the Xtream form (login type 0). */
fun openLoginScreen(activity: Activity, isFromPlaylist: Boolean, isFromSetting: Boolean) =
    openCodeModeScreen(activity, isFromPlaylist, isFromSetting, 0)

/** The login screen: login type 10 shows the DNS-code form, 0 the Xtream form, any other the 1-Stream form. */
fun openCodeModeScreen(activity: Activity, isFromPlaylist: Boolean, isFromSetting: Boolean, loginType: Int) {
    val intent = Intent(activity, LoginActivity::class.java)
    intent.putExtra("isFromPlaylist", isFromPlaylist)
    intent.putExtra("isFromSetting", isFromSetting)
    // The extra keys are plain strings, so a key renamed on only one side goes unnoticed until run
    // time.
    intent.putExtra("loginType", loginType)
    activity.startActivity(intent)
}

/**
 * Extension form of openCodeModeScreen with the receiver as caller.
 */
fun Activity.startAddPlaylistActivity(isFromPlaylist: Boolean, isFromSetting: Boolean, loginType: Int) =
    openCodeModeScreen(this, isFromPlaylist, isFromSetting, loginType)

fun openPlaylistScreen(activity: Activity, isFromSetting: Boolean) {
    val intent = Intent(activity, PlaylistActivity::class.java)
    intent.putExtra("isFromSetting", isFromSetting)
    activity.startActivity(intent)
}

/** The fetch screen, doing what the model asks. */
fun openFetchDataScreen(activity: Activity, fetchDataModel: FetchDataModel, finishCaller: Boolean) {
    val intent = Intent(activity, FetchDataActivity::class.java)
    intent.putExtra("FETCH_DATA_MODEL", fetchDataModel)
    // Set before the start so that a later openNextScreen call sees the fetch screen is already up
    // and does not open the dashboard as well.
    AppData.fetchScreenOpened = true
    activity.startActivity(intent)
    // Finishing after startActivity removes the caller from the back stack, so Back from the fetch
    // screen skips it.
    if (finishCaller) activity.finish()
}

fun Activity.startFetchDataActivity(fetchDataModel: FetchDataModel, finishCaller: Boolean) =
    openFetchDataScreen(this, fetchDataModel, finishCaller)

fun Activity.startFetchData(fetchData: FetchDataModel, callEvenIfRefresh: Boolean) =
    openFetchDataScreen(this, fetchData, callEvenIfRefresh)

object Navigation {
    fun openFetchData(activity: Activity, fetchDataModel: FetchDataModel, finishCaller: Boolean) =
        openFetchDataScreen(activity, fetchDataModel, finishCaller)
}

object DataFetcher {
    fun fetch(activity: Activity, fetchDataModel: FetchDataModel, finishCaller: Boolean) =
        openFetchDataScreen(activity, fetchDataModel, finishCaller)
}

object AppUtils {
    /** Opens the fetch screen; with jumpToDashboard set it goes on to the dashboard. */
    fun openDashboard(activity: Activity, fetchDataModel: FetchDataModel, finishCaller: Boolean) =
        openFetchDataScreen(activity, fetchDataModel, finishCaller)

    /**
     * Takes a string resource id, not text.
     */
    fun showToast(activity: Activity, messageId: Int) {
        Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show()
    }
}

fun openDashboardScreen(activity: Activity, finishCaller: Boolean) {
    activity.startActivity(Intent(activity, DashboardActivity::class.java))
    if (finishCaller) activity.finish()
}

/**
 * Both functions below open the dashboard exactly as openDashboardScreen does.
 */
fun openDashboard(activity: Activity, finishCaller: Boolean) = openDashboardScreen(activity, finishCaller)

fun Activity.startDashboardActivity(finishCaller: Boolean) = openDashboardScreen(this, finishCaller)

/**
 * The screen after a login. Every login path opens the fetch screen itself, so right after that
 * this only takes the note back; otherwise it opens the dashboard.
 */
fun Activity.openNextScreen(isFromSetting: Boolean, finishCaller: Boolean) {
    // Only the first call after a fetch start is swallowed: the flag is cleared, so a second call
    // opens the dashboard.
    if (AppData.fetchScreenOpened) {
        AppData.fetchScreenOpened = false
    } else {
        openDashboardScreen(this, finishCaller)
    }
}

/**
 * The screen of one media type. The live TV and the movie/series screens come with their own
 * issues, so they are named here rather than referenced. The stream type goes in the extra STREAM_TYPE.
 */
fun openMediaScreen(activity: Activity, streamType: PSStreamType) {
    // Every type other than LIVE, VOD and SERIES included, opens the movie/series screen.
    val screen = if (streamType == PSStreamType.LIVE) "ChannelDetailActivity" else "MovieSeriesCategoryActivity"
    // The class is named by string, so a missing activity fails only when started, with
    // ActivityNotFoundException. STREAM_TYPE carries the enum name, for example "SERIES".
    activity.startActivity(Intent().setClassName(activity, "com.alletec.player.activities.$screen").putExtra("STREAM_TYPE", streamType.name))
}

/** Tells the user the account has expired. */
fun Activity.handleAccountExpired(showMessage: Boolean) {
    if (showMessage) {
        // The toast is long, unlike the short one in AppUtils; with showMessage false nothing
        // happens.
        Toast.makeText(this, R.string.expired_message, Toast.LENGTH_LONG).show()
    }
}

object AppRestarter {
    /** Starts the app again from the splash screen, in a new task. */
    fun restart(activity: Activity) {
        val intent = Intent(activity, SplashActivity::class.java)
        // NEW_TASK with CLEAR_TASK drops every activity of the old task, so Back cannot return to
        // the screen that asked for the restart.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
    }
}
