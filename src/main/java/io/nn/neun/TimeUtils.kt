/*
 * Formats milliseconds for screens in three ways: a clock time under the stored format and zone, a
 * playback position, or a remaining duration in whole minutes.
 */
package io.nn.neun

import com.alletec.player.utils.PlayerSettings
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Times and durations as the screens show them.
 */
object TimeUtils {
    /**
     * A clock time (in the format and time zone the settings store) when [isClockTime], else a
     * playback position (mm:ss, or H:mm:ss from one hour).
     */
    @JvmStatic
    @JvmOverloads
    fun formatTime(time: Long, isClockTime: Boolean = false): String {
        // A new formatter is built on each call, with the zone read from AppPreferences each time,
        // so a changed setting shows at once.
        if (isClockTime) return SimpleDateFormat(PlayerSettings.timeFormat, Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone(AppPreferences.getString(PrefKey.KEY_SETTINGS_TIME_ZONE, DefaultValues.defaultTimeZone()))
        }.format(Date(time))
        // 3,725,000 ms gives hours 1, minutes 62 % 60 = 2 and seconds 3725 % 60 = 5, so "1:02:05".
        // 65,000 ms gives "01:05".
        val hours = TimeUnit.MILLISECONDS.toHours(time)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(time) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(time) % 60
        return if (hours > 0) String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.ROOT, "%02d:%02d", minutes, seconds)
    }

    /** A remaining time in whole minutes: "45 min", "1 h 05 min". */
    @JvmStatic
    fun formatDuration(duration: Long): String {
        // Negative durations count as zero and minutes truncate, so 59,999 ms gives "0 min".
        // 3,900,000 ms is 65 minutes, giving "1 h 05 min".
        val totalMinutes = TimeUnit.MILLISECONDS.toMinutes(duration.coerceAtLeast(0))
        val hours = totalMinutes / 60
        val minutes = totalMinutes % 60
        return if (hours > 0) String.format(Locale.ROOT, "%d h %02d min", hours, minutes)
        else String.format(Locale.ROOT, "%d min", minutes)
    }
}

/** A remaining time, as [TimeUtils.formatDuration] writes it. */
fun Long.timeInStandardDateFormat(): String = TimeUtils.formatDuration(this)
