/*
 * Every public call ends in record, which checks the shared Countly instance each time, so events
 * sent before the SDK starts are lost and not queued here.
 */
package io.nn.neun

import ly.count.android.sdk.Countly

/**
 * App events to Countly (started by the SDK). While Countly is not started, events are dropped.
 */
object Analytics {
    /**
     * The countly argument is not used; the event goes through the shared instance like the
     * one-argument form.
     */
    @JvmStatic
    fun logEvent(countly: CountlyRequest, event: String) {
        logEvent(event)
    }

    @JvmStatic
    fun logEvent(event: String) {
        record(event, emptyMap())
    }

    /** An event with one value, such as the setting opened or the data refreshed. */
    @JvmStatic
    fun log(event: String, value: String) {
        // The value always goes under the segmentation key "value".
        record(event, mapOf("value" to value))
    }

    private fun record(event: String, segmentation: Map<String, Any>) {
        val countly = Countly.sharedInstance()
        if (countly.isInitialized) {
            countly.events().recordEvent(event, segmentation)
        }
    }
}
