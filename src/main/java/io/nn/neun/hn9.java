// Forwards to kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(Class).
package io.nn.neun;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class hn9 {
    public static KClass d(Class javaClass) {
        return Reflection.getOrCreateKotlinClass(javaClass);
    }
}
