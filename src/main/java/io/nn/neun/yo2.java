// Forwards to kotlinx.coroutines.Dispatchers (c = IO, e = Main).
package io.nn.neun;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

public final class yo2 {
    public static CoroutineDispatcher c() {
        return Dispatchers.getIO();
    }

    public static MainCoroutineDispatcher e() {
        return Dispatchers.getMain();
    }
}
