/*
 * Describes the recruit table: sixteen columns with their SQL names and DBTypes, the provider URI,
 * a default sort order, and a Query block holding one query token, the PROJECTION and a cursor
 * index for each column. The enum order, the PROJECTION order and the index constants all run 0 to
 * 15 in the same sequence, and cursor reads depend on that match. The SQL names mix camelCase and
 * snake_case, so code must use getName rather than the constant's spelling.
 */
package com.velmelix.db;

import android.net.Uri;

public interface RecruitDbSchema {
    String CUSTOM_SQL = "";

    public enum Columns {
        _ID("_id", DBType.PRIMARY),
        /**
         * ID is a text identifier separate from the local _id primary key.
         */
        ID("id", DBType.TEXT),
        EMAIL("email", DBType.TEXT),
        FIRST_NAME("firstName", DBType.TEXT),
        LAST_NAME("lastName", DBType.TEXT),
        PHONE_LABEL1("phoneLabel1", DBType.TEXT),
        PHONE_LABEL2("phoneLabel2", DBType.TEXT),
        PHONE_NUMBER1("phoneNumber1", DBType.TEXT),
        PHONE_NUMBER2("phoneNumber2", DBType.TEXT),
        DELETED("deleted", DBType.INT),
        MERGED("merged", DBType.INT),
        /**
         * The stored name uses snake_case ("best_to_call"), unlike most columns here.
         */
        BEST_TO_CALL("best_to_call", DBType.TEXT),
        HIDDEN("hidden", DBType.INT),

        TEMP_DELETED("temp_deleted",DBType.INT),
        RELATION_TYPE("relation_type",DBType.INT),
        FACEBOOKID("faceBookId",DBType.TEXT);


        /**
         * Returned by getName and toString, so concatenating a constant into SQL yields this exact
         * name.
         */
        private String columnName;
        private DBType type;

        private Columns(String name, DBType type) {
            this.columnName = name;
            this.type = type;
        }

        public String getName() {
            return columnName;
        }

        public DBType getType() {
            return type;
        }

        @Override
        public String toString() {
            return getName();
        }

    }


    public static final Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity")
            .appendPath(Table.RECRUIT.getName())
            .build();
    /**
     * Sorts by first name ascending and qualifies the column with the table name, so it stays
     * unambiguous when used with a joined query.
     */
    public static final String SORT_ORDER = Table.RECRUIT.getName() + "." + RecruitDbSchema.Columns.FIRST_NAME.getName() + " ASC";

    public interface Query {
        /**
         * This table defines only a query token, with no insert or update tokens.
         */
        static final int TOKEN_QUERY = 81;
        static final int _ID = 0;
        static final int ID = 1;
        static final int EMAIL = 2;
        static final int FIRST_NAME = 3;
        static final int LAST_NAME = 4;
        static final int PHONE_LABEL1 = 5;
        static final int PHONE_LABEL2 = 6;
        static final int PHONE_NUMBER1 = 7;
        static final int PHONE_NUMBER2 = 8;
        static final int DELETED = 9;
        static final int MERGED = 10;
        static final int BEST_TO_CALL = 11;
        /**
         * Index 12 is the "hidden" column, the thirteenth PROJECTION entry.
         */
        static final int HIDDDEN = 12;
        static final int TEMP_DELETED = 13;
        static final int RELATION_TYPE = 14;
        static final int FACEBOOKID = 15;


        /**
         * Sixteen entries, read back through the index constants above; _id is table-qualified so
         * joins stay unambiguous.
         */
        static final String[] PROJECTION = {
                Table.RECRUIT.getName() + "." + Columns._ID.getName(),
                Columns.ID.getName(),
                Columns.EMAIL.getName(),
                Columns.FIRST_NAME.getName(),
                Columns.LAST_NAME.getName(),
                Columns.PHONE_LABEL1.getName(),
                Columns.PHONE_LABEL2.getName(),
                Columns.PHONE_NUMBER1.getName(),
                Columns.PHONE_NUMBER2.getName(),
                Columns.DELETED.getName(),
                Columns.MERGED.getName(),
                Columns.BEST_TO_CALL.getName(),
                Columns.HIDDEN.getName(),
                Columns.TEMP_DELETED.getName(),
                Columns.RELATION_TYPE.getName(),
                Columns.FACEBOOKID.getName()
        };

    }
}
