/*
 * Holds one queued sync operation read from local storage. fromCursor reads columns by position,
 * so the query must return the row id, entity id, entity type, operation type and JSON, in that
 * order. compareTo orders operations by ascending _id.
 */
package com.velmelix.net.sync;

import android.database.Cursor;

import com.velmelix.db.entity.BaseEntity;

public class SyncEntity extends BaseEntity implements Comparable<SyncEntity>{

    private String entityId;

    private String entityType;

    /**
     * It is boxed, so getOperationType throws NullPointerException if this was never set.
     */
    private Integer operationType;

    private String jsonEntity;

    public static SyncEntity fromCursor(Cursor cursor) {
        SyncEntity result = new SyncEntity();
        result._id = cursor.getInt(0);
        result.entityId = cursor.getString(1);
        result.entityType = cursor.getString(2);
        result.operationType = cursor.getInt(3);
        result.jsonEntity = cursor.getString(4);
        return result;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public String getJsonEntity() {
        return jsonEntity;
    }

    public void setJsonEntity(String jsonEntity) {
        this.jsonEntity = jsonEntity;
    }

    @Override
    public int compareTo(SyncEntity another) {
        int result = 0;

        // Ordering is by _id only: a smaller _id sorts first, and equal ids compare as 0 whatever
        // their other fields.
        long anotherOrder = another.get_id();
        if (_id == anotherOrder) {
            result = 0;
        } else if(_id > anotherOrder) {
            result = 1;
        } else if (_id < anotherOrder) {
            result = -1;
        }

        return  result;
    }
}
