/*
 * Describes the qualify-locations table with its content URI, columns, one projection and index
 * constants, and adds no table constraint.
 */
package com.velmelix.db;

import android.net.Uri;

public interface QualifyLocationsDbSchema {
    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity").appendPath(Table.QUALIFY_LOCATIONS.getName()).build();


    interface Query {

        int _ID = 0;
        int ID = _ID + 1;
        int DELETED = ID + 1;
        /**
         * POSITION is DELETED + 2 and LABEL, declared last, is DELETED + 1. The values are
         * therefore LABEL 3, POSITION 4 and QUALIFIED 5, matching the PROJECTION order _id, id,
         * deleted, label, position, qualified despite the declaration order.
         */
        int POSITION = DELETED + 2;
        int QUALIFIED = POSITION + 1;
        int LABEL = DELETED + 1;




        public static final int TOKEN_QUERY = 240;


        public static final String[] PROJECTION = {Table.QUALIFY_LOCATIONS.getName() + "." + Columns._ID.getName(), Columns.ID.getName(), Columns.DELETED.getName(),Columns.LABEL.getName(), Columns.POSITION
                .getName(), Columns.QUALIFIED.getName()};

    }

    enum Columns {
        _ID("_id", DBType.PRIMARY) ,
        ID("id", DBType.TEXT),
        DELETED("deleted", DBType.INT) ,
        LABEL("label", DBType.TEXT) ,
        POSITION("position", DBType.INT) ,
        QUALIFIED("qualified", DBType.INT),
        ;

        private String columnName;
        private DBType type;

        Columns(String columnName, DBType type) {
            this.columnName = columnName;
            this.type = type;
        }

        public String getName() {
            return columnName;
        }

        public DBType getType() {
            return type;
        }

        public String toString() {
            return getName();
        }
    }

    String CUSTOM_SQL = "";
}
