// Forwards to kotlin.TuplesKt.to.
package io.nn.neun;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class sxb {
    public static <A, B> Pair<A, B> a(A first, B second) {
        return TuplesKt.to(first, second);
    }
}
