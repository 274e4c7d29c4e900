/*
 * Checks the login screen's forms, its update offer and the splash's routing after a login.
 * openLogin() starts LoginActivity with the extras the navigation uses. As the tests assert,
 * loginType 0 shows the Xstream form, 9 the OneStream form and 10 the DNS code form. A successful
 * login must close the screen after starting only the fetch screen and leave the connection in the
 * SDK. A failed one must show a toast and start nothing.
 */
package com.alletec.player.screens

import android.app.AlertDialog
import android.content.Intent
import android.widget.RadioButton
import androidx.fragment.app.FragmentActivity
import com.alletec.player.activities.DashboardActivity
import com.alletec.player.activities.FetchDataActivity
import com.alletec.player.activities.LoginActivity
import com.alletec.player.activities.PlaylistActivity
import com.alletec.player.activities.SplashActivity
import com.alletec.player.fragments.DnsCodeLoginFragment
import com.alletec.player.fragments.OneStreamLoginFragment
import com.alletec.player.fragments.XstreamLoginFragment
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.example.purpleiptv.R
import com.google.gson.Gson
import io.nn.neun.AppData
import io.nn.neun.AppPreferences
import io.nn.neun.PrefKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val env = AppTestEnvironment()

    @After
    fun tearDown() = env.close()

    /** LoginActivity as the navigation helpers open it. */
    private fun openLogin(loginType: Int): LoginActivity = env.launch(
        Intent(env.app, LoginActivity::class.java)
            .putExtra("isFromPlaylist", false)
            .putExtra("isFromSetting", false)
            .putExtra("loginType", loginType)
    )

    /**
     * The form on show is the fragment held in login_container.
     */
    private fun form(login: LoginActivity) =
        (login as FragmentActivity).supportFragmentManager.findFragmentById(R.id.login_container)

    /** The login ended: LoginActivity closed after opening the fetch screen once, and nothing else. */
    private fun assertOpenedTheFetchScreenOnce(login: LoginActivity) {
        env.await("the login screen to close") { login.isFinishing }
        // startedScreens() drains the queue, so the list must be exactly one FetchDataActivity; a
        // second start or any other screen fails the check.
        val started = env.startedScreens().map { it.component!!.className }
        assertEquals(listOf(FetchDataActivity::class.java.name), started)
    }

    @Test
    fun theSplashOpensTheCodeModeLogin() {
        // With the onboarding preferences stored, the splash skips onboarding and goes on to its
        // login route.
        env.onboardingDone()
        env.launch(SplashActivity::class.java)

        val intent = env.awaitStarted(LoginActivity::class.java)
        assertEquals(10, intent.getIntExtra("loginType", -1))
        val login = env.launch<LoginActivity>(intent)
        assertTrue(form(login) is DnsCodeLoginFragment)
        // The DNS code form shows the server from the DNS list the environment set, here the stub
        // URL.
        assertTrue(env.texts(login).contains(env.url))
    }

    @Test
    fun anXtreamLoginStoresTheConnectionAndOpensTheFetchScreen() {
        val login = openLogin(0)
        assertTrue(form(login) is XstreamLoginFragment)
        // The alternative radio button is set before the fields are typed; the OneStream form
        // below uses the same field ids.
        login.findViewById<RadioButton>(R.id.rbXstreamAlternative).isChecked = true
        env.type(login, R.id.edt_xstream_playlist_name, "Home")
        env.type(login, R.id.edt_xstream_url, env.url)
        env.type(login, R.id.edt_xstream_username, "demo")
        env.type(login, R.id.edt_xstream_pwd, "demo123")
        env.click(login, R.id.btn_xstream_submit)

        assertOpenedTheFetchScreenOnce(login)
        val connection = PurpleSDK.getConnection()!!
        assertEquals("demo", connection.username)
        assertEquals("Home", connection.playlistName)
        assertEquals(PSLoginType.XSTREAM, connection.loginType)
        // The login stores the day of the year it ran on, which the next start of the splash
        // compares with the current day.
        assertEquals(today(), AppPreferences.getInt(PrefKey.CurrentDate))
    }

    @Test
    fun aOneStreamLoginStoresTheConnectionAndOpensTheFetchScreen() {
        val login = openLogin(9)
        assertTrue(form(login) is OneStreamLoginFragment)
        login.findViewById<RadioButton>(R.id.radio_one_stream_login).isChecked = true
        env.type(login, R.id.edt_xstream_playlist_name, "Stream")
        env.type(login, R.id.edt_xstream_url, env.url)
        env.type(login, R.id.edt_xstream_username, "demo")
        env.type(login, R.id.edt_xstream_pwd, "demo123")
        env.click(login, R.id.btn_xstream_submit)

        assertOpenedTheFetchScreenOnce(login)
        val connection = PurpleSDK.getConnection()!!
        assertEquals("Stream", connection.playlistName)
        assertEquals(PSLoginType.ONESTREAM, connection.loginType)
    }

    @Test
    fun aDnsCodeLoginStoresTheConnectionAndIsKeptForTheNextStart() {
        // Loads the remote config first, as the splash does before this form is reached.
        env.loadConfig()
        val login = openLogin(10)
        env.type(login, R.id.edt_dns_code_login_playlist_name, "Dns")
        env.type(login, R.id.edt_dns_code_login_username, "demo")
        env.type(login, R.id.edt_dns_code_login_pwd, "demo123")
        env.click(login, R.id.btn_dns_code_login_submit)

        assertOpenedTheFetchScreenOnce(login)
        val connection = PurpleSDK.getConnection()!!
        assertEquals("Dns", connection.playlistName)
        // The domain comes from the DNS list set by the environment, so it equals the stub URL.
        assertEquals(env.url, connection.domainUrl)

        // A start on the login's day goes to the dashboard, the first start of another day to the playlists.
        env.onboardingDone()
        assertEquals(listOf(DashboardActivity::class.java.name), nextStart())
        // today() % 365 + 1 is never today: day 40 gives 41, day 365 gives 1 and day 366 gives 2.
        AppPreferences.put(PrefKey.CurrentDate, today() % 365 + 1)
        assertEquals(listOf(PlaylistActivity::class.java.name), nextStart())
    }

    /**
     * Day of the year, from 1 to 366, taken from the default calendar.
     */
    private fun today() = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)

    private fun nextStart(): List<String> {
        // Each call launches a new splash, and the wait returns every screen started in the pass
        // that found one.
        env.launch(SplashActivity::class.java)
        var started = emptyList<String>()
        env.await("the next start to leave the splash") { started = env.startedScreens().map { it.component!!.className }; started.isNotEmpty() }
        return started
    }

    @Test
    fun anUpdateOfferingBothTheStoreAndTheApkOpensTheStore() {
        // A version check is turned on with both a store URL and an APK URL. The positive button
        // of the update dialog must then open the store rather than the file.
        AppData.config = Gson().fromJson(
            """{"is_version_check_on": true, "version_code": 14, "version_name": "14.0", "version_url": "${env.url}/store", "version_url_apk": "${env.url}/app.apk", "version_message": "New"}""",
            ConfigModel::class.java
        )
        openLogin(0)
        env.idle(1000)
        // The second of idle lets the update dialog appear, and its positive button is pressed
        // without reading its title.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        env.idle(100)

        val started = env.startedScreens().single()
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The store opens as a VIEW intent with a market URI, and it is the only screen started.
        assertEquals("market", started.data!!.scheme)
    }

    @Test
    fun anUpdateFileTheProviderDoesNotServeShowsItsMessage() {
        val login = openLogin(0)
        // Install permission is granted on Robolectric's package manager, and the stored file path
        // names a folder that does not exist.
        shadowOf(login.packageManager).setCanRequestPackageInstalls(true)
        AppPreferences.put(PrefKey.KEY_FILE_URI, "/no-such-folder/update.apk")
        login.installApks()
        env.idle(100)
        assertEquals("Something went wrong while updating Apk.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEmptyFieldShowsItsMessageAndStays() {
        val login = openLogin(9)
        // Only the URL is filled in. The toast is read right after click(), whose idle runs the
        // check.
        env.type(login, R.id.edt_xstream_url, env.url)
        env.click(login, R.id.btn_xstream_submit)

        assertEquals(login.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast())
        assertTrue(!login.isFinishing && env.startedScreens().isEmpty())
    }

    @Test
    fun aWrongPasswordShowsItsMessageAndStays() {
        val login = openLogin(9)
        env.type(login, R.id.edt_xstream_playlist_name, "Home")
        env.type(login, R.id.edt_xstream_url, env.url)
        env.type(login, R.id.edt_xstream_username, "demo")
        env.type(login, R.id.edt_xstream_pwd, "wrong")
        env.click(login, R.id.btn_xstream_submit)

        env.await("the failure message") { ShadowToast.getTextOfLatestToast() == login.getString(R.string.login_failed) }
        assertTrue(!login.isFinishing && env.startedScreens().isEmpty())
        // A failed login leaves no connection in the SDK.
        assertEquals(null, PurpleSDK.getConnection())
    }

    @Test
    fun anExpiredAccountShowsItsMessageAndStays() {
        env.loadConfig()
        val login = openLogin(10)
        env.type(login, R.id.edt_dns_code_login_playlist_name, "Old")
        // The stub answers the "expired" account as expired, which shows expired_message rather
        // than login_failed.
        env.type(login, R.id.edt_dns_code_login_username, "expired")
        env.type(login, R.id.edt_dns_code_login_pwd, "expired123")
        env.click(login, R.id.btn_dns_code_login_submit)

        env.await("the expiry message") { ShadowToast.getTextOfLatestToast() == login.getString(R.string.expired_message) }
        // The extra second lets delayed work run, so a later close or start would still be caught
        // by the check below.
        env.idle(1000)
        assertTrue(!login.isFinishing && env.startedScreens().isEmpty())
    }
}
