package com.velmelix.db.entity;

import android.content.ContentValues;

import com.velmelix.db.SchemeInterpretator;
import com.velmelix.db.Table;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Base of every stored entity. Its columns are named as its fields, so toContentValues() builds
 * the row from the fields of the runtime class and its superclasses.
 */
public class BaseEntity implements Serializable {

    private static final long serialVersionUID = 4617339271740218851L;

    /** Local row id (the PRIMARY column), never sent as a value. */
    protected long _id;
    protected String id;
    protected boolean deleted;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setRandomUuid() {
        setId(UUID.randomUUID().toString());
    }

    /**
     * Static fields, fields marked with SkipFieldInContentValues, _id, null values and values
     * that are not plain numbers, booleans or text are left out. For an entity of a Table, a field
     * goes under the column of the same name (case and underscores aside: relationType goes to
     * relation_type) and fields that are no column are left out. Elsewhere the deleted flag
     * belongs to synced rows, so a row without an id (the sync queue) goes without it.
     */
    public ContentValues toContentValues() {
        HashMap<String, String> columns = null;
        Table table = null;
        // A subclass with no table of its own (ImportRepEntity) goes to the table of its parent.
        for (Class<?> clazz = getClass(); table == null && clazz != BaseEntity.class; clazz = clazz.getSuperclass()) {
            table = Table.getTableByEntity(clazz.getSimpleName());
        }
        if (table != null) {
            columns = new HashMap<>();
            for (String column : new SchemeInterpretator(table.getSchema()).getColumns().keySet()) {
                if (!"_id".equals(column)) {
                    columns.put(columnKey(column), column);
                }
            }
        }
        ContentValues values = new ContentValues();
        for (Class<?> clazz = getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if ("_id".equals(field.getName())) {
                    continue;
                }
                String name = columns == null ? field.getName() : columns.get(columnKey(field.getName()));
                if (name == null || Modifier.isStatic(field.getModifiers())
                        || field.isAnnotationPresent(SkipFieldInContentValues.class)
                        || values.containsKey(name)
                        || (columns == null && field.getDeclaringClass() == BaseEntity.class
                                && "deleted".equals(name) && id == null)) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(this);
                } catch (IllegalAccessException e) {
                    continue;
                }
                if (value instanceof String || value instanceof Character) {
                    values.put(name, value.toString());
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value);
                } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                    values.put(name, ((Number) value).intValue());
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                }
            }
        }
        return values;
    }

    private static String columnKey(String name) {
        return name.replace("_", "").toLowerCase(Locale.US);
    }
}
