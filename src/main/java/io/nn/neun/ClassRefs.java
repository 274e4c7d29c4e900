// Forwards to kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(Class).
package io.nn.neun;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class ClassRefs {
    public static KClass of(Class javaClass) {
        return Reflection.getOrCreateKotlinClass(javaClass);
    }
}
