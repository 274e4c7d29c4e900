// Forwards to kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED (get, getCOROUTINE_SUSPENDED).
package io.nn.neun;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class CoroutineSuspended {
    public static Object get() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    public static Object getCOROUTINE_SUSPENDED() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
