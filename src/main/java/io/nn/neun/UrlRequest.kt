package io.nn.neun

/**
 * Builds the addresses the player opens from the current connection, and tells about the device.
 */
class UrlRequest {
    val deviceInfo = DeviceInfo()
}
