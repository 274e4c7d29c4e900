package io.nn.neun

/**
 * A login the panel rejected; the auth request reports it as error type 4.
 */
class SdkException(message: String? = null) : Exception(message)
