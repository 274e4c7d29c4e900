/*
 * Checks VpnBuilder against StubServer. The /vpn reply becomes VPN entries in the reply's order,
 * while a reply that is not a VPN list (here the get.php endpoint) ends in error code 1. Each test
 * sets only the listener it waits on, so an unexpected outcome shows up as await's timeout
 * failure.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkmodels.VPN
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** PSVpnRequest.VpnBuilder as PurpleSDK.getVpnList(url) returns it. */
@RunWith(RobolectricTestRunner::class)
class PSVpnRequestTest {
    private lateinit var env: SdkTestEnvironment

    @Before
    fun setUp() {
        env = SdkTestEnvironment()
    }

    @After
    fun tearDown() {
        env.close()
    }

    @Test
    fun theVpnListIsRead() {
        var servers: ArrayList<VPN>? = null
        PSVpnRequest.VpnBuilder(env.url + "/vpn").onResponse { servers = it }.execute()
        env.await { servers != null }

        assertEquals(listOf("Frankfurt 1", "Amsterdam 2", "Paris 1"), servers!!.map { it.name })
        assertEquals("DE", servers!![0].country)
    }

    @Test
    fun aReplyThatIsNoVpnListIsError1() {
        var code: Int? = null
        PSVpnRequest.VpnBuilder(env.url + "/get.php?username=demo&password=demo123").onError { code = it.errorCode }.execute()
        env.await { code != null }
        assertEquals(1, code)
    }
}
