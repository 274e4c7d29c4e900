/*
 * Each test creates one environment in @Before and calls close() in @After. The constructor starts
 * StubServer, empties the SDK preference file and points PurpleStorage at it, builds an in-memory
 * PSDatabase, and restarts Koin with purpleSdkModule plus that database. await() is how tests wait
 * for SDK listeners.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import android.content.Context
import android.os.Looper
import androidx.room.Room
import com.dorvobex.purplesdk.sdkcore.purpleSdkModule
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import io.nn.neun.PurpleStorage
import org.junit.Assert.fail
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * What PurpleSDK.initialize and the app's Koin start set up (the SDK preferences and the SDK's
 * Koin module, with an in-memory database), plus the stub panel server on a free port.
 */
class SdkTestEnvironment {
    /**
     * Port 0 lets the system choose a free port; url asks the server for its address each time it
     * is read.
     */
    val server: StubServer = StubServer.start(0)
    val database: PSDatabase
    val url: String get() = server.url()

    init {
        val application = RuntimeEnvironment.getApplication()
        val pref = application.getSharedPreferences("HS_PurpleSDK_Pref", Context.MODE_PRIVATE)
        // commit() clears the file synchronously, so no value from an earlier test remains when
        // the SDK reads the preferences.
        pref.edit().clear().commit()
        PurpleStorage.pref = pref
        PurpleStorage.prefEditor = pref.edit()
        database = Room.inMemoryDatabaseBuilder(application, PSDatabase::class.java).build()
        // Koin's startKoin throws if an application is already started, so any earlier one is
        // stopped first.
        stopKoin()
        startKoin {
            androidContext(application)
            modules(purpleSdkModule, module { single { database } })
        }
    }

    fun close() {
        stopKoin()
        database.close()
        server.stop()
    }

    /** Runs the main looper until condition holds; the SDK calls its listeners there. */
    fun await(condition: () -> Boolean) {
        // The limit is ten seconds of wall-clock time. The condition is checked before any idling,
        // so a condition that already holds returns at once.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) fail("timed out")
            // Runs the tasks queued on Robolectric's main looper. Without this, listener calls
            // posted there would never run and every wait would time out.
            shadowOf(Looper.getMainLooper()).idle()
            // Pauses briefly so that work on other threads can post its result before the next
            // check.
            Thread.sleep(10)
        }
    }
}
