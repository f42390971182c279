/*
 * Describes the privacy policy table, which holds one text column per row, as constants: content
 * URI, column list, projection and cursor indexes, plus a sort order that selects a single row.
 */
package com.velmelix.db;

import android.net.Uri;

public interface PrivacyPolicyDbSchema {
	static final Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.
			buildUpon().appendPath("entity").appendPath(Table.PRIVACY_POLICY.getName()).build();

    /**
     * Orders by _id descending and caps the result at one row, so a query using it returns only
     * the row with the highest _id.
     */
    static final String SORT_ORDER_TIME_DESC_LIMIT_1 = Columns._ID.getName()+ " DESC LIMIT 1";


	enum Columns{
        _ID("_id",DBType.PRIMARY), ID("id",DBType.TEXT), TEXT("text",DBType.TEXT), DELETED("deleted",DBType.INT);

		private String columnName;
		private DBType type;
		
		Columns(String columnName,DBType type){
			this.columnName = columnName;
            this.type = type;
		}
		public String getName(){
			return columnName;
		}
        public DBType getType(){return type;}

        @Override
		public String toString(){
			return getName();
		}
	}

	static interface Query{
        int TOKEN_QUERY = 430;

        String[] PROJECTION = {Table.PRIVACY_POLICY.getName()+"."+Columns._ID.getName(),Columns.ID.getName(),
                Columns.TEXT.getName(),Columns.DELETED.getName()};

		int _ID = 0;
		int ID = 1;
        int TEXT = 2;
        int DELETED = 3;

    }

    static final String CUSTOM_SQL = "";

}
