/*
 * Holds the harness the screen tests run on. Constructing it starts a stub server and points the
 * SDK config URL and the app's DNS list at it, turns consent off and resets the global config. The
 * rest drives Robolectric's main looper: await() and idle() advance its clock, and launch() builds
 * and resumes activities. startedScreens() drains the queue of started intents, so each intent
 * reaches one caller only. A test must call close() to stop the server.
 */
package com.alletec.player.screens

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.AppSettings
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import io.nn.neun.AppData
import io.nn.neun.AppPreferences
import io.nn.neun.PrefKey
import io.nn.neun.SdkSettings
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/**
 * The app as Robolectric starts it from its manifest (App has run), pointed at the stub server on
 * a free port: the config URL and the DNS list of the settings name the stub.
 */
class AppTestEnvironment {
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the server take a free port; url reads back the address it got.
     */
    val server: StubServer = StubServer.start(0)
    val url: String get() = server.url()

    /**
     * Screens and SDK requests read these settings when they start, so they are set before any
     * launch. The config is reset to a default ConfigModel, whatever an earlier test stored there.
     */
    init {
        SdkSettings.configUrl = "$url/config"
        AppSettings.dnsList = listOf(url)
        AppSettings.consentEnabled = false
        AppData.config = ConfigModel()
    }

    fun close() {
        server.stop()
    }

    /** Runs the main looper (and its clock) until condition holds; the SDK answers there. */
    fun await(what: String, condition: () -> Boolean) {
        // The deadline is wall-clock time, while each pass moves the looper's clock by 100 ms and
        // sleeps 10 ms so background threads can answer. A condition that never holds fails after
        // about 15 s, within at most 1,500 passes, with the looper's clock moved up to about 150
        // s. A condition that already holds returns without idling.
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** Lets the main looper's clock run for a while. */
    fun idle(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** The row at position of list, once it is scrolled to and bound. */
    fun rowAt(list: RecyclerView, position: Int): View {
        var row: View? = null
        await("row $position") {
            // A row that is off screen has no view holder, so the list is scrolled to it on every
            // pass until the position is bound.
            list.scrollToPosition(position)
            row = list.findViewHolderForAdapterPosition(position)?.itemView
            row != null
        }
        return row!!
    }

    /** Clicks the row at position of list. */
    fun clickRow(list: RecyclerView, position: Int) {
        rowAt(list, position).performClick()
        // Runs the work the click posts before the caller reads the screen.
        idle(100)
    }

    /** The screens started so far (each read once). */
    fun startedScreens(): List<Intent> {
        val started = ArrayList<Intent>()
        while (true) {
            // Each intent Robolectric recorded is taken off its queue, and the loop ends at the
            // first null. A second call therefore sees only intents started since the first.
            started += shadowOf(app).nextStartedActivity ?: return started
        }
    }

    /** Waits until a screen of the class is started, and returns its intent. */
    fun awaitStarted(screen: Class<out Activity>): Intent {
        var intent: Intent? = null
        await("${screen.simpleName} to start") {
            // Intents of other classes read while waiting are consumed and not returned later.
            intent = startedScreens().firstOrNull { it.component?.className == screen.name }
            intent != null
        }
        return intent!!
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): T {
        // The intent must name its component, and T must match that class; a mismatch fails only
        // as a cast error where the result is used.
        val screen = Class.forName(intent.component!!.className) as Class<T>
        // setup() takes the activity through create, start and resume and makes it visible; the
        // idle after it runs what those steps posted.
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    fun <T : Activity> launch(screen: Class<T>): T = launch(Intent(app, screen))

    /** The texts a person sees on the screen: every shown TextView with text. */
    fun texts(activity: Activity): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            // A hidden view hides its whole subtree, so the walk stops there. Edit fields are left
            // out, so typed input is not reported as screen text.
            if (!view.isShown) return
            if (view is TextView && view !is EditText && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The preferences a finished onboarding leaves, so the splash goes straight to its routes. */
    fun onboardingDone() {
        AppPreferences.put(PrefKey.KEY_DEVICE_TYPE, "TV")
        AppPreferences.put(PrefKey.KEY_USER_SELECT_DEFAULT_LANGUAGE, true)
        AppPreferences.put(PrefKey.KEY_USER_FIRST_TIME, false)
    }

    /** Loads the remote config into the SDK, as the splash screen does. */
    fun loadConfig() {
        var done = false
        PurpleSDK.getConfigFromAPI(SdkSettings.configUrl).onResponse { done = true }.onError { fail("config") }.execute()
        await("the config") { done }
    }

    /** Stores an Xtream connection of a stub account, as a login does. */
    fun storeConnection(username: String, password: String, playlistName: String): ConnectionInfoModel {
        var done = false
        PurpleSDK.xstreamLogin(url).setUsername(username).setPassword(password).setPlaylistName(playlistName)
            .onResponse { done = true }.onError { fail("login of $username: ${it.errorCode}") }.execute()
        await("the login of $username") { done }
        AppPreferences.put(PrefKey.UserName, username)
        // After the awaited login the SDK holds the new connection, so the non-null assertion
        // marks a login that answered without storing one.
        return PurpleSDK.getConnection()!!
    }
}
