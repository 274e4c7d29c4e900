/*
 * Checks that SwitchProfileBuilder changes which stored connection ConnectionHolder returns.
 * login() signs in one account and returns the uid then current, so two logins give two uids with
 * the second one current. switchProfile() runs the request and waits for it. Both helpers write
 * the shared success and error fields through the listeners, clearing them first so that await
 * waits for their own request.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdknums.PSLoginType
import io.nn.neun.ConnectionHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PSSwitchProfileRequestTest {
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
     * Returns the uid of the connection that is current after this login, which the tests take as
     * this account's uid.
     */
    private fun login(username: String, password: String): Long {
        success = null
        PSLoginRequest.XstreamLoginBuilder(env.url, PSLoginType.XSTREAM).setUsername(username).setPassword(password)
            .onResponse { success = it }.onError { error = it }.execute()
        env.await { success != null || error != null }
        return ConnectionHolder.getConnection().uid
    }

    private fun switchProfile(uid: Long) {
        success = null
        error = null
        PSSwitchProfileRequest.SwitchProfileBuilder(uid).onResponse { success = it }.onError { error = it }.execute()
        env.await { success != null || error != null }
    }

    @Test
    fun switchProfileMakesAnotherStoredConnectionCurrent() {
        val first = login("demo", "demo123")
        val second = login("forever", "forever123")
        // After two logins the later one is current, so switching to first is a real change.
        assertEquals(second, ConnectionHolder.getConnection().uid)

        switchProfile(first)

        assertEquals(1, success)
        assertEquals(first, ConnectionHolder.getConnection().uid)
        assertEquals("demo", ConnectionHolder.getConnection().username)
    }

    @Test
    fun switchingToAnUnknownUidReportsTwo() {
        val first = login("demo", "demo123")

        // Only one login happened in this test, so first + 100 names no stored connection. The
        // switch must report code 2 and leave first current.
        switchProfile(first + 100)

        assertEquals(2, error?.errorCode)
        assertEquals(first, ConnectionHolder.getConnection().uid)
    }
}
