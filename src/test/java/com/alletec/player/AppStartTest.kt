/*
 * Boots the real Application under Robolectric and checks the wiring it sets up at start. Settings
 * must come from the raw properties resource, and the SDK must be initialised with no connection
 * stored. Koin's global container must be running, and LoginViewModel must be scoped to an
 * activity.
 */
package com.alletec.player

import androidx.activity.ComponentActivity
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import io.nn.neun.AppData
import io.nn.neun.LoginViewModel
import io.nn.neun.SdkRepository
import io.nn.neun.SdkSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun theManifestsApplicationStartsKoinAndTheSdkFromTheSettings() {
        // Robolectric creates the manifest's application before the test body runs, so the checks
        // below see the state its start-up left behind.
        assertTrue(RuntimeEnvironment.getApplication() is App)
        // res/raw/app_settings.properties: the config URL went to the SDK, the DNS list to the DNS-code login
        assertEquals("http://127.0.0.1:8080/config", SdkSettings.configUrl)
        assertEquals(listOf("http://127.0.0.1:8080"), AppData.dnsState.getDnsArray().map { it.mDnsTitle })
        // the SDK is initialised (nothing stored yet) and Koin holds its graph
        assertNull(PurpleSDK.getConnection())
        // get throws if Koin was not started or has no definition for SdkRepository, so resolving
        // it without an assertion is itself the check.
        GlobalContext.get().get<SdkRepository>()
        // the login screen and its fragments share one LoginViewModel
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // getViewModel resolves from the activity's ViewModelStore, so the second call must return
        // the instance the first one created.
        assertSame(activity.getViewModel<LoginViewModel>(), activity.getViewModel<LoginViewModel>())
    }
}
