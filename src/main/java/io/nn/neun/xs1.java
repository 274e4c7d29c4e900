// Forwards to kotlin.coroutines.jvm.internal.ContinuationImpl (constructor ContinuationImpl(Continuation completion)).
package io.nn.neun;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class xs1 extends ContinuationImpl {
    public xs1(Continuation<Object> completion) {
        super(completion);
    }
}
