/*
 * Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry): a row that saves
 * itself through its table adapter. It holds no fields, so Gson sees only the model's own.
 */
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {
    @SuppressWarnings("unchecked")
    public boolean save() {
        return FlowManager.getModelAdapter((Class<BaseModel>) getClass()).save(this);
    }
}
