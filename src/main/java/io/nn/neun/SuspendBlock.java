// Forwards to kotlin.coroutines.jvm.internal.SuspendLambda (constructor SuspendLambda(int arity, Continuation completion)).
package io.nn.neun;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public abstract class SuspendBlock extends SuspendLambda {
    public SuspendBlock(int arity, Continuation<Object> completion) {
        super(arity, completion);
    }
}
