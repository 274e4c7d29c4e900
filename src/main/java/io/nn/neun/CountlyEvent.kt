/*
 * Records a Countly login event through the shared Countly instance; record is a second name for
 * sendLoginEvent.
 */
package io.nn.neun

import ly.count.android.sdk.Countly

/**
 * The login event: Countly event LOGIN with the login type's name. Nothing is sent while Countly is
 * not started.
 */
class CountlyEvent {
    fun sendLoginEvent(loginType: String?) {
        val countly = Countly.sharedInstance()
        if (countly.isInitialized) {
            // A null login type is sent as an empty string, since this segmentation map holds only
            // non-null values.
            countly.events().recordEvent("LOGIN", mapOf<String, Any>("login_type" to (loginType ?: "")))
        }
    }

    fun record(loginType: String?) = sendLoginEvent(loginType)
}
