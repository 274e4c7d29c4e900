// Forwards to io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread.
package io.nn.neun;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;

public final class xh {
    public static Scheduler e() {
        return AndroidSchedulers.mainThread();
    }
}
