/*
 * Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry): opens the app's one
 * SQLite database and finds each table's generated adapter by DBFlow's naming rule, <Model>_Table.
 */
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.HashMap;
import java.util.Map;

public class FlowManager {
    private static DatabaseDefinition database;
    private static final Map<Class<?>, ModelAdapter<?>> adapters = new HashMap<>();

    public static synchronized void init(Context context, String databaseName, int version) {
        database = new DatabaseDefinition(context, databaseName, version);
        adapters.clear();
    }

    public static DatabaseWrapper getWritableDatabase() {
        return database.getWritableDatabase();
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) adapters.get(table);
        if (adapter == null) {
            try {
                adapter = (ModelAdapter<T>) Class.forName(table.getName() + "_Table")
                        .getConstructor(DatabaseDefinition.class).newInstance(database);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No table adapter for " + table.getName(), e);
            }
            // Creates the table on its first adapter lookup, where DBFlow creates tables when the
            // database itself is created.
            database.getWritableDatabase().execSQL(adapter.getCreationQuery(), new Object[0]);
            adapters.put(table, adapter);
        }
        return adapter;
    }
}
