/*
 * Gives the live TV screen short names for app state, input locking and event logging. Each
 * extension forwards to one member of BaseActivity, AppData or Analytics, or reads one stored
 * preference. None of them keeps state of its own, so every call reads the current value.
 */
package io.nn.neun

import android.content.Context
import android.os.Build
import com.dorvobex.purplesdk.sdknums.PSPlayerType
import com.dorvobex.purplesdk.sdknums.PSStatus
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdknums.PSType

/*
 * Names the live TV screen calls on the base activity, the app state and the event logger. The
 * accessors are other names of BaseActivity's appData, activityContext() and eventTracker.
 */

fun BaseActivity.settings(): AppData = appData

fun BaseActivity.getSettings(): AppData = appData

fun BaseActivity.appSettings(): AppData = appData

fun BaseActivity.getAppConfig(): AppData = appData

fun BaseActivity.getDeviceHelper(): AppData = appData

fun BaseActivity.getActivityContext(): Context = activityContext()

fun BaseActivity.analytics(): Analytics = eventTracker

/**
 * adTracker and analytics return the same eventTracker, so ad events and app events go to one
 * logger.
 */
fun BaseActivity.adTracker(): Analytics = eventTracker

/** Keys and clicks are ignored while the app shows its loader. */
fun BaseActivity.isInputLocked(): Boolean = appData.isLoading()

/**
 * Runs the same test as isInputLocked, so both follow AppData.isLoading() together.
 */
fun BaseActivity.shouldBlockKeys(): Boolean = isInputLocked()

fun BaseActivity.setScreenTitle(title: String) = setToolbarTitle(title)

/** Touch mode is the phone layout; a TV is driven with keys. */
fun AppData.isTouchMode(): Boolean = isMobileLayout()

/** Parental control is on once a parental PIN is stored. */
fun AppData.isParentalControlEnabled(): Boolean = AppPreferences.getString(PrefKey.KEY_PARENTAL_CONTROL_PWD).isNotEmpty()

/** An M3U playlist carries each channel's own link; other logins build the URL from the panel. */
fun AppData.usesPlayingUrl(): Boolean = isM3uLogin()

fun AppData.isPaginationDisabled(): Boolean = false

/** Picture-in-picture (the popup player) needs Android 8.0. */
fun AppData.isPipAllowed(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

/**
 * The popup player uses the same API level check as isPipAllowed, so it is on from API 26 up.
 */
fun AppData.isPopupPlayerEnabled(): Boolean = isPipAllowed()

fun AppData.isTvMode(): Boolean = isTvDevice()

/**
 * Logs the two enum constants by name: the stream type as the first log argument and the player
 * type as the second.
 */
fun Analytics.logPlayback(streamType: PSStreamType, playerType: PSPlayerType) = log(streamType.name, playerType.name)

/**
 * The second log argument joins the content type name and the status name with one space; names A
 * and B give "A B".
 */
fun Analytics.trackStatus(streamType: String, contentType: PSType, status: PSStatus) =
    log(streamType, contentType.name + " " + status.name)

/** The user's answer to the ads consent question (onboarding and settings), on unless refused. */
val AppConfig.AD_CONSENT: Boolean
    get() = AppPreferences.getBoolean(PrefKey.KEY_USER_CONSENT, true)
