/*
 * Loads the app config from the test environment's HTTP host through PSConfigRequest and checks
 * that it is stored and drives the code-mode flags. SdkTestEnvironment supplies the server,
 * storage and Koin graph and is closed after each test. load blocks until either callback fills
 * its field. Callers must therefore reset the field they expect before loading again.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.dorvobex.purplesdk.sdkmodels.PSError
import io.nn.neun.PurpleStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PSConfigRequestTest {
    private lateinit var env: SdkTestEnvironment
    private var config: ConfigModel? = null
    private var error: PSError? = null

    @Before
    fun setUp() {
        env = SdkTestEnvironment()
    }

    @After
    fun tearDown() {
        env.close()
    }

    private fun load(url: String) {
        PSConfigRequest().ConfigRequestBuilder(url).setApplicationId("com.example.purpleiptv").setAppCode("demo")
            .setIsDebug(true).setFirebaseAppName("purple").onResponse { config = it }.onError { error = it }.execute()
        // The wait ends as soon as one callback has run; the other field keeps whatever value it
        // had before.
        env.await { config != null || error != null }
    }

    @Test
    fun theConfigIsStoredAndTheCodeModeFlagsFollowIt() {
        load(env.url + "/config?app_mode=CodeLogin")

        assertEquals("CodeLogin", config?.app_mode)
        assertEquals("CodeLogin", PurpleStorage.config().app_mode)
        val flags = PSCodeModeConfigurationsRequest().init()
        assertTrue(flags.loginCode)
        assertFalse(flags.universal)

        // Cleared so that the next wait holds for the new config instead of ending at once on the
        // one left by the first load.
        config = null
        load(env.url + "/config")
        val xstreamFlags = PSCodeModeConfigurationsRequest().init()
        // The config served without an app_mode query leaves loginCode off and turns playlistName
        // and dnsSelection on.
        assertEquals(listOf(false, true, true), listOf(xstreamFlags.loginCode, xstreamFlags.playlistName, xstreamFlags.dnsSelection))
    }

    @Test
    fun aConfigHostWithoutConfigReportsErrorOneAndKeepsNothing() {
        load(env.url + "/no-config")

        assertEquals(1, error?.errorCode)
        // A failed load leaves no config at all in storage, not just an empty one.
        assertFalse(PurpleStorage.hasConfig())
    }
}
