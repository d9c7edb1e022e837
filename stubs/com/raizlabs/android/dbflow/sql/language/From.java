/*
 * Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry): a statement on one
 * table, with its condition and order; condition values are bound as parameters.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class From<T> {
    private final String statement;
    private final ModelAdapter<T> adapter;
    private OperatorGroup where = OperatorGroup.clause();
    private String orderBy = "";

    From(String statement, Class<T> table) {
        this.statement = statement;
        this.adapter = FlowManager.getModelAdapter(table);
    }

    public From<T> where(OperatorGroup where) {
        this.where = where;
        return this;
    }

    /**
     * A second call replaces the earlier order, where DBFlow's orderBy adds another ordering term.
     */
    public From<T> orderBy(IProperty property, boolean ascending) {
        orderBy = " ORDER BY " + property.getQuery() + (ascending ? " ASC" : " DESC");
        return this;
    }

    private String getQuery() {
        String condition = where.getQuery();
        return statement + " FROM " + adapter.getTableName() + (condition.isEmpty() ? "" : " WHERE " + condition) + orderBy;
    }

    private String[] getArgs() {
        return where.getArgs().toArray(new String[0]);
    }

    public List<T> queryList() {
        List<T> rows = new ArrayList<>();
        try (FlowCursor cursor = FlowManager.getWritableDatabase().rawQuery(getQuery(), getArgs())) {
            while (cursor.moveToNext()) {
                T row = adapter.newInstance();
                adapter.loadFromCursor(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    public boolean hasData(DatabaseWrapper wrapper) {
        try (FlowCursor cursor = wrapper.rawQuery(getQuery(), getArgs())) {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        }
    }

    public void execute() {
        FlowManager.getWritableDatabase().execSQL(getQuery(), getArgs());
    }
}
