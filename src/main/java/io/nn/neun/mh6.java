// Forwards to kotlin.collections.MapsKt (W = mapOf(Pair...), j0 = mutableMapOf(Pair...)).
package io.nn.neun;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class mh6 {
    public static <K, V> Map<K, V> W(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.mapOf(pairs);
    }

    public static <K, V> Map<K, V> j0(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.mutableMapOf(pairs);
    }
}
