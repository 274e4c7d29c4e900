/*
 * Two stateless helpers that an activity calls on itself: one sets the full-screen window flag,
 * the other changes the locale used to look up resources.
 */
package com.alletec.player.utils

import android.app.Activity
import android.view.WindowManager
import java.util.Locale

/**
 * Window and language helpers for the activities.
 */
object ActivityUtils {
    /** Full screen: the onboarding screens hide the status bar. */
    @JvmStatic
    fun applyWindowSettings(activity: Activity) {
        // The flag and the mask are the same value, so only FLAG_FULLSCREEN is turned on and all
        // other window flags stay as they were.
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /** Switches the app's resources to the language code (nothing for a null or empty code). */
    @JvmStatic
    fun setLanguage(activity: Activity, languageCode: String?) {
        if (languageCode.isNullOrEmpty()) return
        val locale = Locale(languageCode)
        // Also sets the JVM default, so locale-dependent formatting outside resources follows the
        // same language; for example, "fr" gives Locale("fr").
        Locale.setDefault(locale)
        // The application's resources and the activity's resources are both updated, because each
        // holds its own configuration; text already shown is not changed by this call.
        val resources = activity.applicationContext.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
        val activityResources = activity.resources
        @Suppress("DEPRECATION")
        activityResources.updateConfiguration(configuration, activityResources.displayMetrics)
    }
}
