// Forwards to kotlin.collections.MapsKt.mapOf(Pair) (single-entry map).
package io.nn.neun;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class SingletonMapsKt {
    public static <K, V> Map<K, V> mapOf(Pair<? extends K, ? extends V> pair) {
        return MapsKt.mapOf(pair);
    }
}
