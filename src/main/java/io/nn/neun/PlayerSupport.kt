/*
 * Maps the names the player code uses onto members defined elsewhere; most lines forward one call
 * unchanged. The CircularProgressBar functions give Java-style setters for its properties. The
 * View helpers wrap ViewPropertyAnimator fades of FADE_DURATION ms, restore alpha or visibility
 * themselves, and run the given action last, after the fade has ended.
 */
package io.nn.neun

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.media3.datasource.DataSource
import com.alletec.player.utils.AdUtils
import com.alletec.player.views.CircularProgressBar
import com.dorvobex.player.playercontrol.MediaLightUtils
import com.dorvobex.purplesdk.sdknums.PSPlayerType
import com.dorvobex.purplesdk.sdknums.PSStatus
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdknums.PSType

/*
 * Names the player screen calls on the base activity, the app state, the event logger and views.
 * Where they belong to another class they are extensions, so a member of that class wins.
 */

private const val FADE_DURATION = 250L

val BaseActivity.prefs: AppData
    get() = appData

/**
 * Like the forwarders after it, this returns the wrapped call's result under another name.
 */
fun AppData.isMobileDevice(): Boolean = isMobileLayout()

fun AppData.isPipEnabled(): Boolean = isPopupPlayerEnabled()

fun Analytics.reportStatus(streamType: String, contentType: PSType, status: PSStatus) =
    trackStatus(streamType, contentType, status)

fun Analytics.logPlayerUsage(streamType: PSStreamType, playerType: PSPlayerType) = logPlayback(streamType, playerType)

fun AdUtils.businessType(): Boolean = getPersonalizedAdsState()

/** The player used when the intent names none. */
fun AdUtils.getPlayerType(): String = defaultValue()

/**
 * isAdFree passes AdState.adsRemoved() through as it is, null included, so callers must handle
 * null.
 */
object AppState {
    /** True once the user has removed the ads. */
    @JvmStatic
    fun isAdFree(): Boolean? = AdState.adsRemoved()
}

/** The data sources ExoPlayer reads the streams through. */
object MediaSourceHelper {
    @JvmStatic
    fun buildDataSourceFactory(context: Context, userAgent: String?): DataSource.Factory =
        DataSourceProvider.createDataSourceFactory(context, userAgent)
}

object BrightnessUtils {
    /** The window's brightness from 0 to 1. */
    @JvmStatic
    fun getBrightness(activity: Activity): Float = MediaLightUtils.getActivityBrightness(activity)
}

/**
 * A function form of the bar's property setter, for callers that use setters instead of property
 * syntax.
 */
fun CircularProgressBar.setProgressMax(max: Float) {
    progressMax = max
}

fun CircularProgressBar.setRoundBorder(round: Boolean) {
    roundBorder = round
}

fun CircularProgressBar.setStartAngle(angle: Float) {
    startAngle = angle
}

val AdsLayoutLiveTvBinding.txtAdsCounter: TextView
    get() = txtAdsTimer

/** A playback position in ms as the player shows it: mm:ss, or H:mm:ss from one hour. */
fun Long.toTimeString(): String = TimeUtils.formatTime(this)

/**
 * null becomes an empty string; any other string comes back unchanged.
 */
fun String?.toSafeText(): String = this ?: ""

fun Context.showToastText(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun View.requestViewFocus() {
    requestFocus()
}

/**
 * This calls the two-argument top-level scaleView, not itself, passing the receiver as the first
 * argument.
 */
fun View.scaleView(scale: Float) = scaleView(this, scale)

/** Fades the view out and removes it from the layout, then runs the action. */
fun View.collapseAnimated(onEnd: () -> Unit) {
    // withEndAction runs only when the fade ends normally; if the animation is cancelled, the view
    // stays visible and onEnd is not called.
    animate().alpha(0f).setDuration(FADE_DURATION).withEndAction {
        visibility = View.GONE
        // Alpha goes back to 1 once the view is GONE, so a later plain setVisibility(VISIBLE)
        // shows it fully opaque.
        alpha = 1f
        onEnd()
    }.start()
}

/** Fades the view out and hides it, then runs the action. */
fun View.hideAnimated(onEnd: () -> Unit) = collapseAnimated(onEnd)

/** Shows the view with a fade, then runs the action. */
fun View.showWithAction(onEnd: () -> Unit) {
    // Alpha is set to zero before VISIBLE, so the view does not flash at full opacity before the
    // fade starts.
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(FADE_DURATION).withEndAction { onEnd() }.start()
}

/** Reveals a panel: it fades in, then the action fills it. */
fun View.revealWithAction(onEnd: () -> Unit) = showWithAction(onEnd)

/** Lets the text grow to the given number of lines. */
fun TextView.animateMaxLines(lines: Int) {
    maxLines = lines
}
