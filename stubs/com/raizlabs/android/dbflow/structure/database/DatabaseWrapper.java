/*
 * Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry): the open database;
 * every value reaches SQL as a bound parameter.
 */
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseWrapper {
    private final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public DatabaseStatement compileStatement(String sql) {
        return new DatabaseStatement(database.compileStatement(sql));
    }

    public FlowCursor rawQuery(String sql, String[] args) {
        return new FlowCursor(database.rawQuery(sql, args));
    }

    /**
     * Takes bound arguments, which DBFlow's execSQL does not.
     */
    public void execSQL(String sql, Object[] args) {
        database.execSQL(sql, args);
    }
}
