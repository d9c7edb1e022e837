/*
 * Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry): a column.
 */
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {
    /** The quoted column name. */
    String getQuery();
}
