/*
 * Checks that PSAuthRequest.AuthBuilder re-validates whichever connection is stored as current
 * against a local stub panel, and turns each account into a success or an error code. setUp points
 * PurpleStorage at a Robolectric shared-preferences file and then starts Koin with the SDK module
 * around a running StubServer. tearDown stops Koin and then the server. authLogin saves a
 * connection and fires the builder. It then pumps the main looper until one of the callbacks
 * records an outcome, so every assertion sees a finished check.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import android.content.Context
import android.os.Looper
import com.dorvobex.purplesdk.sdkcore.purpleSdkModule
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSConnectionType
import com.dorvobex.purplesdk.sdknums.PSLoginType
import io.nn.neun.PurpleStorage
import io.nn.neun.PurpleUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.util.concurrent.atomic.AtomicReference

/** authLogin checks the stored connection at its panel, through the SDK's Koin graph and the stub server. */
@RunWith(RobolectricTestRunner::class)
class PSAuthRequestTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start(0)
        val app = RuntimeEnvironment.getApplication()
        val pref = app.getSharedPreferences("HS_PurpleSDK_Pref", Context.MODE_PRIVATE)
        PurpleStorage.pref = pref
        // The editor is taken from the same preferences object, so writes made through
        // PurpleStorage land where its reads come from.
        PurpleStorage.prefEditor = pref.edit()
        // Clears any Koin graph left by another test first, because startKoin throws if a global
        // context is already running.
        stopKoin()
        startKoin {
            androidContext(app)
            modules(purpleSdkModule)
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
    }

    /** Stores the connection as the current one, runs authLogin and returns "ok CODE" or "error CODE". */
    private fun authLogin(type: PSConnectionType, url: String, username: String, password: String): String {
        PurpleUtils.save(
            ConnectionInfoModel(type = type, domainUrl = url, username = username, password = password, loginType = PSLoginType.XSTREAM)
        )
        // An AtomicReference is used because the callbacks may run on a different thread from the
        // polling loop; null means no outcome has arrived yet.
        val result = AtomicReference<String>()
        PSAuthRequest.AuthBuilder()
            .onResponse { result.set("ok $it") }
            .onError { result.set("error ${it.errorCode}") }
            .execute()
        // The loop polls for at most 10 seconds; if no callback fires, authLogin returns null and
        // the caller's assertEquals fails instead of hanging.
        val deadline = System.currentTimeMillis() + 10_000
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            // Robolectric holds main-looper work until the looper is idled, so each pass drains it
            // before sleeping 10 ms.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result.get()
    }

    @Test
    fun anActiveAccountPassesAWrongPasswordAndAnExpiredAccountFail() {
        // The stub accounts map to one code each: 0 for a valid login, 4 for a wrong password and
        // 2 for an expired account.
        assertEquals("ok 0", authLogin(PSConnectionType.PORTAL, server.url(), "demo", "demo123"))
        assertEquals("error 4", authLogin(PSConnectionType.PORTAL, server.url(), "demo", "wrong"))
        assertEquals("error 2", authLogin(PSConnectionType.PORTAL, server.url(), "expired", "expired123"))
    }

    @Test
    fun oneStreamAndPlaylistConnectionsAreCheckedAtTheirOwnAddresses() {
        assertEquals("ok 0", authLogin(PSConnectionType.ONESTREAM, server.url(), "demo", "demo123"))
        assertEquals("error 4", authLogin(PSConnectionType.ONESTREAM, server.url(), "demo", "wrong"))
        // A playlist connection carries its credentials in the URL query, so the username and
        // password fields are left empty.
        val playlist = server.url() + "/get.php?username=demo&password=demo123"
        assertEquals("ok 0", authLogin(PSConnectionType.PLAYLIST, playlist, "", ""))
    }
}
