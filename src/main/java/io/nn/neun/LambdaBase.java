// Forwards to kotlin.jvm.internal.Lambda (constructor Lambda(int arity)).
package io.nn.neun;

import kotlin.jvm.internal.Lambda;

public abstract class LambdaBase<R> extends Lambda<R> {
    public LambdaBase(int arity) {
        super(arity);
    }
}
