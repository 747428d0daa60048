/*
 * Builds SQL placeholder lists in place.
 */
package com.xiaomi.greendao.internal;

public class SqlUtils {

    /** Appends {@code count} comma-separated "?" placeholders. */
    public static StringBuilder appendPlaceholders(StringBuilder builder, int count) {
        for (int i = 0; i < count; i++) {
            // A comma goes only between items: count 3 appends "?,?,?", and a count of zero or
            // less appends nothing.
            if (i > 0) {
                builder.append(',');
            }
            builder.append('?');
        }
        return builder;
    }
}
