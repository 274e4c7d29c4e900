// Forwards to kotlin.collections.MapsKt.mutableMapOf(Pair...).
package io.nn.neun;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class MapHelper {
    public static <K, V> Map<K, V> mutableMapOf(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.mutableMapOf(pairs);
    }
}
