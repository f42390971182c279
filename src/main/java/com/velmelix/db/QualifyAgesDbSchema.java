/*
 * Describes the qualify-ages table: its content URI, its columns with SQL types, and one
 * projection with index constants. No extra table constraint is added.
 */
package com.velmelix.db;

import android.net.Uri;

public interface QualifyAgesDbSchema {
    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity").appendPath(Table.QUALIFY_AGES.getName()).build();

    /**
     * Indexes follow PROJECTION order, which puts id at 1 and deleted at 2 even though Columns
     * declares DELETED before ID; reads go by these constants, not by enum order.
     */
    interface Query {

        int _ID = 0;
        int ID = _ID + 1;
        int DELETED = ID + 1;
        int LABEL = DELETED + 1;
        int POSITION = LABEL + 1;
        int DEFAULT_INCOME = POSITION + 1;
        int QUALIFIED_POINTS = DEFAULT_INCOME + 1;



        public static final int TOKEN_QUERY = 270;


        public static final String[] PROJECTION = {Table.QUALIFY_AGES.getName() + "." + Columns._ID.getName(), Columns.ID.getName(), Columns.DELETED.getName(), Columns.LABEL.getName(), Columns.POSITION
                .getName(), Columns.DEFAULT_INCOME.getName(), Columns.QUALIFIED_POINTS.getName()};

    }

    enum Columns {
        _ID("_id", DBType.PRIMARY) ,
        DELETED("deleted", DBType.INT) ,
        ID("id", DBType.TEXT),
        LABEL("label", DBType.TEXT) ,
        POSITION("position", DBType.INT) ,
        DEFAULT_INCOME("defaultIncome", DBType.INT),
        QUALIFIED_POINTS("qualifiedPoints", DBType.INT),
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

    /**
     * Empty, so nothing is appended after the column definitions and no conflict rule is set on
     * id.
     */
    String CUSTOM_SQL = "";
}
