// Forwards to kotlin.coroutines.jvm.internal.SuspendLambda (constructor SuspendLambda(int arity, Continuation completion)); T is unused: a raw subclass then sees erased supertypes and can also implement raw Function2.
package io.nn.neun;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public abstract class wcb<T> extends SuspendLambda {
    public wcb(int arity, Continuation<Object> completion) {
        super(arity, completion);
    }
}
