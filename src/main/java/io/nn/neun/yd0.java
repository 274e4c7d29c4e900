// Forwards to kotlin.coroutines.jvm.internal.Boxing.boxInt.
package io.nn.neun;

import kotlin.coroutines.jvm.internal.Boxing;

public final class yd0 {
    public static Integer f(int value) {
        return Boxing.boxInt(value);
    }
}
