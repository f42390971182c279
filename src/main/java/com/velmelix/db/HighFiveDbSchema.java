/*
 * Describes the high five table, where each row links a feed id to a profile id and stores that
 * profile's name, last name and photo URI. Columns carries each SQL name and DBType, and
 * CONTENT_URI addresses the table through the provider. Query's constants give each column's
 * position in Query.PROJECTION. No uniqueness rule on id is declared here.
 */
package com.velmelix.db;

import android.net.Uri;

public interface HighFiveDbSchema {

	enum Columns {
		_ID ("_id", DBType.PRIMARY),
		ID ("id", DBType.TEXT),
		FEED_ID ("feedId", DBType.TEXT),
		PROFILE_ID ("profileId", DBType.TEXT),
		DELETED ("deleted",DBType.INT),
		PROFILE_NAME ("profileName", DBType.TEXT),
		PROFILE_LAST_NAME ("profileLastName", DBType.TEXT),
		PROFILE_PHOTO_S3_URI ("profilePhotoS3Uri", DBType.TEXT),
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

	public static final Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity").appendPath(Table.HIGH_FIVE.getName()).build();

	interface Query {
		int _ID = 0;
		int ID = 1;
		int FEED_ID = 2;
		int PROFILE_ID = 3;
		int DELETED = 4;
		int PROFILE_NAME = 5;
		int PROFILE_LAST_NAME = 6;
		int PROFILE_PHOTO_S3_URI = 7;

		/**
		 * The order must match the index constants above. _ID carries the table prefix so it stays
		 * unambiguous in joined queries.
		 */
		public static final String[] PROJECTION = {
				Table.HIGH_FIVE.getName() + "." + Columns._ID.getName(),
				Columns.ID.getName(),
				Columns.FEED_ID.getName(),
				Columns.PROFILE_ID.getName(),
				Columns.DELETED.getName(),
				Columns.PROFILE_NAME.getName(),
				Columns.PROFILE_LAST_NAME.getName(),
				Columns.PROFILE_PHOTO_S3_URI.getName()
		};

		static final int TOKEN_QUERY = 0x00014A;
		static final int TOKEN_INSERT = 0x00014B;
		static final int TOKEN_UPDATE = 0x00014C;
		static final int TOKEN_DELETE = 0x00014D;
	}
}
