/*
 * Checks how PSCodeModeConfigurationsRequest derives its four login flags from the app_mode and
 * the toggles of the config stored through PurpleStorage. Preferences are backed by a Robolectric
 * shared-preferences file. Koin is restarted with a PSData singleton as its only binding, and
 * init() runs without the rest of the SDK graph. Each flagsFor call overwrites the stored config,
 * so every assertion sees only the JSON passed to it.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import android.content.Context
import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.google.gson.Gson
import io.nn.neun.PSData
import io.nn.neun.PurpleStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PSCodeModeConfigurationsRequestTest {

    @Before
    fun setUp() {
        val pref = RuntimeEnvironment.getApplication().getSharedPreferences("HS_PurpleSDK_Pref", Context.MODE_PRIVATE)
        PurpleStorage.pref = pref
        PurpleStorage.prefEditor = pref.edit()
        stopKoin()
        startKoin { modules(module { single { PSData() } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** Stores a config and returns the flags the app reads: universal, loginCode, playlistName, dnsSelection. */
    private fun flagsFor(configJson: String): List<Boolean> {
        PurpleStorage.saveConfig(Gson().fromJson(configJson, ConfigModel::class.java))
        val flags = PSCodeModeConfigurationsRequest().init()
        return listOf(flags.universal, flags.loginCode, flags.playlistName, flags.dnsSelection)
    }

    @Test
    fun eachAppModeOfTheStoredConfigGivesTheLoginFlags() {
        // MacKey, Activate and M3U modes raise none of the four flags.
        assertEquals(listOf(false, false, false, false), flagsFor("""{"app_mode":"MacKey"}"""))
        assertEquals(listOf(false, false, false, false), flagsFor("""{"app_mode":"Activate"}"""))
        assertEquals(listOf(false, false, false, false), flagsFor("""{"app_mode":"M3U"}"""))
        // The mode is matched by case: "CodeLogin" sets loginCode, while the lowercase "codelogin"
        // on the next line sets universal instead.
        assertEquals(listOf(false, true, false, false), flagsFor("""{"app_mode":"CodeLogin"}"""))
        assertEquals(listOf(true, false, false, false), flagsFor("""{"app_mode":"codelogin"}"""))
        // With Xstream, auto_login true, multi_profile false and server_selection false, no flag
        // is raised.
        assertEquals(
            listOf(false, false, false, false),
            flagsFor("""{"app_mode":"Xstream","auto_login":true,"multi_profile":false,"server_selection":false}""")
        )
        // With auto_login true, server_selection true still leaves dnsSelection off; only
        // multi_profile raises playlistName here.
        assertEquals(
            listOf(false, false, true, false),
            flagsFor("""{"app_mode":"Xstream","auto_login":true,"multi_profile":true,"server_selection":true}""")
        )
        // With OneStream and auto_login false, server_selection raises dnsSelection, and
        // multi_profile still raises playlistName.
        assertEquals(
            listOf(false, false, true, true),
            flagsFor("""{"app_mode":"OneStream","auto_login":false,"multi_profile":true,"server_selection":true}""")
        )
        // Turning multi_profile off drops only playlistName; dnsSelection follows server_selection
        // alone.
        assertEquals(
            listOf(false, false, false, true),
            flagsFor("""{"app_mode":"OneStream","auto_login":false,"multi_profile":false,"server_selection":true}""")
        )
    }
}
