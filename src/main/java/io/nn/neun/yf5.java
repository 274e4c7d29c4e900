// Forwards to kotlin.jvm.internal.Intrinsics (checkNotNullParameter, checkNotNull, throwUninitializedPropertyAccessException).
package io.nn.neun;

import kotlin.jvm.internal.Intrinsics;

public final class yf5 {
    public static void p(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void m(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void S(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
