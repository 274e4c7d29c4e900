/*
 * The helpers keep no state. Each call reads the clock, the default locale, the Build constants or
 * system services afresh, so the results follow changes to the device settings.
 */
package io.nn.neun

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.view.ViewGroup
import android.widget.Toast
import androidx.leanback.widget.BaseGridView
import com.alletec.player.AppSettings
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/*
 * Small helpers the screens share: build facts, text checks, dates, toasts, grid focus, the
 * device probe and the consent rules.
 */

/**
 * This build is not the default flavor: the splash screen follows the remote config (intro video
 * and images) instead of the bundled intro.
 */
fun isDefaultFlavor(): Boolean = false

/**
 * True for null and for "", but false for blank text such as " ".
 */
fun isEmptyOrNull(text: String?): Boolean = text.isNullOrEmpty()

/** A playlist name as shown on its tile. */
fun formatPlaylistName(playlistName: String?): String = playlistName?.trim() ?: ""

/** When a stream type was last fetched: "Today" or the date, after "Last update: ". */
fun formatUpdateDate(updatedAt: Long): String {
    // Both dates are read in the default time zone. "Today" needs the same year and the same day
    // of the year, so that day one year earlier does not match.
    val day = Calendar.getInstance().apply { timeInMillis = updatedAt }
    val today = Calendar.getInstance()
    val date = if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
        day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
    ) {
        "Today"
    } else {
        SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date(updatedAt))
    }
    // The prefix and "Today" are fixed English text, while the month name follows the default
    // locale.
    return "Last update: $date"
}

/**
 * A Toast needs a thread with a Looper, normally the main thread.
 */
fun showToast(context: Context, messageId: Int) {
    Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show()
}

fun Activity.showToast(messageId: Int) {
    Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show()
}

fun Activity.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/** D-pad focus for a leanback grid: focus goes to its items, the focused item is scrolled into view. */
fun BaseGridView.setupFocus() {
    // Children take focus first; the grid takes it itself only when none of them can.
    descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    // The focused item is kept at the grid's alignment position rather than scrolled only once it
    // reaches an edge.
    setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ALIGNED)
}

object DeviceUtils {
    /** Maker, model and Android version, for the log. */
    fun getDeviceInfo(): String =
        Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
}

object TvDetector {
    /** A TV: the system runs in television mode or offers the leanback features. */
    fun isTv(context: Context): Boolean {
        // Either test is enough, so a device reporting the leanback feature counts as a TV even
        // when it runs in another UI mode.
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }
}

/**
 * The privacy consent: asked where the law requires it (the device's country is in the EEA, the UK
 * or Switzerland) or when the app settings ask for it (consent_enabled).
 */
object Features {
    /**
     * Upper-case ISO 3166 codes; the lookup upper-cases the locale's country so the two match.
     */
    private val CONSENT_COUNTRIES = setOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT",
        "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"
    )

    /**
     * This is the locale setting, which the user can change, not the device's position. A locale
     * with no country never matches.
     */
    fun isConsentRegion(): Boolean = Locale.getDefault().country.uppercase(Locale.ROOT) in CONSENT_COUNTRIES

    fun isConsentEnabled(): Boolean = AppSettings.consentEnabled

    /**
     * The result depends only on the region and ignores isConsentEnabled.
     */
    fun isConsentSupported(): Boolean = isConsentRegion()
}

object AppConfig {
    /** The DNS-code login shows "change code" only when the code-mode config has a login code. */
    fun forceShowChangeCode(): Boolean = false
}
