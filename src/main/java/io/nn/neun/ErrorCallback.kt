/*
 * Declares how a worker reports its end: success, a bare failure, or a failure with a message.
 */
package io.nn.neun

/**
 * Completion callback of the workers that fill the tables. onError(null) also reports success.
 */
interface ErrorCallback {
    fun onSuccess()

    fun onError()

    fun onError(message: String?)
}
