package io.nn.neun

/** The device requests' name for SdkResponseListener. */
typealias SdkResponseCallback = SdkResponseListener
