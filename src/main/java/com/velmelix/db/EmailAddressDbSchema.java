/*
 * Defines the email address table: Columns maps each constant to its SQL name and DBType,
 * CUSTOM_SQL makes id unique, and CONTENT_URI names the table under the provider's "entity" path.
 * Query's index constants equal the positions of the matching names in Query.PROJECTION, so adding
 * or reordering a column means updating both.
 */
package com.velmelix.db;

import android.net.Uri;

public interface EmailAddressDbSchema {

	enum Columns {
		_ID ("_id", DBType.PRIMARY),
		ID ("id", DBType.TEXT),
		EMAIL ("email", DBType.TEXT),
		LABEL ("label", DBType.TEXT),
		OWNER_ID ("ownerId", DBType.TEXT),
		OWNER_TYPE ("ownerType", DBType.TEXT),
		POSITION ("position", DBType.INT),
		PROFILE_ID ("profileId", DBType.TEXT),
		DELETED ("deleted", DBType.INT)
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

		@Override
		public String toString() {
			return getName();
		}
	}

	/**
	 * The leading comma lets this be appended after a column list. A second row with the same id
	 * replaces the first.
	 */
	public static final String CUSTOM_SQL =
			", UNIQUE (" + Columns.ID.getName() + ") ON CONFLICT REPLACE";
	public static final Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity").appendPath(Table.EMAIL_ADDRESS.getName()).build();

	interface Query {
		int _ID = 0;
		int ID = 1;
		int EMAIL = 2;
		int LABEL = 3;
		int OWNER_ID = 4;
		int OWNER_TYPE = 5;
		int POSITION = 6;
		int PROFILE_ID = 7;
		int DELETED = 8;

		/**
		 * _ID carries the table prefix so it stays unambiguous if a query joins another table with
		 * an _id column.
		 */
		public static final String[] PROJECTION = {
				Table.EMAIL_ADDRESS.getName() + "." + Columns._ID.getName(),
				Columns.ID.getName(),
				Columns.EMAIL.getName(),
				Columns.LABEL.getName(),
				Columns.OWNER_ID.getName(),
				Columns.OWNER_TYPE.getName(),
				Columns.POSITION.getName(),
				Columns.PROFILE_ID.getName(),
				Columns.DELETED.getName()
		};

		static final int TOKEN_QUERY = 0x000014;
		static final int TOKEN_INSERT = 0x000015;
	}
}
