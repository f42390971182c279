/*
 * Describes the phone number table as constants: its content URI, columns with DBTypes, a
 * projection with matching cursor indexes, and a uniqueness rule on id. Each row stores an owner
 * id and owner type next to the number and its type.
 */
package com.velmelix.db;

import android.net.Uri;

public interface PhoneNumberDbSchema {
	static final Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.
			buildUpon().appendPath("entity").appendPath(Table.PHONE_NUMBER.getName()).build();

    //one row per id; a conflicting row replaces the old one
    public static final String CUSTOM_SQL = ", UNIQUE (" +
            Columns.ID.getName() +
            ") ON CONFLICT REPLACE";
	
	/**
	 * Declared after CUSTOM_SQL, which already uses Columns.ID; Java allows this because the
	 * nested enum is initialised on first access.
	 */
	enum Columns{
        _ID("_id",DBType.PRIMARY), ID("id",DBType.TEXT), DELETED("deleted",DBType.INT),
				PROFILE_ID("profileId",DBType.INT),
				OWNER_ID("ownerId",DBType.TEXT),
				OWNER_TYPE("ownerType",DBType.TEXT),
				PHONE_NUMBER("phoneNumber",DBType.TEXT),
				PHONE_NUMBER_TYPE("phoneNumberType",DBType.TEXT);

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
        int TOKEN_QUERY = 30;
        int TOKEN_INSERT = 31;

        String[] PROJECTION =
                {Table.PHONE_NUMBER.getName()+"."+Columns._ID.getName(),
                        Columns.ID.getName(),Columns.DELETED.getName(),
                        Columns.PROFILE_ID.getName(),Columns.OWNER_ID.getName(),
                        Columns.OWNER_TYPE.getName(),Columns.PHONE_NUMBER.getName(),
                        Columns.PHONE_NUMBER_TYPE.getName()
                };

		/**
		 * Indexes 0 to 7 follow PROJECTION order; here DELETED sits at 2 rather than in the last
		 * slot.
		 */
		int _ID=0;
        int ID = 1;
        int DELETED = 2;
        int PROFILE_ID = 3;
        int OWNER_ID = 4;
        int OWNER_TYPE = 5;
        int PHONE_NUMBER = 6;
        int PHONE_NUMBER_TYPE = 7;

    }
}
