/*
 * Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry): one condition and
 * the value bound to its parameter.
 */
package com.raizlabs.android.dbflow.sql.language;

public class Operator {
    final String condition;
    final Object value;

    public Operator(String condition, Object value) {
        this.condition = condition;
        this.value = value;
    }
}
