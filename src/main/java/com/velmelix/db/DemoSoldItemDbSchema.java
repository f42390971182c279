/*
 * Describes the demo sold item table for SQLite: the Columns enum gives each column's SQL name and
 * DBType, CUSTOM_SQL adds a uniqueness rule on id, and the URIs address the table under
 * VectorContentProvider's "entity" path. Query pairs a projection with cursor index constants. A
 * cursor built from Query.PROJECTION is read with Query.QUANTITY (6) to reach the quantity column,
 * so the array and the constants must change together.
 */
package com.velmelix.db;

import android.net.Uri;

public interface DemoSoldItemDbSchema {

	enum Columns {
		_ID ("_id", DBType.PRIMARY),
		ID ("id", DBType.TEXT),
		DELETED ("deleted", DBType.INT),
		BONUS ("bonus", DBType.INT),
		DEMO_ID ("demoId", DBType.TEXT),
		PRODUCT_ID ("productId", DBType.TEXT),
		QUANTITY ("quantity", DBType.INT)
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

		/**
		 * Returning the SQL name means concatenating a constant into a string yields "demoId", not
		 * "DEMO_ID".
		 */
		@Override
		public String toString() {
			return getName();
		}
	}

	/**
	 * The leading comma lets this be appended after a column list. With ON CONFLICT REPLACE,
	 * inserting a row whose id already exists removes the old row and keeps the new one.
	 */
	public static final String CUSTOM_SQL =
			", UNIQUE (" + Columns.ID.getName() + ") ON CONFLICT REPLACE";
	public static final Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity").appendPath(Table.DEMO_SOLD_ITEM.getName()).build();
	public static final String SORT_ORDER = Columns._ID.getName() + " ASC";

	public static final int ITEMS_COUNT = 108;
	/**
	 * Same path as CONTENT_URI, but the last segment has ITEMS_COUNT appended, giving the table
	 * name followed by "108".
	 */
	public static final Uri CONTENT_URI_ITEMS_COUNT = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity").appendPath(Table.DEMO_SOLD_ITEM.getName() + ITEMS_COUNT).build();
	interface Query {
		int _ID = 0;
		int ID = 1;
		int DELETED = 2;
		int BONUS = 3;
		int DEMO_ID = 4;
		int PRODUCT_ID = 5;
		int QUANTITY = 6;

		public static final String[] PROJECTION = {
				Table.DEMO_SOLD_ITEM.getName() + "." + Columns._ID.getName(),
				Columns.ID.getName(),
				Columns.DELETED.getName(),
				Columns.BONUS.getName(),
				Columns.DEMO_ID.getName(),
				Columns.PRODUCT_ID.getName(),
				Columns.QUANTITY.getName()
		};

		static final int TOKEN_QUERY = 0x0000BE;
		static final int TOKEN_INSERT = 0x0000BF;
		static final int TOKEN_UPDATE = 0x0000C0;
		static final int TOKEN_DELETE = 0x0000C1;
		static final int TOKEN_ITEM_COUNT = 0x0000C2;
	}
}
