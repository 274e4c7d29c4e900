/*
 * Turns an error message into an SdkResponseListener error callback, delivered through a newly
 * launched coroutine.
 */
package io.nn.neun

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reports message to listener as an Exception, from a coroutine of this scope.
 */
fun CoroutineScope.error(message: String, listener: SdkResponseListener) {
    launch { listener.onSdkError(Exception(message)) }
}
