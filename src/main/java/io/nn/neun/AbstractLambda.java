// Forwards to kotlin.jvm.internal.Lambda (constructor Lambda(int arity)).
package io.nn.neun;

import kotlin.jvm.internal.Lambda;

public abstract class AbstractLambda<R> extends Lambda<R> {
    public AbstractLambda(int arity) {
        super(arity);
    }
}
