// Forwards to kotlin.ResultKt.throwOnFailure, which Kotlin sources cannot call (it is internal to the Kotlin library).
package io.nn.neun;

import kotlin.ResultKt;

public final class ResultChecks {
    /**
     * Throws the exception that a failed Result holds; for a successful Result it returns without
     * effect.
     */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
