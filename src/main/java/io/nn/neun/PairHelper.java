// Forwards to kotlin.TuplesKt.to.
package io.nn.neun;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class PairHelper {
    public static <A, B> Pair<A, B> to(A first, B second) {
        return TuplesKt.to(first, second);
    }
}
