// Forwards to kotlin.ResultKt.throwOnFailure.
package io.nn.neun;

import kotlin.ResultKt;

public final class aw9 {
    public static void n(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
