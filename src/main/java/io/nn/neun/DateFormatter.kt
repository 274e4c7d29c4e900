/*
 * Formats an epoch-millisecond time; for example, 0 becomes "01 Jan 1970" on an English device in
 * UTC.
 */
package io.nn.neun

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Account dates as the settings show them (day, month, year).
 */
object DateFormatter {
    fun format(time: Long): String = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date(time))
}
