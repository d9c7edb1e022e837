/*
 * Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry): entry points of the
 * query language.
 */
package com.raizlabs.android.dbflow.sql.language;

public class SQLite {
    public static Select select() {
        return new Select("*");
    }

    public static Select selectCountOf() {
        return new Select("COUNT(*)");
    }

    public static <T> From<T> delete(Class<T> table) {
        return new From<>("DELETE", table);
    }

    public static class Select {
        private final String columns;

        Select(String columns) {
            this.columns = columns;
        }

        public <T> From<T> from(Class<T> table) {
            return new From<>("SELECT " + columns, table);
        }
    }
}
