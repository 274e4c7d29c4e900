/*
 * Two entry points for fire-and-forget work on the main dispatcher. Each call makes a fresh scope
 * that nothing keeps, so the caller cannot cancel the coroutine.
 */
package com.dorvobex.purplesdk.sdkcore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation

/**
 * Starts block in a new coroutine on the main thread and returns at once; the caller does not
 * wait for it.
 */
fun launchOnMain(block: suspend CoroutineScope.() -> Unit) {
    CoroutineScope(Dispatchers.Main).launch(block = block)
}

/**
 * The same for the coroutine blocks written in Java (SuspendLambda subclasses implementing
 * Function2), which Kotlin does not see as suspend function types.
 */
@Suppress("UNCHECKED_CAST")
@JvmName("launchOnMainBlock")
fun launchOnMain(block: Function2<CoroutineScope, Continuation<Unit>, Any?>) {
    // The cast holds because a suspend receiver lambda is a Function2 at run time. @JvmName keeps
    // the two overloads apart after erasure.
    launchOnMain(block as suspend CoroutineScope.() -> Unit)
}
