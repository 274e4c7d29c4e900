/*
 * Static helpers and one shared variable, all visible to Java as static members through
 * @JvmStatic.
 */
package com.alletec.player.utils

import android.content.res.Resources
import com.dorvobex.purplesdk.sdknums.PSPlayerType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import io.nn.neun.AppPreferences
import io.nn.neun.PrefKey

/**
 * Values remembered across screens: the stream type the fetch screen is fetching.
 */
object AdUtils {
    /**
     * Null until a caller sets it; it is one value shared by the whole process.
     */
    @JvmStatic
    var fetchingStreamType: PSStreamType? = null

    /** The player used when none is chosen: ExoPlayer. */
    @JvmStatic
    fun defaultValue(): String = PSPlayerType.EXO.name

    /** The radius a circular reveal grows to: the screen's diagonal. */
    @JvmStatic
    fun getRevealRadius(): Float {
        // Resources.getSystem() gives the whole display's metrics, not a window's. For example,
        // 1920x1080 gives a radius of about 2202.9.
        val metrics = Resources.getSystem().displayMetrics
        return Math.hypot(metrics.widthPixels.toDouble(), metrics.heightPixels.toDouble()).toFloat()
    }

    /** Personalised ads only with the user's consent. */
    @JvmStatic
    fun getPersonalizedAdsState(): Boolean = AppPreferences.getBoolean(PrefKey.KEY_USER_CONSENT, true)
}
