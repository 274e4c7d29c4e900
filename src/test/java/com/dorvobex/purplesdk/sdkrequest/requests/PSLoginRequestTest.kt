/*
 * Drives each PSLoginRequest builder and the PurpleSDK login entry points against the stub panel
 * and portal endpoints of SdkTestEnvironment. Each test checks the success or error code, the
 * stored connection rows and the current ConnectionHolder connection. success and error are fields
 * filled by the callbacks, and each wait ends when either one is set. A test that reuses them
 * clears the one it expects before the next call, because a leftover value would end the next wait
 * at once. Portal addresses in SdkSettings are pointed at the stub server before the request is
 * built.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdknums.PSConnectionType
import com.dorvobex.purplesdk.sdknums.PSLoginType
import io.nn.neun.ConnectionHolder
import io.nn.neun.PurpleStorage
import io.nn.neun.SdkSettings
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PSLoginRequestTest {
    private lateinit var env: SdkTestEnvironment
    private var success: Int? = null
    private var error: PSError? = null

    @Before
    fun setUp() {
        env = SdkTestEnvironment()
    }

    @After
    fun tearDown() {
        env.close()
    }

    /**
     * Reads the connection table straight from the DAO, so the check does not depend on the SDK's
     * own read paths.
     */
    private fun storedConnections() = runBlocking { env.database.connectionInfoDao().getAllConnections() }

    @Test
    fun xstreamLoginStoresTheConnectionAndMakesItCurrent() {
        PSLoginRequest.XstreamLoginBuilder(env.url, PSLoginType.XSTREAM).setUsername("demo").setPassword("demo123")
            .setPlaylistName("Home").onResponse { success = it }.onError { error = it }.execute()
        env.await { success != null || error != null }

        // Success codes vary by login type: Xstream and DNS logins answer 2, while OneStream, M3U,
        // code, MAC key, QR, user-id pin and activation logins answer 1.
        assertEquals(2, success)
        val current = ConnectionHolder.getConnection()
        // Exactly one connection row is stored, and it equals the current connection.
        assertEquals(listOf(current), storedConnections())
        assertEquals(listOf(env.url, "demo", "Home"), listOf(current.domainUrl, current.username, current.playlistName))
        // An XSTREAM login is stored with the connection type PORTAL.
        assertEquals(PSConnectionType.PORTAL, current.type)
    }

    @Test
    fun oneStreamLoginStoresTheConnectionAndMakesItCurrent() {
        PSLoginRequest.OneStreamLoginBuilder(env.url, PSLoginType.ONESTREAM).setUsername("trial").setPassword("trial123")
            .setPlaylistName("Trial").onResponse { success = it }.onError { error = it }.execute()
        env.await { success != null || error != null }

        assertEquals(1, success)
        val current = ConnectionHolder.getConnection()
        assertEquals(listOf(current), storedConnections())
        assertEquals(PSConnectionType.ONESTREAM, current.type)
        assertEquals(PSLoginType.ONESTREAM, current.loginType)
    }

    @Test
    fun aDnsLoginStoresTheChosenDnsAsTheConnectionsAddress() {
        PSLoginRequest.DnsLoginBuilder("forever", "forever123").setResellerCode(resellerCode = "R1").onResponse { success = it }
            .onError { error = it }.setPlaylistName("Forever").setDns(env.url).execute()
        env.await { success != null || error != null }

        assertEquals(2, success)
        val current = ConnectionHolder.getConnection()
        assertEquals(listOf(current), storedConnections())
        // The address given to setDns becomes the domainUrl, and the login type is stored as
        // XSTREAM.
        assertEquals(listOf(env.url, "forever", PSLoginType.XSTREAM), listOf(current.domainUrl, current.username, current.loginType))
    }

    @Test
    fun m3uLoginStoresItsPlaylist() {
        val playlistUrl = env.url + "/get.php?username=demo&password=demo123&type=m3u_plus&output=ts"
        PSLoginRequest.M3ULoginBuilder(playlistUrl, PSLoginType.M3U).onResponse { success = it }.onError { error = it }.execute()
        env.await { success != null || error != null }

        assertEquals(1, success)
        val current = ConnectionHolder.getConnection()
        assertEquals(listOf(current), storedConnections())
        assertEquals(playlistUrl, current.domainUrl)
        assertEquals(PSConnectionType.PLAYLIST, current.type)
    }

    @Test
    fun wrongPasswordIsRejectedAndNothingIsStored() {
        PSLoginRequest.XstreamLoginBuilder(env.url, PSLoginType.XSTREAM).setUsername("demo").setPassword("wrong")
            .onResponse { success = it }.onError { error = it }.execute()
        env.await { success != null || error != null }

        // A wrong password fails here with code 2, while PSAuthRequest reports the same account
        // and password as 4.
        assertEquals(2, error?.errorCode)
        assertFalse(PurpleStorage.hasCurrentConnection())
        assertEquals(emptyList<Any>(), storedConnections())
    }

    @Test
    fun expiredAccountReportsCodeThreeOnBothPanels() {
        PSLoginRequest.XstreamLoginBuilder(env.url, PSLoginType.XSTREAM).setUsername("expired").setPassword("expired123")
            .onResponse { success = it }.onError { error = it }.execute()
        env.await { success != null || error != null }
        // An expired account answers 3 on the Xstream panel, and again on the OneStream panel
        // below.
        assertEquals(3, error?.errorCode)

        error = null
        PSLoginRequest.OneStreamLoginBuilder(env.url, PSLoginType.ONESTREAM).setUsername("expired").setPassword("expired123")
            .onResponse { success = it }.onError { error = it }.execute()
        env.await { success != null || error != null }
        assertEquals(3, error?.errorCode)
        assertEquals(emptyList<Any>(), storedConnections())
    }

    @Test
    fun aCodeLoginStoresThePortalsPlaylistAndAuthLoginChecksTheCodeAgain() {
        // The code login posts to SdkSettings.codeLoginUrl, so the address must be set before
        // execute.
        SdkSettings.codeLoginUrl = env.url + "/portal/code/"
        PSLoginRequest.CodeLoginBuilder("654321", PSLoginType.CODELOGIN).onResponse { success = it }.onError { error = it }.execute()
        env.await { success != null || error != null }
        // The unknown code 654321 is refused with code 3.
        assertEquals(3, error?.errorCode)

        error = null
        PSLoginRequest.CodeLoginBuilder("123456", PSLoginType.CODELOGIN).onResponse { success = it }.onError { error = it }.execute()
        env.await { success != null || error != null }
        assertEquals(1, success)
        val current = ConnectionHolder.getConnection()
        assertEquals(listOf(current), storedConnections())
        // A code login is stored as PLAYLIST with the code kept in loginCode, and the username is
        // taken from the portal's answer.
        assertEquals(listOf(PSConnectionType.PLAYLIST, "123456", "demo"), listOf(current.type, current.loginCode, current.username))

        // Only success needs clearing, because error stayed null after the successful code login.
        success = null
        PSAuthRequest.AuthBuilder().onResponse { success = it }.onError { error = it }.execute()
        env.await { success != null || error != null }
        // AuthBuilder checks the stored code login again and answers 0.
        assertEquals(0, success)
    }

    @Test
    fun aMacKeyLoginBindsTheKeyToThisDevice() {
        // macKeyLogin calls both the check-IP and the MAC-key endpoints, so both are redirected to
        // the stub server.
        SdkSettings.checkIpUrl = env.url + "/checkip"
        SdkSettings.macKeyUrl = env.url + "/portal/mac"
        PurpleSDK.macKeyLogin("MK-2002", true).onResponse { success = it }.onError { error = it }.execute()
        env.await { success != null || error != null }
        // The key MK-2002 is refused with code 2, while MK-1001 below is accepted.
        assertEquals(2, error?.errorCode)

        error = null
        PurpleSDK.macKeyLogin("MK-1001", true).onResponse { success = it }.onError { error = it }.execute()
        env.await { success != null || error != null }
        assertEquals(1, success)
        assertEquals(PSLoginType.MAC_KEY, ConnectionHolder.getConnection().loginType)
        // Puts the check-IP address back for later tests; the MAC-key address keeps the stub
        // value.
        SdkSettings.checkIpUrl = "https://checkip.justwatch.com/"
    }

    @Test
    fun aQrRegisterAnswersOneAndStoresNothing() {
        SdkSettings.qrCodeRegisterUrl = env.url + "/portal/qr/register"
        PurpleSDK.qrCodeRegister().onResponse { success = it }.onError { error = it }.execute()
        env.await { success != null || error != null }
        assertEquals(1, success)
        // A QR registration answers success code 1 but writes no connection.
        assertEquals(emptyList<Any>(), storedConnections())
    }

    @Test
    fun aUserIdPinLoginStoresItsPlaylistAndARegisterStoresNothing() {
        SdkSettings.userIdPinUrl = env.url + "/portal/userpin"
        SdkSettings.userIdPinRegisterUrl = env.url + "/portal/userpin/register"
        // The register type only registers the id and pin: it answers 1 and stores nothing, while
        // the USER_ID_PIN login below stores a connection.
        PSLoginRequest.UserIdPinBuilder("u9000", "1234", PSLoginType.USER_ID_PIN_REGISTER).onResponse { success = it }
            .onError { error = it }.execute()
        env.await { success != null || error != null }
        assertEquals(1, success)
        assertEquals(emptyList<Any>(), storedConnections())

        success = null
        PSLoginRequest.UserIdPinBuilder("u1001", "4321", PSLoginType.USER_ID_PIN).onResponse { success = it }.onError { error = it }.execute()
        env.await { success != null || error != null }
        assertEquals(1, success)
        assertEquals(listOf(PSLoginType.USER_ID_PIN, "demo"), ConnectionHolder.getConnection().let { listOf(it.loginType, it.username) })
    }

    @Test
    fun anActivatedDeviceLogsInWithItsFirstPlaylistAndAnInactiveOneReportsSeven() {
        SdkSettings.activateDeviceUrl = env.url + "/portal/activate"
        SdkSettings.activateDeviceListUrl = env.url + "/portal/activate/playlists"
        PSLoginRequest.ActivateDeviceLoginBuilder("TV-2002", PSLoginType.ACTIVATE_DEVICE, false).onResponse { success = it }
            .onError { error = it }.execute()
        env.await { success != null || error != null }
        // The device TV-2002 is refused with code 7, while TV-1001 below logs in.
        assertEquals(7, error?.errorCode)

        error = null
        PSLoginRequest.ActivateDeviceLoginBuilder("TV-1001", PSLoginType.ACTIVATE_DEVICE, false).onResponse { success = it }
            .onError { error = it }.execute()
        env.await { success != null || error != null }
        // The activated device stores a connection whose login type is ACTIVATE_DEVICE.
        assertEquals(1, success)
        assertEquals(PSLoginType.ACTIVATE_DEVICE, ConnectionHolder.getConnection().loginType)
    }
}
