/*
 * Supplies fallback values; for example, 13:05 shows as "01:05 PM" under timeFormat12 and as
 * "13:05" under timeFormat24.
 */
package io.nn.neun

import java.util.TimeZone

/**
 * Defaults of the time settings: the clock patterns stored under KEY_SETTINGS_TIME_FORMAT and the
 * device's time zone.
 */
object DefaultValues {
    fun timeFormat12(): String = "hh:mm a"

    fun timeFormat24(): String = "HH:mm"

    fun defaultTimeZone(): String = TimeZone.getDefault().id
}
