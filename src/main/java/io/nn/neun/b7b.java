// Forwards to androidx.room.util.StringUtil (d = newStringBuilder, a = appendPlaceholders).
package io.nn.neun;

import androidx.room.util.StringUtil;

public final class b7b {
    public static StringBuilder d() {
        return StringUtil.newStringBuilder();
    }

    public static void a(StringBuilder builder, int count) {
        StringUtil.appendPlaceholders(builder, count);
    }
}
