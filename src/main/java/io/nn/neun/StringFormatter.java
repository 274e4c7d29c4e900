// Forwards to java.lang.String.format (Kotlin's String.format(format, *args) as compiled: the first count args, description unused).
package io.nn.neun;

import java.util.Arrays;

public final class StringFormatter {
    public static String format(Object[] args, int count, String format, String description) {
        return String.format(format, Arrays.copyOf(args, count));
    }
}
