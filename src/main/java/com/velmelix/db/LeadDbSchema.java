/*
 * Describes the lead table, whose 43 columns hold names, referral source, qualification values,
 * address and coordinates. Columns maps each constant to its SQL name and DBType. Query offers
 * three projections (full, lead-record and very short), and two of them are read through their own
 * index constants. QueryLeadsBySourceId carries a narrower projection with its own indexes. The
 * file also exposes two content URIs and two sort orders on name for provider queries.
 */
package com.velmelix.db;

import android.net.Uri;

public interface LeadDbSchema {

	/**
	 * Enum order is not projection order. SPOUSE_NAME has ordinal 15 here but sits at index 40 of
	 * Query.PROJECTION, so ordinal() must never be used as a cursor index.
	 */
	enum Columns {
		_ID ("_id", DBType.PRIMARY),
		ID ("id", DBType.TEXT),
		PROFILE_ID ("profileId", DBType.TEXT),
		NAME ("name", DBType.TEXT),
		FIRST_NAME ("firstName", DBType.TEXT),
		LAST_NAME ("lastName", DBType.TEXT),
		FACEBOOKID ("faceBookId", DBType.TEXT),
		USER_TYPE ("userType", DBType.INT),
		DELETED ("deleted", DBType.INT),
		MERGED ("merged", DBType.INT),
		HIDDEN ("hidden", DBType.INT),
		TEMP_DELETED ("temp_deleted", DBType.INT),
		REFERRED_BY_TYPE ("referredByType", DBType.TEXT),
		REFERRED_BY_ID ("referredById", DBType.TEXT),
		SOURCE_NAME ("sourceName", DBType.TEXT),
		SPOUSE_NAME ("spouseName", DBType.TEXT),
		BEST_TO_CALL ("bestToCall", DBType.INT),
		JUICED ("juiced", DBType.INT),
		NOT_INTERESTED ("notInterested", DBType.INT),
		QUALIFIED_RANKING ("qualifiedRanking", DBType.INT),
		QUALIFY_AGE ("qualifyAge", DBType.INT),
		QUALIFY_MARRIED ("qualifyMarried", DBType.INT),
		QUALIFY_KIDS ("qualifyKids", DBType.INT),
		OCCUPATION_ID ("occupationId", DBType.TEXT),
		SPOUSE_OCCUPATION_ID ("spouseOccupationId", DBType.TEXT),
		QUALIFY_INCOME ("qualifyIncome", DBType.INT),
		AREA_OF_TOWN_ID ("areaOfTownId", DBType.TEXT),
		DAY_TIME ("dayTime", DBType.INT),
		CUTCO_OWNER ("cutcoOwner", DBType.INT),
		ONLINE_DEMO ("onlineDemo", DBType.INT),
		STREET_ADDRESS ("streetAddress", DBType.TEXT),
		CITY ("city", DBType.TEXT),
		PROVINCE ("province", DBType.TEXT),
		ZIP_CODE ("zipCode", DBType.TEXT),
		LATITUDE ("latitude", DBType.TEXT),
		LONGITUDE ("longitude", DBType.TEXT),
		UNKNOWN ("unknown", DBType.INT),
		QUALIFIED ("qualified", DBType.INT),
		RELATION_ID ("relationId", DBType.INT),
		CALLBACK ("callback", DBType.INT),
		SOURCE_RELATIONSHIP ("sourceRelationship", DBType.TEXT),
		EMPLOYED ("employed", DBType.INT),
		UNPROCESSED ("unprocessed", DBType.INT)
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
		 * Concatenating a constant yields its SQL name; for example, FACEBOOKID gives
		 * "faceBookId".
		 */
		@Override
		public String toString() {
			return getName();
		}
	}

	/**
	 * ON CONFLICT IGNORE keeps the existing row when an insert repeats an id, so the new values
	 * are dropped rather than merged. The leading comma lets this be appended after a column list.
	 */
	public static final String CUSTOM_SQL =
			", UNIQUE (" + Columns.ID.getName() + ") ON CONFLICT IGNORE";
	public static final Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity").appendPath(Table.LEAD.getName()).build();
	/**
	 * COLLATE LOCALIZED uses Android's locale-aware collation. The NOCASE variant below folds only
	 * ASCII letter case.
	 */
	public static final String SORT_ORDER = Table.LEAD.getName() + "." + Columns.NAME.getName() + " COLLATE LOCALIZED ASC";
	public static final String SORT_ORDER_NOCASE = Table.LEAD.getName() + "." + Columns.NAME.getName() + " COLLATE NOCASE ASC";

	public static final int LEADS_BY_SOURCE_ID = 106;
	/**
	 * The last segment is the table name with LEADS_BY_SOURCE_ID appended, giving the table name
	 * followed by "106".
	 */
	public static final Uri CONTENT_URI_LEADS_BY_SOURCE_ID = VectorContentProvider.BASE_CONTENT_URI.buildUpon().appendPath("entity").appendPath(Table.LEAD.getName() + LEADS_BY_SOURCE_ID).build();

	/**
	 * Indexes 0 to 18 are shared by PROJECTION and PROJECTION_LEAD_RECORD. From 19 on the two
	 * projections differ, so use the constants that belong to the projection the cursor was built
	 * with.
	 */
	interface Query {
		int _ID = 0;
		int ID = 1;
		int PROFILE_ID = 2;
		int NAME = 3;
		int FIRST_NAME = 4;
		int LAST_NAME = 5;
		int FACEBOOKID = 6;
		int USER_TYPE = 7;
		int DELETED = 8;
		int MERGED = 9;
		int HIDDEN = 10;
		int TEMP_DELETED = 11;
		int REFERRED_BY_TYPE = 12;
		int REFERRED_BY_ID = 13;
		int SOURCE_NAME = 14;
		int BEST_TO_CALL = 15;
		int AREA_OF_TOWN_ID = 16;
		int RELATION_ID = 17;
		int SOURCE_RELATIONSHIP = 18;
		/**
		 * These index PROJECTION_LEAD_RECORD, where UNPROCESSED is entry 19 and QUALIFIED entry
		 * 20. JUICED below is entry 19 of PROJECTION.
		 */
		int UNPROCESSED_LEAD_RECORD = 19;
		int QUALIFIED_LEAD_RECORD = 20;
		int JUICED = 19;
		int NOT_INTERESTED = 20;
		int QUALIFIED_RANKING = 21;
		int QUALIFY_AGE = 22;
		int QUALIFY_MARRIED = 23;
		int QUALIFY_KIDS = 24;
		int OCCUPATION_ID = 25;
		int SPOUSE_OCCUPATION_ID = 26;
		int QUALIFY_INCOME = 27;
		int DAY_TIME = 28;
		int CUTCO_OWNER = 29;
		int ONLINE_DEMO = 30;
		int STREET_ADDRESS = 31;
		int CITY = 32;
		int PROVINCE = 33;
		int ZIP_CODE = 34;
		int LATITUDE = 35;
		int LONGITUDE = 36;
		int UNKNOWN = 37;
		int QUALIFIED = 38;
		int CALLBACK = 39;
		/**
		 * SPOUSE_NAME comes after CALLBACK in PROJECTION, not at its enum position, so 40 is its
		 * place in the array.
		 */
		int SPOUSE_NAME = 40;
		int EMPLOYED = 41;
		int UNPROCESSED = 42;

		/**
		 * 43 entries, one for each column, in the order the constants above number them. Only _ID
		 * is table-qualified.
		 */
		public static final String[] PROJECTION = {
				Table.LEAD.getName() + "." + Columns._ID.getName(),
				Columns.ID.getName(),
				Columns.PROFILE_ID.getName(),
				Columns.NAME.getName(),
				Columns.FIRST_NAME.getName(),
				Columns.LAST_NAME.getName(),
				Columns.FACEBOOKID.getName(),
				Columns.USER_TYPE.getName(),
				Columns.DELETED.getName(),
				Columns.MERGED.getName(),
				Columns.HIDDEN.getName(),
				Columns.TEMP_DELETED.getName(),
				Columns.REFERRED_BY_TYPE.getName(),
				Columns.REFERRED_BY_ID.getName(),
				Columns.SOURCE_NAME.getName(),
				Columns.BEST_TO_CALL.getName(),
				Columns.AREA_OF_TOWN_ID.getName(),
				Columns.RELATION_ID.getName(),
				Columns.SOURCE_RELATIONSHIP.getName(),
				Columns.JUICED.getName(),
				Columns.NOT_INTERESTED.getName(),
				Columns.QUALIFIED_RANKING.getName(),
				Columns.QUALIFY_AGE.getName(),
				Columns.QUALIFY_MARRIED.getName(),
				Columns.QUALIFY_KIDS.getName(),
				Columns.OCCUPATION_ID.getName(),
				Columns.SPOUSE_OCCUPATION_ID.getName(),
				Columns.QUALIFY_INCOME.getName(),
				Columns.DAY_TIME.getName(),
				Columns.CUTCO_OWNER.getName(),
				Columns.ONLINE_DEMO.getName(),
				Columns.STREET_ADDRESS.getName(),
				Columns.CITY.getName(),
				Columns.PROVINCE.getName(),
				Columns.ZIP_CODE.getName(),
				Columns.LATITUDE.getName(),
				Columns.LONGITUDE.getName(),
				Columns.UNKNOWN.getName(),
				Columns.QUALIFIED.getName(),
				Columns.CALLBACK.getName(),
				Columns.SPOUSE_NAME.getName(),
				Columns.EMPLOYED.getName(),
				Columns.UNPROCESSED.getName()
		};

		/**
		 * This is a shorter projection: the first 19 entries match PROJECTION, then UNPROCESSED at
		 * 19 and QUALIFIED at 20. Read it with the lead-record indexes above.
		 */
		public static final String[] PROJECTION_LEAD_RECORD = {
				Table.LEAD.getName() + "." + Columns._ID.getName(),
				Columns.ID.getName(),
				Columns.PROFILE_ID.getName(),
				Columns.NAME.getName(),
				Columns.FIRST_NAME.getName(),
				Columns.LAST_NAME.getName(),
				Columns.FACEBOOKID.getName(),
				Columns.USER_TYPE.getName(),
				Columns.DELETED.getName(),
				Columns.MERGED.getName(),
				Columns.HIDDEN.getName(),
				Columns.TEMP_DELETED.getName(),
				Columns.REFERRED_BY_TYPE.getName(),
				Columns.REFERRED_BY_ID.getName(),
				Columns.SOURCE_NAME.getName(),
				Columns.BEST_TO_CALL.getName(),
				Columns.AREA_OF_TOWN_ID.getName(),
				Columns.RELATION_ID.getName(),
				Columns.SOURCE_RELATIONSHIP.getName(),
				Columns.UNPROCESSED.getName(),
				Columns.QUALIFIED.getName()
		};

		/**
		 * Every name is table-qualified. Positions 0 to 3 match Query._ID, ID, PROFILE_ID and
		 * NAME, so those constants can read it.
		 */
		public static final String[] VERY_SHORT_PROJECTION = {
				Table.LEAD.getName() + "." + Columns._ID.getName(),
				Table.LEAD.getName() + "." + Columns.ID.getName(),
				Table.LEAD.getName() + "." + Columns.PROFILE_ID.getName(),
				Table.LEAD.getName() + "." + Columns.NAME.getName()
		};

		/**
		 * Each token in Query has a different value, ranging from 0x64 to 0x6C.
		 */
		static final int TOKEN_QUERY = 0x000064;
    	static final int TOKEN_INSERT = 0x000065;
    	static final int TOKEN_UPDATE = 0x000066;
		static final int TOKEN_DELETE = 0x000067;
		static final int TOKEN_GET_CONTACT_QUERY = 0x00006A;
		static final int TOKEN_CAN_LEAD_BE_DELETED = 0x000068;
		static final int TOKEN_CAN_PROSPECT_BE_DELETED = 0x000069;
		static final int TOKEN_QUERY_UPDATE_STATUS = 0x00006B;
		static final int TOKEN_LEADS_TO_MERGE = 0x00006C;
	}

	/**
	 * A seven-column view with its own indexes 0 to 6. These do not line up with Query's; for
	 * example, FIRST_NAME is 2 here but 4 in Query.
	 */
	interface QueryLeadsBySourceId {
		int _ID = 0;
		int ID = 1;
		int FIRST_NAME = 2;
		int LAST_NAME = 3;
		int BEST_TO_CALL = 4;
		int RELATION_ID = 5;
		int SOURCE_RELATIONSHIP = 6;

		/**
		 * Each name is prefixed with the lead table, so the columns stay unambiguous if the query
		 * also reads another table with id or name columns.
		 */
		public static final String[] PROJECTION = {
				Table.LEAD.getName() + "." + Columns._ID.getName(),
				Table.LEAD.getName() + "." + Columns.ID.getName(),
				Table.LEAD.getName() + "." + Columns.FIRST_NAME.getName(),
				Table.LEAD.getName() + "." + Columns.LAST_NAME.getName(),
				Table.LEAD.getName() + "." + Columns.BEST_TO_CALL.getName(),
				Table.LEAD.getName() + "." + Columns.RELATION_ID.getName(),
				Table.LEAD.getName() + "." + Columns.SOURCE_RELATIONSHIP.getName(),
		};

		static final int TOKEN_QUERY = 0x00006B;
	}
}
