// Forwards to kotlinx.coroutines.BuildersKt.launch as Kotlin's launch$default does (bit 1 of mask -> EmptyCoroutineContext,
// bit 2 -> CoroutineStart.DEFAULT): javac does not see the synthetic launch$default, so Java callers that leave context and
// start to their defaults come here.
package io.nn.neun;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class BuildersKt {
    /**
     * The signature mirrors the synthetic default method, trailing mask and marker included, so
     * Java callers pass the same arguments.
     */
    public static Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> block, int mask, Object marker) {
        // Each mask bit overrides one argument whatever was passed: mask 3 gives
        // EmptyCoroutineContext and CoroutineStart.DEFAULT, mask 1 keeps start, and mask 0 uses
        // both as given. marker is never read.
        return kotlinx.coroutines.BuildersKt.launch(scope, (mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context, (mask & 2) != 0 ? CoroutineStart.DEFAULT : start, block);
    }
}
