// Forwards to kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED.
package io.nn.neun;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class cg5 {
    public static Object l() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
