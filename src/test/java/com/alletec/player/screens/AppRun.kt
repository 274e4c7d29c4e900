/*
 * Walks the app from a cold start to the dashboard and prints every screen it reaches. run()
 * launches the splash and then loops: nextScreen() accepts any showing dialog and takes the next
 * started intent, and launch() opens it. For the screens that wait for input, onboarding() or
 * login() supplies it. The onboarding result is passed back to the splash by hand, and the walk
 * ends on the dashboard once its counts are filled in.
 */
package com.alletec.player.screens

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.activities.DashboardActivity
import com.alletec.player.activities.LoginActivity
import com.alletec.player.activities.OnBoardingActivity
import com.alletec.player.activities.SplashActivity
import com.example.purpleiptv.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Starts the program as a first-time user would meet it: the stub server, then the app's
 * Application and launcher activity under Robolectric. It walks the first-run path (onboarding,
 * the login form with the stub's demo account, the fetch prompts) and prints each screen it
 * reaches: the activity and its visible texts. Run it with `mvn -B test -Dtest=AppRun`.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    /**
     * Building the environment starts the stub server and points the settings at it, so it exists
     * before the splash is launched.
     */
    private val env = AppTestEnvironment()

    private fun print(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        env.texts(activity).forEach { println("   $it") }
    }

    /** Waits for the next screen, answering the dialogs on the way with their positive button. */
    private fun nextScreen(): Intent {
        var next: Intent? = null
        env.await("the next screen") {
            // The latest dialog is still returned after it is dismissed, so the isShowing check
            // makes each prompt print and click only once.
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            if (dialog != null && dialog.isShowing) {
                println("   [dialog] ${shadowOf(dialog).title}: ${dialog.getButton(AlertDialog.BUTTON_POSITIVE).text}")
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            }
            // startedScreens() drains the queue, so only the first intent is kept; any others read
            // in the same pass are consumed with it.
            next = env.startedScreens().firstOrNull()
            next != null
        }
        return next!!
    }

    private fun onboarding(activity: Activity) {
        // isShown holds only when the view and all its ancestors are visible, so a page counts as
        // reached only when its container is on screen.
        fun shown(id: Int) = activity.findViewById<View>(id).isShown
        env.await("the device type page") { shown(R.id.device_type_layout) }
        env.click(activity, R.id.ll_tv)
        env.await("the language page") { shown(R.id.language_layout) }
        // A second of looper time lets the page's timed work run before its list is read.
        env.idle(1000)
        val languages = activity.findViewById<RecyclerView>(R.id.recycler_languages)
        env.await("the languages") { languages.findViewHolderForAdapterPosition(0) != null }
        print(activity)
        languages.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.txt_language).performClick()
        // The privacy page does not always follow the language; both branches end on the finish
        // page.
        env.await("the next page") { shown(R.id.privacy_layout) || shown(R.id.finish_button) }
        if (shown(R.id.privacy_layout)) {
            env.idle(1000)
            print(activity)
            env.click(activity, R.id.btnAccept)
            env.await("the finish page") { shown(R.id.finish_button) }
        }
        env.idle(1000)
        print(activity)
        env.click(activity, R.id.finish_button)
    }

    private fun login(activity: Activity) {
        // The DNS code form has no URL field and takes its server from the DNS list the
        // environment set. The Xstream form needs the stub URL typed in.
        if (activity.findViewById<View>(R.id.edt_dns_code_login_username) != null) {
            env.type(activity, R.id.edt_dns_code_login_playlist_name, "Home")
            env.type(activity, R.id.edt_dns_code_login_username, "demo")
            env.type(activity, R.id.edt_dns_code_login_pwd, "demo123")
            env.click(activity, R.id.btn_dns_code_login_submit)
        } else {
            env.type(activity, R.id.edt_xstream_playlist_name, "Home")
            env.type(activity, R.id.edt_xstream_url, env.url)
            env.type(activity, R.id.edt_xstream_username, "demo")
            env.type(activity, R.id.edt_xstream_pwd, "demo123")
            env.click(activity, R.id.btn_xstream_submit)
        }
    }

    @Test
    fun run() {
        println("stub server: ${env.url}")
        val splash = env.launch(SplashActivity::class.java)
        var screen: Activity = splash
        print(screen)
        while (screen !is DashboardActivity) {
            val intent = nextScreen()
            screen = env.launch(intent)
            // The dashboard is printed once, below, after its counts arrive.
            if (screen !is DashboardActivity) print(screen)
            when (screen) {
                is OnBoardingActivity -> {
                    onboarding(screen)
                    // The splash started onboarding for a result. Activities built separately
                    // under Robolectric do not pass results to each other, so the onboarding
                    // result code is delivered to the splash here.
                    shadowOf(splash).receiveResult(intent, shadowOf(screen).resultCode, null)
                }
                is LoginActivity -> login(screen)
            }
        }
        val counts = screen.findViewById<TextView>(R.id.txt_content_counts)
        env.await("the counts") { counts.text.isNotEmpty() }
        print(screen)
        env.close()
    }
}
