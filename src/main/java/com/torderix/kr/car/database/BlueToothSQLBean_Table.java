/*
 * Maps BlueToothSQLBean objects to the BlueToothSQLBean SQLite table for DBFlow. The static
 * properties name the columns for typed queries, the bind methods copy model fields into prepared
 * statements or ContentValues, and loadFromCursor copies them back. Every bind method must follow
 * the column order of the SQL strings returned below, because placeholders are filled by position.
 * Inserts leave id to SQLite, and AutoIncrementModelSaver writes the generated key back through
 * updateAutoIncrement.
 */
package com.torderix.kr.car.database;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class BlueToothSQLBean_Table extends ModelAdapter<BlueToothSQLBean>{

  /**
   * Typed column handles, such as BlueToothSQLBean_Table.vin.eq(x), used to build where clauses;
   * getProperty resolves names to these same instances.
   */
  public static final Property<Integer> id = new Property<Integer>((Class<?>) BlueToothSQLBean.class, "id");

  public static final Property<String> vin = new Property<String>((Class<?>) BlueToothSQLBean.class, "vin");

  public static final Property<String> action = new Property<String>((Class<?>) BlueToothSQLBean.class, "action");

  public static final Property<String> createTime = new Property<String>((Class<?>) BlueToothSQLBean.class, "createTime");

  public static final Property<Integer> status = new Property<Integer>((Class<?>) BlueToothSQLBean.class, "status");

  public static final Property<String> endTime = new Property<String>((Class<?>) BlueToothSQLBean.class, "endTime");

  @Override
  public final Class<BlueToothSQLBean> getModelClass() {
    return BlueToothSQLBean.class;
  }

  @Override
  public final String getTableName() {
    return "`BlueToothSQLBean`";
  }

  @Override
  public final ModelSaver<BlueToothSQLBean> createSingleModelSaver() {
    return new AutoIncrementModelSaver<>();
  }

  /**
   * Order matches the column order in the creation query.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,vin,action,createTime,status,endTime};

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final BlueToothSQLBean newInstance() {
    return new BlueToothSQLBean();
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final Number getAutoIncrementingId(BlueToothSQLBean model) {
    return model.id;
  }

  /**
   * Called after an insert with the new row id; intValue cuts a key beyond int range down to fit
   * the int field.
   */
  @Override
  public final void updateAutoIncrement(BlueToothSQLBean model, Number id) {
    model.id = id.intValue();
  }

  public BlueToothSQLBean_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, BlueToothSQLBean model, int start) {
    // Placeholders start + 1 through start + 5 hold vin, action, createTime, status and endTime;
    // with start 0 they match the five slots of getInsertStatementQuery, which leaves out id.
    statement.bindStringOrNull(1 + start, model.vin);
    statement.bindStringOrNull(2 + start, model.action);
    statement.bindStringOrNull(3 + start, model.createTime);
    statement.bindLong(4 + start, model.status);
    statement.bindStringOrNull(5 + start, model.endTime);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, BlueToothSQLBean model) {
    // id fills slot 1, so the remaining fields shift by start 1 into slots 2 to 6, matching the
    // six placeholders of getCompiledStatementQuery.
    statement.bindLong(1 , model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, BlueToothSQLBean model) {
    // Slots 1 to 6 fill the SET list and slot 7 is the WHERE id, so an update finds the row by its
    // id and writes that same id back.
    statement.bindLong(1 , model.id);
    bindToInsertStatement(statement, model, 1);
    statement.bindLong(7 , model.id);
  }

  @Override
  public final void bindToContentValues(ContentValues values, BlueToothSQLBean model) {
    // Keys carry the same backtick quoting as the SQL column names.
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, BlueToothSQLBean model) {
    values.put("`vin`", model.vin);
    values.put("`action`", model.action);
    values.put("`createTime`", model.createTime);
    values.put("`status`", model.status);
    values.put("`endTime`", model.endTime);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, BlueToothSQLBean model) {
    // Fills the single placeholder of the delete query's WHERE id clause.
    statement.bindLong(1, model.id);
  }

  @Override
  public final boolean exists(BlueToothSQLBean model, DatabaseWrapper wrapper) {
    // An id of 0 or below counts as unsaved and returns false without a query; otherwise this
    // counts the rows that match the primary-key clause.
    return model.id > 0 && SQLite.selectCountOf()
    .from(BlueToothSQLBean.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(BlueToothSQLBean model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The clause is only id equality, because id is the sole primary key.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded makes plain and backtick-quoted names match alike, so both vin and `vin`
    // return the vin property; any other name throws.
    switch (QueryBuilder.quoteIfNeeded(name)) {
      case "`id`": {
        return id;
      }
      case "`vin`": {
        return vin;
      }
      case "`action`": {
        return action;
      }
      case "`createTime`": {
        return createTime;
      }
      case "`status`": {
        return status;
      }
      case "`endTime`": {
        return endTime;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes repeated creation a no-op; AUTOINCREMENT keeps SQLite from reusing the
    // ids of deleted rows.
    return "CREATE TABLE IF NOT EXISTS `BlueToothSQLBean`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `vin` TEXT, `action` TEXT, `createTime` TEXT, `status` INTEGER, `endTime` TEXT)";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `BlueToothSQLBean`(`vin`,`action`,`createTime`,`status`,`endTime`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `BlueToothSQLBean`(`id`,`vin`,`action`,`createTime`,`status`,`endTime`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `BlueToothSQLBean` SET `id`=?,`vin`=?,`action`=?,`createTime`=?,`status`=?,`endTime`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `BlueToothSQLBean` WHERE `id`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, BlueToothSQLBean model) {
    // Columns are read by name; a missing or NULL column leaves the int default 0 or a null
    // string.
    model.id = cursor.getIntOrDefault("id");
    model.vin = cursor.getStringOrDefault("vin");
    model.action = cursor.getStringOrDefault("action");
    model.createTime = cursor.getStringOrDefault("createTime");
    model.status = cursor.getIntOrDefault("status");
    model.endTime = cursor.getStringOrDefault("endTime");
  }
}
