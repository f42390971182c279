/*
 * Describes the qualify-incomes table, which has the same columns as the qualify-ages table plus
 * officeId, together with its content URI, one projection and matching index constants.
 */
package com.velmelix.db;

import android.net.Uri;

public interface QualifyIncomesDbSchema {
    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity").appendPath(Table.QUALIFY_INCOMES.getName()).build();


    /**
     * Here DELETED is 1 and ID is 2, the reverse of the ages query, because this PROJECTION lists
     * deleted before id; OFFICE_ID at 7 is the last of eight entries.
     */
    interface Query {

        int _ID = 0;
        int DELETED = _ID + 1;
        int ID = DELETED + 1;
        int LABEL = ID + 1;
        int POSITION = LABEL + 1;
        int DEFAULT_INCOME = POSITION + 1;
        int QUALIFIED_POINTS = DEFAULT_INCOME + 1;
        int OFFICE_ID = QUALIFIED_POINTS + 1;


        public static final int TOKEN_QUERY = 280;


        /**
         * Only _id carries the table prefix, keeping it unambiguous if another table with _id is
         * joined.
         */
        public static final String[] PROJECTION = {Table.QUALIFY_INCOMES.getName() + "." + Columns._ID.getName(), Columns.DELETED.getName(), Columns.ID.getName(),
                Columns.LABEL.getName(), Columns.POSITION.getName(), Columns.DEFAULT_INCOME.getName(), Columns.QUALIFIED_POINTS.getName(), Columns.OFFICE_ID.getName()};

    }

    enum Columns {
        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        DELETED("deleted", DBType.INT),
        LABEL("label", DBType.TEXT),
        POSITION("position", DBType.INT),
        DEFAULT_INCOME("defaultIncome", DBType.INT),
        QUALIFIED_POINTS("qualifiedPoints", DBType.INT),
        OFFICE_ID("officeId", DBType.TEXT);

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

    /**
     * Empty, so no table constraint is appended.
     */
    String CUSTOM_SQL = "";
}
