/*
 * Describes a change to one entity as a type name, an id and a list of field-level ChangeCommands.
 * The comparing constructor turns both entities into JSON with the Gson from GsonWrapper, parses
 * them back as JSONObjects and records each top-level key of the new entity whose value differs
 * from the old one. getDeletingEntity skips the comparison and builds a single command that sets
 * "deleted" to "true". isEmpty reports whether any command exists, and it also covers the
 * constructor's early exits, which leave the list null.
 */
package com.velmelix.db.entity;

import com.google.gson.Gson;
import com.velmelix.net.GsonWrapper;
import com.velmelix.utils.L;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateEntity extends BaseEntity {

    private static final String TAG = "UpdateEntity";
    private static final long serialVersionUID = 1135831241692893632L;

    private String entityType;
    private String entityId;
    private ArrayList<ChangeCommand> changeCommands;


    /**
     * @return true if UpdateEntity doesn't contain any changeCommands
     */
    public boolean isEmpty() {
        // A null list and a zero-size list both count as empty, so callers need no separate null
        // check.
        return changeCommands == null || !(changeCommands.size() > 0);
    }

    @Override
    public String toString() {
        return "UpdateEntity{" +
                "entityType='" + entityType + '\'' +
                ", entityId='" + entityId + '\'' +
                ", changeCommands=" + changeCommands +
                '}';
    }

    /**
     * Used only by getDeletingEntity, which fills every field itself.
     */
    private UpdateEntity() {

    }

    public UpdateEntity(BaseEntity oldEntity, BaseEntity newEntity) {

        // Entities of different runtime classes produce an object whose type, id and commands all
        // stay null.
        if (!newEntity.getClass().equals(oldEntity.getClass())) {
            return;
        }
        setEntityType(newEntity.getClass().getSimpleName());
        // Without an old id the type is set, but the id and command list stay null, so isEmpty
        // returns true.
        if (oldEntity.getId() == null) {
            L.e(TAG, "Old entity UUID is null");
        } else {
            setEntityId(oldEntity.getId());
            Gson gson = GsonWrapper.getGson();
            try {
                JSONObject newObj = new JSONObject(gson.toJson(newEntity));
                JSONObject oldObj = new JSONObject(gson.toJson(oldEntity));
                // Only keys present in the new entity's JSON are compared, so a key found only in
                // the old JSON produces no command.
                JSONArray namesArray = newObj.names();
                setChangeCommands(new ArrayList<ChangeCommand>());
                for (int i = 0; i < namesArray.length(); i++) {
                    String name = namesArray.get(i).toString();
                    ChangeCommand changeCommand = new ChangeCommand();
                    String newValue = newObj.getString(name);
                    // A key missing from the old JSON gives a null oldValue. Because newValue is
                    // never null here, the equals check below fails and the field is recorded as
                    // new.
                    String oldValue = oldObj.optString(name, null);
                    // Values are compared as strings. For example, new {"name":"B"} against old
                    // {"name":"A"} adds a command with field "name", newValue "B" and oldValue
                    // "A", while equal values add nothing.
                    if (!newValue.equals(oldValue)) {
                        changeCommand.field = name;
                        changeCommand.newValue = newValue;
                        changeCommand.oldValue = oldValue;
                        changeCommands.add(changeCommand);
                    }
                }
            } catch (JSONException e) {
                L.e(TAG, e.toString());
            }
        }
    }

    /**
     * The single command leaves oldValue null, because no previous entity is compared.
     */
    public static UpdateEntity getDeletingEntity(String id, String entityType){
        UpdateEntity updateEntity = new UpdateEntity();
        updateEntity.setEntityId(id);
        updateEntity.setEntityType(entityType);
        ChangeCommand changeCommand = new ChangeCommand();
        changeCommand.field = "deleted";
        changeCommand.newValue = "true";
        updateEntity.changeCommands = new ArrayList<>();
        updateEntity.changeCommands.add(changeCommand);
        return updateEntity;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public ArrayList<ChangeCommand> getChangeCommands() {
        return changeCommands;
    }

    public void setChangeCommands(ArrayList<ChangeCommand> changeCommands) {
        this.changeCommands = changeCommands;
    }

    /**
     * One field change, held as plain strings. equals compares all three fields in a null-safe
     * way, and hashCode combines the same three fields, so commands with matching field and values
     * are equal, for example for list lookups.
     */
    public static class ChangeCommand implements Serializable {

        private static final long serialVersionUID = -306521583008880463L;


        public String field;
        public String newValue;
        public String oldValue;

        @Override
        public String toString() {
            return "ChangeCommand{" +
                    "field='" + field + '\'' +
                    ", newValue='" + newValue + '\'' +
                    ", oldValue='" + oldValue + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ChangeCommand that = (ChangeCommand) o;

            if (field != null ? !field.equals(that.field) : that.field != null) return false;
            if (newValue != null ? !newValue.equals(that.newValue) : that.newValue != null)
                return false;
            return oldValue != null ? oldValue.equals(that.oldValue) : that.oldValue == null;

        }

        @Override
        public int hashCode() {
            int result = field != null ? field.hashCode() : 0;
            result = 31 * result + (newValue != null ? newValue.hashCode() : 0);
            result = 31 * result + (oldValue != null ? oldValue.hashCode() : 0);
            return result;
        }
    }


}
