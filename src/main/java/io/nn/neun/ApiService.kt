/*
 * Pairs the cloud user API's Retrofit interface with an IO scope whose SupervisorJob keeps one
 * failed request from cancelling the rest.
 */
package io.nn.neun

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The cloud user API: its Retrofit calls and the scope its requests run on.
 */
class ApiService(@JvmField val service: PsApiInterface) {
    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
