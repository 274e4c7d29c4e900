// Forwards to kotlin.jvm.internal.Lambda (constructor Lambda(int arity)).
package io.nn.neun;

import kotlin.jvm.internal.Lambda;

public abstract class cx5<R> extends Lambda<R> {
    public cx5(int arity) {
        super(arity);
    }
}
