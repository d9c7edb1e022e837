/*
 * Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry): SQL name quoting.
 */
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {
    public static String quoteIfNeeded(String name) {
        return name.startsWith("`") && name.endsWith("`") ? name : "`" + name + "`";
    }
}
