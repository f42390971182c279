/*
 * Describes the postal code table as constants: its content URI, columns with DBTypes, a
 * projection and the cursor indexes that match it. Each row ties a postal code to a city,
 * province, time zone and an integer daylightSaving value; only a query token exists, and no extra
 * constraint is added.
 */
package com.velmelix.db;

import android.net.Uri;

public interface PostalCodeDbSchema {
	static final Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.
			buildUpon().appendPath("entity").appendPath(Table.POSTAL_CODE.getName()).build();
	
	enum Columns{
        _ID("_id",DBType.PRIMARY), ID("id",DBType.TEXT), DELETED("deleted",DBType.INT),
				CITY("city",DBType.TEXT),
				DAYLIGHT_SAVING("daylightSaving",DBType.INT),
				POSTAL_CODE("postalCode",DBType.TEXT),
				PROVINCE("province",DBType.TEXT),
				TIME_ZONE("timeZone",DBType.TEXT);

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
        int TOKEN_QUERY = 260;

        String[] PROJECTION = {Table.POSTAL_CODE.getName()+"."+Columns._ID.getName(),Columns.ID.getName(),
                Columns.DELETED.getName(),Columns.CITY.getName(),
                Columns.DAYLIGHT_SAVING.getName(),
                Columns.POSTAL_CODE.getName(),Columns.PROVINCE.getName(),
                Columns.TIME_ZONE.getName()};

		int _ID = 0;
		int ID = 1;
        int DELETED = 2;
		int CITY = 3;
		/**
		 * DAYLIGHT_SAVING = 4 reads "daylightSaving", the fifth PROJECTION entry; it is an INT
		 * column, so read it as a number, not as text.
		 */
		int DAYLIGHT_SAVING =4;
		int POSTAL_CODE = 5;
		int PROVINCE = 6;
		int TIME_ZONE = 7;

    }

    static final String CUSTOM_SQL = "";
}
