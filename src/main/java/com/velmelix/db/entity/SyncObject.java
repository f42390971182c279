/*
 * Holds a type name with the list of entities of that type; the list starts empty rather than
 * null.
 */
package com.velmelix.db.entity;

import java.util.ArrayList;

/**
 * The changed entities of one type in a sync page.
 */
public class SyncObject<T> {

    private String type;
    private ArrayList<T> entities = new ArrayList<T>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<T> getEntities() {
        return entities;
    }

    @SuppressWarnings("unchecked")
    public void setEntities(ArrayList<? extends BaseEntity> entities) {
        // Stores the given list itself; nothing checks that its elements are T.
        this.entities = (ArrayList<T>) entities;
    }
}
