/*
 * Rx consumer that turns a row index into a time label counting back from baseTime in whole
 * minutes, and shows that label on the activity.
 */
package com.alletec.player.activities

import io.reactivex.rxjava3.functions.Consumer
import io.nn.neun.timeInStandardDateFormat
import io.nn.neun.toDisplayText

class TimeLabelConsumer(private val baseTime: Long, private val activity: ChannelDetailActivity) : Consumer<Long> {
    override fun accept(rowIndex: Long) {
        // Row n maps to n+1 minutes before baseTime, so row 0 gives baseTime − 60000 ms and row 2
        // gives baseTime − 180000 ms.
        val time = if (rowIndex == 0L) baseTime - 60000 else baseTime - 60000 * (rowIndex + 1)
        val label = String.format("~ %s", time.timeInStandardDateFormat())
        activity.binding.timeLabel.text = label.toDisplayText()
    }
}
