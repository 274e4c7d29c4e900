/*
 * Two small lookups: the ad state is read straight from AppData, and a nullable Boolean is read
 * with null as false.
 */
package io.nn.neun

/**
 * Whether the user has removed the ads: only a purchase does that (AppData.isPremium).
 */
object AdState {
    @JvmStatic
    fun adsRemoved(): Boolean? = AppData.isPremium
}

/** Null counts as false. */
object BoolExt {
    @JvmStatic
    fun isTrue(value: Boolean?): Boolean = value == true
}
