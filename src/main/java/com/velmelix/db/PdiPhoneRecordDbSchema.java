/*
 * Holds the SQLite table description for PDI phone records as constants: the content URI, each
 * column's name and DBType, a cursor projection with matching index constants, and a table
 * constraint. Query.PROJECTION and the Query index constants must change together.
 */
package com.velmelix.db;

import android.net.Uri;

public interface PdiPhoneRecordDbSchema {
	static final Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.
			buildUpon().appendPath("entity").appendPath(Table.PDI_PHONE_RECORD.getName()).build();
	
	enum Columns{
        _ID("_id",DBType.PRIMARY), ID("id",DBType.TEXT), CREATED("created",DBType.TEXT),
				PROFILE_ID("profileId",DBType.TEXT),
				RECORD_DATE("recordDate",DBType.TEXT),
				REP_ID("repId",DBType.TEXT),
				DELETED("deleted",DBType.INT);
		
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
		int TOKEN_QUERY = 420;
		int TOKEN_INSERT = 421;
		int TOKEN_UPDATE = 422;

		/**
		 * The _id is prefixed with the table name so it stays unambiguous if the query joins a
		 * table that also has an _id column.
		 */
		String[] PROJECTION = {Table.PDI_PHONE_RECORD.getName()+"."+Columns._ID.getName(),Columns.ID.getName(),
                Columns.CREATED.getName(),Columns.PROFILE_ID.getName(),
                Columns.RECORD_DATE.getName(),Columns.REP_ID.getName(),
                Columns.DELETED.getName()};
		/**
		 * Each index is that column's position in PROJECTION; for example, DELETED = 6 reads the
		 * seventh entry, "deleted".
		 */
		int _ID = 0;
		int ID = 1;
		int CREATED = 2;
		int PROFILE_ID = 3;
		int RECORD_DATE =4;
        int REP_ID = 5;
        int DELETED = 6;
	}

	//one record per rep and profile; a conflicting row replaces the old one
	public static final String CUSTOM_SQL = ", UNIQUE (" +
			Columns.REP_ID.getName() + ", " +
			Columns.PROFILE_ID.getName() +
			") ON CONFLICT REPLACE";
}
