/*
 * Describes the table of submitted personal recruits as constants: its content URI, column names
 * with DBTypes, and a query projection whose positions the Query index constants mirror. Only a
 * query token is defined, and CUSTOM_SQL adds no table constraint.
 */
package com.velmelix.db;

import android.net.Uri;

public interface PersonalRecruitsSubmittedDbSchema {
	static final Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.
			buildUpon().appendPath("entity").appendPath(Table.PERSONAL_RECRUITS_SUBMITTED.getName()).build();

	enum Columns{
        /**
         * getName() gives the SQL column name, which can differ from the constant: EMAIL maps to
         * "emailAddress" and PHONE_LABEL1 maps to "phoneName1".
         */
        _ID("_id",DBType.PRIMARY), ID("id",DBType.TEXT), EMAIL("emailAddress",DBType.TEXT), FIRST_NAME("firstName",DBType.TEXT),
				LAST_NAME("lastName",DBType.TEXT),
				PHONE_LABEL1("phoneName1",DBType.TEXT),
				PHONE_LABEL2("phoneName2",DBType.TEXT),
				PHONE_NUMBER1("phone1",DBType.TEXT),
				PHONE_NUMBER2("phone2",DBType.TEXT),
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
		int TOKEN_QUERY = 80;

		String[] PROJECTION = {Table.PERSONAL_RECRUITS_SUBMITTED.getName()+"."+Columns._ID.getName(),Columns.ID.getName(),
                Columns.EMAIL.getName(),Columns.FIRST_NAME.getName(),
                Columns.LAST_NAME.getName(),Columns.PHONE_LABEL1.getName(),
                Columns.PHONE_LABEL2.getName(),Columns.PHONE_NUMBER1.getName(),
                Columns.PHONE_NUMBER2.getName(),Columns.DELETED.getName()};
		int _ID = 0;
		int ID = 1;
		int EMAIL = 2;
		int FIRST_NAME = 3;
		int LAST_NAME =4;
		int PHONE_LABEL1 = 5;
		int PHONE_LABEL2 = 6;
		/**
		 * PHONE_NUMBER1 = 7 points at "phone1", the eighth PROJECTION entry, so reordering the
		 * array without updating these constants misreads every later column.
		 */
		int PHONE_NUMBER1 = 7;
        int PHONE_NUMBER2 = 8;
		int DELETED = 9;
	}
	
	static final String CUSTOM_SQL = "";
}
