/*
 * Holds the login screens' observable state and runs the SDK login. login reads the saved server
 * address and credentials, builds an Xtream or 1-Stream request and writes the outcome to
 * loginResult, which the screens observe. The getters return the same LiveData objects typed as
 * read-only. handleBackPress signals through finishScreen that the activity should close.
 */
package io.nn.neun

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvobex.purplesdk.sdkcore.PurpleSDK

/**
 * The login screens' state, one instance per LoginActivity (the fragments share it).
 * loginSuccess, dashboardEvent and getLoginCompleted() are one event: the login is done and the
 * fetch screen is open, so LoginActivity closes. selectedScreen and getLoginType() are the form
 * to show (0: Xtream, else 1-Stream).
 */
class LoginViewModel : ViewModel() {
    @JvmField
    val loginSuccess = MainLiveData<Boolean?>()

    @JvmField
    val selectedScreen = MainLiveData<Int?>()

    @JvmField
    val loginResult = MutableLiveData<Any?>()

    private val expiryTime = MutableLiveData<Int>()
    private val finishScreen = MutableLiveData<Boolean?>()

    /**
     * This is the same object as loginSuccess, so setting it also notifies observers of
     * getLoginSuccess() and getLoginCompleted().
     */
    val dashboardEvent: MutableLiveData<Boolean?>
        get() = loginSuccess

    fun getLoginSuccess(): LiveData<Boolean?> = loginSuccess

    fun getLoginCompleted(): MainLiveData<Boolean?> = loginSuccess

    fun getLoginType(): LiveData<Int?> = selectedScreen

    fun getLoginResult(): LiveData<Any?> = loginResult

    fun getExpiryTime(): LiveData<Int> = expiryTime

    fun getFinishScreen(): LiveData<Boolean?> = finishScreen

    /**
     * Logs in with the playlist name, URL and credentials stored in the preferences: type 0 as
     * Xtream, any other type as 1-Stream. Posts the result, or null on failure.
     */
    fun login(mode: Int, type: Int) {
        val url = AppPreferences.getString(PrefKey.KEY_BASE_URL)
        val username = AppPreferences.getString(PrefKey.UserName)
        val password = AppPreferences.getString(PrefKey.Password)
        val playlistName = AppPreferences.getString(PrefKey.PlaylistName)
        // type picks the request. Any value other than 0, including a negative one, takes the
        // 1-Stream path.
        if (type == 0) {
            PurpleSDK.xstreamLogin(url).setUsername(username).setPassword(password).setPlaylistName(playlistName)
                .onResponse { loginResult.value = it }
                .onError { loginResult.value = null }
                .execute()
        } else {
            PurpleSDK.oneStreamLogin(url).setUsername(username).setPassword(password).setPlaylistName(playlistName)
                .onResponse { loginResult.value = it }
                .onError { loginResult.value = null }
                .execute()
        }
    }

    /** Back on a login form opened from the playlists returns there; otherwise the screen closes. */
    fun handleBackPress(activity: Activity) {
        // Missing extras count as false, so on a plain launch back only closes the screen.
        if (activity.intent.getBooleanExtra("isFromPlaylist", false)) {
            openPlaylistScreen(activity, activity.intent.getBooleanExtra("isFromSetting", false))
        }
        // This is set in both cases, so the login screen closes even after opening the playlists.
        finishScreen.value = true
    }
}
