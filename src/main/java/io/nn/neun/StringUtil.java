// Forwards to androidx.room.util.StringUtil, a Kotlin file facade that Kotlin sources cannot name.
package io.nn.neun;

/**
 * Each method passes its arguments straight to the Room helper of the same name and returns its
 * result unchanged. Nothing is added here.
 */
public final class StringUtil {
    public static StringBuilder newStringBuilder() {
        return androidx.room.util.StringUtil.newStringBuilder();
    }

    public static void appendPlaceholders(StringBuilder builder, int count) {
        androidx.room.util.StringUtil.appendPlaceholders(builder, count);
    }
}
