/*
 * Android calls onCreate once per process, before any activity, so everything here is ready when
 * the first screen opens. Each step reads what the step before it set up.
 */
package com.alletec.player

import android.app.Application
import com.alletec.player.utils.PlayerSettings
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkcore.purpleSdkModule
import io.nn.neun.AppData
import io.nn.neun.AppPreferences
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/**
 * Starts the app: settings, Koin (the SDK's module and the app's view models), the SDK, then the
 * app's preference store and state, and the clock format the stored settings give.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Comes before the SDK call because initialize is handed enableLog, language, cloudSyncOn
        // and both base URLs from here. load also fills the SdkSettings addresses.
        AppSettings.load(this)
        // One process may create several Applications (Robolectric does, one per test); Koin
        // keeps a single global context, so the previous one is closed first.
        stopKoin()
        startKoin {
            androidContext(this@App)
            modules(purpleSdkModule, appModule)
        }
        PurpleSDK.initialize(
            this,
            AppSettings.enableLog,
            AppSettings.language,
            true,
            AppSettings.cloudSyncOn,
            AppSettings.purpleUserBaseUrl,
            AppSettings.userMediaDataBaseUrl
        )
        AppPreferences.init(this)
        AppData.init(this)
        // Runs after AppData.init because refresh is handed the initialized AppData.
        PlayerSettings.refresh(AppData)
    }
}
