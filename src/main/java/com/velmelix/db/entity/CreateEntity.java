package com.velmelix.db.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A create command of a batch: the new entities of one type.
 */
public class CreateEntity<T> implements Serializable {

    private static final long serialVersionUID = 5937436327160829340L;

    private String type;
    private ArrayList<T> objects = new ArrayList<T>();

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<T> getObjects() {
        return objects;
    }

    public void setObjects(ArrayList<T> objects) {
        this.objects = objects;
    }
}
