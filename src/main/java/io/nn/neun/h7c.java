// Forwards to kotlin.Unit (INSTANCE).
package io.nn.neun;

import kotlin.Unit;

public final class h7c {
    public static final Unit a = Unit.INSTANCE;
}
