// Forwards to io.reactivex.rxjava3.schedulers.Schedulers.io.
package io.nn.neun;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class e5a {
    public static Scheduler e() {
        return Schedulers.io();
    }
}
