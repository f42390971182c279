/*
 * Declares the collated rep leads report table for SQL and the content provider: a Columns enum
 * pairing each SQL column name with a DBType, the table's content URI, and a Query projection
 * whose entries line up one-to-one with the integer cursor indices below it.
 */
package com.velmelix.db;

import android.net.Uri;

public interface CollatedRepLeadsReportDbSchema {

    /**
     * Each constant's getName() string, not the constant's own name, is the SQL column name, and
     * the two differ in case, e.g. QUALIFIED3_STAR_LEADS maps to qualified3StarLeads.
     */
    enum Columns {
        _ID("_id", DBType.PRIMARY),
        ID("id", DBType.TEXT),
        LEAD_SOURCES("leadSources", DBType.INT),
        LEAD_TO_PROCESS("leadToProcess", DBType.INT),
        PROFILE_ID("profileId", DBType.TEXT),
        QUALIFIED3_STAR_LEADS("qualified3StarLeads", DBType.INT),
        QUALIFIED4_STAR_LEADS("qualified4StarLeads", DBType.INT),
        QUALIFIED5_STAR_LEADS("qualified5StarLeads", DBType.INT),
        UNKNOWN_LEADS("unknownLeads", DBType.INT),
        JUICED("juiced", DBType.INT),
        BEST_TO_CALL_FIRST("bestToCallFirst", DBType.INT),
        DELETED("deleted", DBType.INT);

        private String columnName;
        private DBType type;

        Columns(String name, DBType type) {
            this.columnName = name;
            this.type = type;
        }

        public String getName() {
            return columnName;
        }

        public DBType getType() {
            return type;
        }

        /**
         * Returning the SQL name lets a constant be concatenated straight into SQL or selection
         * strings without calling getName().
         */
        @Override
        public String toString() {
            return getName();
        }
    }

    /**
     * Adds nothing after the column definitions, so unlike the other schemas here no UNIQUE rule
     * on id comes from this constant.
     */
    String CUSTOM_SQL = "";

    /**
     * Resolves to the provider's base URI followed by the segments entity and the table name, the
     * same pattern each schema here uses.
     */
    Uri CONTENT_URI = VectorContentProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath("entity").appendPath(Table.COLLATED_REP_LEADS_REPORT.getName()).build();

    interface Query {
        int TOKEN_QUERY = 370;
        int TOKEN_INSERT = 371;
        int TOKEN_UPDATE = 372;
        int TOKEN_DELETE = 373;

        /**
         * Only _id is prefixed with the table name, which keeps it unambiguous if a query joins
         * another table that also has an _id; the rest stay bare.
         */
        String[] PROJECTION = {
                Table.COLLATED_REP_LEADS_REPORT.getName() + "." + Columns._ID.getName(),
                Columns.ID.getName(),
                Columns.LEAD_SOURCES.getName(),
                Columns.LEAD_TO_PROCESS.getName(),
                Columns.PROFILE_ID.getName(),
                Columns.QUALIFIED3_STAR_LEADS.getName(),
                Columns.QUALIFIED4_STAR_LEADS.getName(),
                Columns.QUALIFIED5_STAR_LEADS.getName(),
                Columns.UNKNOWN_LEADS.getName(),
                Columns.JUICED.getName(),
                Columns.BEST_TO_CALL_FIRST.getName(),
                Columns.DELETED.getName(),
        };

        /**
         * Positions follow PROJECTION exactly, so reordering or inserting a projection entry means
         * renumbering these or cursor reads pick the wrong column; e.g. DELETED = 11 is the
         * twelfth entry.
         */
        int _ID = 0;
        int ID = 1;
        int LEAD_SOURCES = 2;
        int LEAD_TO_PROCESS = 3;
        int PROFILE_ID = 4;
        int QUALIFIED3_STAR_LEADS = 5;
        int QUALIFIED4_STAR_LEADS = 6;
        int QUALIFIED5_STAR_LEADS = 7;
        int UNKNOWN_LEADS = 8;
        int JUICED = 9;
        int BEST_TO_CALL_FIRST = 10;
        int DELETED = 11;
    }
}
