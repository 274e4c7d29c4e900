// Forwards to androidx.room.util.DBUtil.createCancellationSignal.
package io.nn.neun;

import android.os.CancellationSignal;

import androidx.room.util.DBUtil;

public final class CancellationHelper {
    public static CancellationSignal createCancellationSignal() {
        return DBUtil.createCancellationSignal();
    }
}
