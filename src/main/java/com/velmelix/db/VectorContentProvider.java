/*
 * Exposes the app's SQLite tables through Android content URIs under one authority, mapping each
 * URI either to a plain table operation or to a fixed multi-table SQL query. A static UriMatcher
 * turns the URI into an integer code, and getTable resolves the table name from the path and
 * checks it against the registry of Table names filled in onCreate. query dispatches on the code
 * to hand-built joins, filters and groupings, while insert, bulkInsert, update and delete act only
 * on the generic entity URIs plus the lead-source and report codes. Each of those operations first
 * fetches a database from the shared helper into the db field, and applyBatch runs a whole batch
 * of operations inside one transaction.
 */
package com.velmelix.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.entity.Profile;
import com.velmelix.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VectorContentProvider extends ContentProvider {
    private static final String TAG = VectorContentProvider.class.getSimpleName();

    /**
     * The same authority feeds every UriMatcher pattern and BASE_CONTENT_URI, so URIs built from
     * BASE_CONTENT_URI carry the authority the patterns below expect.
     */
    public static final String CONTENT_AUTHORITY = "com.velmelix.aeva";

    /**
     * Base of the URIs this provider hands back; insert appends entity/<table>/<row id> to it.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    // uri parts
    private static final String ENTITY_PART = "entity";
    /**
     * Both parts are "*", which UriMatcher lets match any one path segment, so entity/<table> and
     * entity/<table>/<id> accept any text; getTable later checks the table text against the
     * registry.
     */
    private static final String CLASS_PART = "*";
    private static final String ID_PART = "*";
    /**
     * Match codes returned by sUriMatcher.match. Apart from ENTITY and ENTITIES, each code is also
     * glued onto a table name with no separator to form its own path, so a table named T with code
     * 121 gives the path entity/T121; two codes on the same table differ only by this numeric
     * suffix.
     */
    public static final int ENTITY = 100;
    public static final int ENTITIES = 101;
    public static final int ALL_DEMO = 102;
    public static final int ALL_LEAD_SOURCES = 103;
    public static final int AREA_OF_TOWN_FOR_LEAD = 104;
    public static final int SOURCES_FROM_LEAD = 105;
    public static final int LEADS_BY_SOURCE_ID = 106;
    public static final int FULL_PRODUCT = 107;
    public static final int ITEMS_SOLD_COUNT = 108;
    public static final int DEMO_RECORDS = 113;
    public static final int NOTIFICATION_WITH_TAG = 114;
    public static final int MESSAGE_WITH_TAG = 115;
    public static final int NEWS_FEED_WITH_TAG = 116;
    public static final int NEWS_FEED_NEW_COUNT = 117;
    public static final int MESSAGES = 118;
    public static final int SHORT_PROFILE_LIST_WITH_TAG = 119;
    public static final int UPDATE_REPORT = 120;
    public static final int NOTE_WITH_OWNER_NAME = 121;
    public static final int BASE_PAY = 355;
    public static final int BASE_PAY_DEMO = 356;
    public static final int PDI_LIST_REPORTS = 221;
    public static final int DEMOS_TODAY = 215;

    /**
     * Built once when the class loads; it is public, so other code can match URIs against the same
     * codes.
     */
    public static final UriMatcher sUriMatcher = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/"
                + Table.DEMO.getName() + ALL_DEMO, ALL_DEMO);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/"
                + Table.DEMO.getName() + DEMO_RECORDS, DEMO_RECORDS);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/"
                + Table.LEAD_SOURCE.getName() + ALL_LEAD_SOURCES, ALL_LEAD_SOURCES);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/"
                + Table.AREA_OF_TOWN.getName() + AREA_OF_TOWN_FOR_LEAD, AREA_OF_TOWN_FOR_LEAD);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/"
                + Table.LEAD_SOURCE.getName() + SOURCES_FROM_LEAD, SOURCES_FROM_LEAD);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/"
                + Table.LEAD.getName() + LEADS_BY_SOURCE_ID, LEADS_BY_SOURCE_ID);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/"
                + Table.PRODUCT.getName() + FULL_PRODUCT, FULL_PRODUCT);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/"
                + Table.DEMO_SOLD_ITEM.getName() + ITEMS_SOLD_COUNT, ITEMS_SOLD_COUNT);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/"
                + Table.NOTIFICATION.getName() + NOTIFICATION_WITH_TAG, NOTIFICATION_WITH_TAG);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/"
                + Table.MESSAGE.getName() + MESSAGE_WITH_TAG, MESSAGE_WITH_TAG);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/"
                + Table.NEWS_FEED.getName() + NEWS_FEED_WITH_TAG, NEWS_FEED_WITH_TAG);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/"
                + Table.NEWS_FEED.getName() + NEWS_FEED_NEW_COUNT, NEWS_FEED_NEW_COUNT);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/"
                + Table.MESSAGE.getName() + MESSAGES, MESSAGES);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/"
                + Table.PROFILE.getName() + SHORT_PROFILE_LIST_WITH_TAG, SHORT_PROFILE_LIST_WITH_TAG);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/"
                + Table.QPR.getName() + BASE_PAY, BASE_PAY);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/"
                + Table.QPR.getName() + BASE_PAY_DEMO, BASE_PAY_DEMO);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/"
                + Table.COLLATED_ACTIVITY_REPORT.getName() + UPDATE_REPORT, UPDATE_REPORT);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/"
                + Table.NOTE.getName() + NOTE_WITH_OWNER_NAME, NOTE_WITH_OWNER_NAME);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/"
                + Table.COLLATED_ACTIVITY_REPORT.getName() + PDI_LIST_REPORTS, PDI_LIST_REPORTS);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/"
                + Table.DEMO.getName() + DEMOS_TODAY, DEMOS_TODAY);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/" + CLASS_PART + "/" + ID_PART, ENTITY);

        matcher.addURI(CONTENT_AUTHORITY, ENTITY_PART + "/" + CLASS_PART, ENTITIES);

        return matcher;
    }

    /**
     * Registry keyed by table name and filled in onCreate from Table.values(). getTable checks
     * only its keys, so a URI naming a table outside Table resolves to null instead of a name.
     */
    private HashMap<String, Class> dbTables;
    /**
     * Obtained once in onCreate; each operation asks it for a readable or writable database.
     */
    private DatabaseHelper dbHelper;
    /**
     * Shared by the operations and reassigned by query, insert, bulkInsert, update and delete
     * before they read it; applyBatch works on its own local variable instead.
     */
    private SQLiteDatabase db;

    /**
     * Only the helper and the table registry are prepared here; no database is requested until the
     * first operation calls getReadableDatabase or getWritableDatabase. Returning true reports the
     * provider as loaded.
     */
    @Override
    public boolean onCreate() {
        this.dbHelper = DatabaseHelper.getInstance(getContext().getApplicationContext());
        fillTableNames();
        return true;
    }

    /**
     * Maps each Table constant's name to its schema class; if two constants shared a name, the
     * later one would overwrite the earlier entry.
     */
    private void fillTableNames() {
        dbTables = new HashMap<>();
        for (Table table : Table.values()) {
            dbTables.put(table.getName(), table.getSchema());
        }
    }

    /**
     * ENTITY yields the single-row item type and ENTITIES the directory type, each formed from the
     * vendor prefix plus the table name getTable resolved from the path, which is null when that
     * name is not registered.
     */
    @Override
    public String getType(Uri uri) {
        final String table = getTable(uri);

        switch (sUriMatcher.match(uri)) {
            case ENTITY:
                return "vnd.android.cursor.item/vnd.com.velmelix.aeva.entity." + table;

            case ENTITIES:
            case ALL_LEAD_SOURCES:
            case AREA_OF_TOWN_FOR_LEAD:
            case SOURCES_FROM_LEAD:
            case LEADS_BY_SOURCE_ID:
            case NOTIFICATION_WITH_TAG:
            case MESSAGE_WITH_TAG:
            case NEWS_FEED_WITH_TAG:
            case NEWS_FEED_NEW_COUNT:
            case MESSAGES:
            case SHORT_PROFILE_LIST_WITH_TAG:
            case BASE_PAY:
            case UPDATE_REPORT:
            case NOTE_WITH_OWNER_NAME:
            case DEMOS_TODAY:
                return "vnd.android.cursor.dir/vnd.com.velmelix.aeva.entity." + table;

            case ALL_DEMO:
                return "vnd.android.cursor.dir/vnd.com.velmelix.aeva.entity." +
                        Table.DEMO.getName();

            case DEMO_RECORDS:
                return "vnd.android.cursor.dir/vnd.com.velmelix.aeva.entity." +
                        Table.DEMO.getName();

            case FULL_PRODUCT:
                return "vnd.android.cursor.dir/vnd.com.velmelix.aeva.entity." +
                        Table.PRODUCT.getName();

            case ITEMS_SOLD_COUNT:
                return "vnd.android.cursor.dir/vnd.com.velmelix.aeva.entity." +
                        Table.DEMO_SOLD_ITEM.getName();
        }

        return null;
    }

    /**
     * Dispatches on the match code. ENTITY and ENTITIES run the caller's arguments against the
     * table named in the path, while the other codes build their own SQL and may ignore or extend
     * the caller's projection, selection and sort. A code with no case, or a database that is not
     * open, leaves the result null; the raw-SQL cases return their cursor directly and the rest
     * reach the shared return.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        this.db = dbHelper.getReadableDatabase();
        if (this.db.isOpen()) {
            switch (sUriMatcher.match(uri)) {
                case ENTITY:
                    // The builder's only setting is the table name from the path, so the query is
                    // exactly the caller's projection, selection, arguments and sort on that
                    // table.
                    SQLiteQueryBuilder builder = buildExpandedSelection(uri);

                    cursor = builder.query(this.db, projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                case ENTITIES:
                    builder = buildExpandedSelection(uri);
                    cursor = db.query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                // Each demo row is left-joined to its lead, so demos without a matching lead still
                // appear with null lead columns. The caller's selection and sort are appended as
                // raw SQL only when non-null, and selectionArgs bind the selection's placeholders.
                case ALL_DEMO:
                    String query = "SELECT " + TextUtils.join(",", DemoDbSchema.Query.PROJECTION_ALL)
                            + " FROM " + Table.DEMO.getName()
                            + " LEFT JOIN " + Table.LEAD.getName() + " ON " + Table.LEAD.getName() + "."
                            + LeadDbSchema.Columns.ID + "=demo."
                            + DemoDbSchema.Columns.LEAD_ID;
                    if (selection != null) {
                        query += " WHERE " + selection;
                    }
                    if (sortOrder != null) {
                        query += " ORDER BY " + sortOrder;
                    }
                    return this.db.rawQuery(query, selectionArgs);

                // Left-joining sold items and grouping by demo id yields one row per demo however
                // many items it sold, so aggregates in the projection see all of that demo's
                // items. The demo table name is prefixed to sortOrder, so the caller passes a bare
                // demo column; selection is spliced in after WHERE unconditionally, so it must be
                // supplied.
                case DEMO_RECORDS:
                    String queryDemoRecords = "SELECT " + TextUtils.join(",", DemoDbSchema.QueryDemoRecords.PROJECTION)
                            + " FROM " + Table.DEMO
                            + " LEFT JOIN " + Table.DEMO_SOLD_ITEM.getName()
                            + " ON (" + Table.DEMO.getName() + "." + DemoDbSchema.Columns.ID.getName() + "="
                            + Table.DEMO_SOLD_ITEM.getName() + "." + DemoSoldItemDbSchema.Columns.DEMO_ID.getName() + ")"
                            + " WHERE " + selection
                            + " GROUP BY " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.ID.getName()
                            + " ORDER BY " + Table.DEMO.getName() + "." + sortOrder;
                    return this.db.rawQuery(queryDemoRecords, selectionArgs);

                // Returns one row per area of town that has at least one eligible lead, with that
                // area's eligible-lead count as the fourth column. The caller's projection,
                // selection, arguments and sort are all ignored here.
                case AREA_OF_TOWN_FOR_LEAD:
                    String table = Table.AREA_OF_TOWN.getName() + ", " + Table.LEAD.getName();
                    // skip leads with a 'not interested' call and leads that already have a demo
                    String haveNoThanksResult = "SELECT COUNT(*) FROM " + Table.CALL.getName()
                            + " WHERE " + Table.CALL.getName() + "." + CallDbSchema.Columns.OWNERID.getName() +
                            " = " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.ID.getName()
                            + " and " + Table.CALL.getName() + "." + CallDbSchema.Columns.RESOLUTION.getName()
                            + " = 'NotInterested'"
                            + " ORDER BY " + Table.CALL.getName() + "." + CallDbSchema.Columns._ID.getName() + " DESC LIMIT 1";
                    // Each correlated count is compared with 0 in the filter below, so a single
                    // NotInterested call or a single demo recorded for a lead is enough to remove
                    // it.
                    String notHaveDemo = "SELECT COUNT(*) FROM " + Table.DEMO.getName()
                            + " WHERE " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.LEAD_ID.getName()
                            + " = " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.ID.getName()
                            + " ORDER BY " + Table.DEMO.getName() + "." + DemoDbSchema.Columns._ID.getName() + " DESC LIMIT 1";
                    // Eligible leads have a non-empty area id equal to this area's id, are
                    // qualified, not waiting for a callback, not deleted, not hidden, and pass
                    // both subquery tests. This one string serves both as the outer filter and as
                    // the body of the count column.
                    String where = Table.LEAD.getName() + "." + LeadDbSchema.Columns.AREA_OF_TOWN_ID.getName() + "<> ''" +
                            " and " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.AREA_OF_TOWN_ID.getName()
                            + "=" + Table.AREA_OF_TOWN.getName() + "." + AreaOfTownDbSchema.Columns.ID.getName()
                            + " and " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.QUALIFIED.getName() + " = 1"
                            + " and " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.CALLBACK.getName() + " = 0 "
                            + " and " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.DELETED.getName() + " = 0 "
                            + " and " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.HIDDEN.getName() + " = 0 "
                            + " and (" + haveNoThanksResult + ")=0 and (" + notHaveDemo + ")=0";
                    String groupBy = Table.AREA_OF_TOWN.getName() + "." + AreaOfTownDbSchema.Columns.ID.getName();

                    // Inside the count subquery the lead table name refers to the inner lead table
                    // while the area table name refers to the outer row, so the count is per area.
                    // Example: an area with three qualified leads, one of which already has a
                    // demo, keeps two joined rows, collapses to one row through groupBy, and shows
                    // 2 in the count column.
                    String[] cols = new String[]{
                            Table.AREA_OF_TOWN.getName() + "." + AreaOfTownDbSchema.Columns._ID.getName(),
                            Table.AREA_OF_TOWN.getName() + "." + AreaOfTownDbSchema.Columns.ID.getName(),
                            Table.AREA_OF_TOWN.getName() + "." + AreaOfTownDbSchema.Columns.NAME.getName(),
                            "(SELECT count(*) FROM " + Table.LEAD.getName() + " WHERE " + where +")"};
                    cursor = db.query(table, cols, where, null, groupBy, null, AreaOfTownDbSchema.SORT_ORDER);
                    break;

                // Lead sources are left-joined to phone numbers and email addresses by owner id;
                // with no grouping, a source with two phones and two emails yields four rows. Rows
                // must have user type 0, be neither deleted nor hidden, and have an id outside the
                // referral ids recorded on lead-source rows.
                case ALL_LEAD_SOURCES:
                    table = Table.LEAD_SOURCE.getName() + " left join " + Table.PHONE_NUMBER.getName()
                            + " on " + Table.LEAD_SOURCE.getName() + "." + LeadSourceDbSchema.Columns.ID.getName()
                            + " = " + Table.PHONE_NUMBER.getName() + "." + PhoneNumberDbSchema.Columns.OWNER_ID.getName()
                            + " left join " + Table.EMAIL_ADDRESS.getName() + " on "
                            + Table.LEAD_SOURCE.getName() + "." + LeadSourceDbSchema.Columns.ID.getName() + " = "
                            + Table.EMAIL_ADDRESS.getName() + "." + EmailAddressDbSchema.Columns.OWNER_ID.getName();
                    String appendingSelection = selection == null ? "" : " AND " + selection;
                    String notReferredLead = "SELECT " + Table.LEAD_SOURCE.getName() + "." + LeadDbSchema.Columns.REFERRED_BY_ID.getName() +
                            " FROM " + Table.LEAD_SOURCE.getName() +
                            " WHERE " + Table.LEAD_SOURCE.getName() + "." + LeadDbSchema.Columns.REFERRED_BY_ID.getName() + "<>''";
                    String appendingNotLogin = "";
                    // When a profile is loaded with a non-empty id, that profile is excluded, its
                    // id written into the SQL as a quoted literal. The caller's selection is then
                    // appended with AND, and selectionArgs bind its placeholders.
                    if (VectorApplication.getInstance().getProfile() != null && !TextUtils.isEmpty(VectorApplication.getInstance().getProfile().getId())) {
                        appendingNotLogin = " AND " + Table.LEAD_SOURCE.getName() + "." + LeadSourceDbSchema.Columns.ID.getName() + " <> '" + VectorApplication.getInstance().getProfile().getId() + "'";
                    }

                    where = Table.LEAD_SOURCE.getName() + "." + LeadDbSchema.Columns.USER_TYPE.getName() + "=0 AND " + Table.LEAD_SOURCE.getName() + "." + LeadDbSchema.Columns.ID.getName() + " NOT IN (" + notReferredLead + ")" +
                            " AND " + Table.LEAD_SOURCE.getName() + "." + LeadDbSchema.Columns.DELETED.getName() + " = 0 " + " AND " + Table.LEAD_SOURCE.getName() + "." + LeadSourceDbSchema.Columns.HIDDEN.getName() + " = 0"
                            + appendingNotLogin
                            + appendingSelection;
                    cursor = this.db.query(table,
                            LeadSourceDbSchema.QueryAll.PROJECTION, where, selectionArgs, null, null,
                            LeadSourceDbSchema.SORT_ORDER);
                    break;

                // Self-join: each lead is paired with the leads, aliased s, whose referral id
                // points at it. Because the WHERE tests s columns, which are NULL when a lead has
                // no such referral, leads without a referred, unqualified, undeleted, unhidden
                // lead drop out despite the LEFT JOIN. The caller's selection and arguments are
                // ignored.
                case SOURCES_FROM_LEAD:
                    table = Table.LEAD.getName() + " LEFT JOIN " + Table.LEAD.getName() + " as s ON " +
                            "( s." + LeadDbSchema.Columns.REFERRED_BY_ID.getName() + "=" +
                            Table.LEAD.getName() + "." + LeadDbSchema.Columns.ID.getName() + ")";
                    where = "s." + LeadDbSchema.Columns.REFERRED_BY_ID.getName() + "<> '' and s." +
                            LeadDbSchema.Columns.REFERRED_BY_ID.getName() + " NOT NULL and s." +
                            LeadDbSchema.Columns.QUALIFIED.getName() + " <> 1" +
                            " and s." +
                            LeadDbSchema.Columns.DELETED.getName() + " = 0 " +
                            " and s." +
                            LeadDbSchema.Columns.HIDDEN.getName() + " = 0";
                    groupBy = Table.LEAD_SOURCE.getName() + "." + LeadSourceDbSchema.Columns.ID.getName();
                    cursor = this.db.query(table,
                            LeadSourceDbSchema.QuerySourcesFromLead.PROJECTION, where, null, groupBy, null,
                            LeadSourceDbSchema.SORT_ORDER);
                    break;

                // The join condition holds the only placeholder, so selectionArgs supplies its
                // value, the source id, and the caller's selection is ignored. Rows are the leads
                // referred by that source that are not qualified, deleted or hidden, one per lead
                // through the grouping.
                case LEADS_BY_SOURCE_ID:
                    table = Table.LEAD_SOURCE.getName() + " as s left join "
                            + Table.LEAD.getName() + " on( "
                            + Table.LEAD.getName() + "." + LeadDbSchema.Columns.REFERRED_BY_ID.getName() + "=? )";
                    where = Table.LEAD.getName() + "." + LeadDbSchema.Columns.QUALIFIED.getName() + " <> 1"
                            + " and " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.DELETED.getName() + " = 0 "
                            + " and " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.HIDDEN.getName() + " = 0"
                            + " and " + Table.LEAD.getName() + "." + LeadDbSchema.Columns.REFERRED_BY_ID.getName()
                            + "= s." + LeadSourceDbSchema.Columns.ID.getName();
                    groupBy = Table.LEAD.getName() + "." + LeadDbSchema.Columns.ID.getName();
                    cursor = this.db.query(table,
                            LeadDbSchema.QueryLeadsBySourceId.PROJECTION, where, selectionArgs, groupBy, null,
                            LeadDbSchema.SORT_ORDER);
                    break;

                // Inner join: a product with no pricing row is dropped, and one with several
                // pricing rows appears once per row. The selection follows WHERE unconditionally,
                // so it must be supplied.
                case FULL_PRODUCT:
                    String fullProductQuery = "SELECT " + TextUtils.join(",", ProductDbSchema.Query.PROJECTION_FULL) + " FROM "
                            + Table.PRODUCT.getName() + " JOIN " + Table.PRODUCT_PRICING.getName()
                            + " ON " + Table.PRODUCT_PRICING.getName() + "." + ProductPricingDbSchema.Columns.PRODUCT_ID.getName()
                            + "=" + Table.PRODUCT.getName() + "." + ProductDbSchema.Columns.ID.getName()
                            + " WHERE " + selection;
                    return this.db.rawQuery(fullProductQuery, selectionArgs);

                // Returns a single row whose itemCount column is the summed quantity of the
                // matching sold items; SQLite's sum gives NULL, not 0, when no row matches.
                case ITEMS_SOLD_COUNT:
                    String queryItemSoldCount = "SELECT sum(" + DemoSoldItemDbSchema.Columns.QUANTITY.getName()
                            + ") itemCount FROM " + Table.DEMO_SOLD_ITEM + " WHERE " + selection;
                    return this.db.rawQuery(queryItemSoldCount, selectionArgs);

                // Notifications are joined to their sender's profile and tags. The caller's
                // selection is parenthesised before being ANDed, so an OR inside it cannot bypass
                // the deleted filter, and grouping by notification id folds the extra rows from
                // several tags back into one per notification.
                case NOTIFICATION_WITH_TAG:
                    table = Table.NOTIFICATION + getJoinWithProfileAndTag(Table.NOTIFICATION, NotificationDbSchema.Columns
                            .SENDER_PROFILE_ID.getName());

                    appendingSelection = TextUtils.isEmpty(selection) ? "" : " and (" + selection + ")";
                    where = Table.NOTIFICATION.getName() + "." + NotificationDbSchema.Columns.DELETED.getName()
                            + "= 0 " + appendingSelection;
                    groupBy = Table.NOTIFICATION.getName() + "." + NotificationDbSchema.Columns.ID.getName();
                    cursor = this.db.query(
                            table, projection, where, selectionArgs, groupBy, null, NotificationDbSchema.SORT_ORDER);
                    break;

                // Non-deleted messages are first ordered in a subquery by
                // MessageDbSchema.SORT_ORDER_BY_DATE_ASC and aliased with the same Table.MESSAGE
                // text that groupBy and the joins use, so those outer references resolve to the
                // subquery. The outer query then groups by recipient profile, one row per
                // recipient joined to that profile and its tags; the caller's projection is
                // replaced, but selection and arguments apply to the outer query.
                case MESSAGE_WITH_TAG:

                    where = Table.MESSAGE + "." + MessageDbSchema.Columns.DELETED + "=0";
                    table = Table.MESSAGE.getName();
                    table = "(" + SQLiteQueryBuilder.buildQueryString(
                            false, table, null, where, null, null,
                            MessageDbSchema.SORT_ORDER_BY_DATE_ASC, null) + ")" + " as " + Table.MESSAGE;

                    table += getJoinWithProfileAndTag(Table.MESSAGE, MessageDbSchema.Columns.TO_PROFILE_ID.getName());
                    groupBy = Table.MESSAGE + "." + MessageDbSchema.Columns.TO_PROFILE_ID;

                    cursor = this.db.query(table, MessageDbSchema.ForGroupedMessageQuery.PROJECTION,
                            selection, selectionArgs, groupBy, null, MessageDbSchema.SORT_ORDER_BY_READ_AND_DATE_DESC);
                    break;

                // Feed items are left-joined to read marks, high fives, the author's profile and
                // tags. Grouping by feed id returns one row per item, so any counting of high
                // fives or read marks has to come from aggregates in the caller's projection.
                case NEWS_FEED_WITH_TAG:
                    table = Table.NEWS_FEED.getName()
                            + " LEFT JOIN " + Table.NEWS_FEED_ITEM_READ.getName()
                            + " ON (" + Table.NEWS_FEED.getName() + "." + NewsfeedDbSchema.Columns.ID.getName() + " = "
                            + Table.NEWS_FEED_ITEM_READ.getName() + "." + NewsFeedItemReadDbSchema.Columns.FEED_ID.getName() + ")"
                            + " LEFT JOIN " + Table.HIGH_FIVE.getName()
                            + " ON (" + Table.NEWS_FEED.getName() + "." + NewsfeedDbSchema.Columns.ID.getName() + " = "
                            + Table.HIGH_FIVE.getName() + "." + HighFiveDbSchema.Columns.FEED_ID.getName() + ")"
                            + getJoinWithProfileAndTag(Table.NEWS_FEED, NewsfeedDbSchema.Columns.PROFILE_ID.getName());

                    appendingSelection = TextUtils.isEmpty(selection) ? "" : " AND " + selection;
                    where = Table.NEWS_FEED.getName() + "." + NewsfeedDbSchema.Columns.DELETED.getName()
                            + "= 0 " + appendingSelection;
                    groupBy = Table.NEWS_FEED.getName() + "." + NewsfeedDbSchema.Columns.ID.getName();

                    cursor = this.db.query(table,
                            projection, where, selectionArgs, groupBy, null, sortOrder);
                    break;

                // Counts feed items not marked deleted that have no read record, returned as one
                // row in a single count(*) column. Example: five live items of which two have been
                // read gives 3. The caller's selection is parenthesised and ANDed in.
                case NEWS_FEED_NEW_COUNT:
                    table = Table.NEWS_FEED.getName();
                    String noReadFeedResult = "(SELECT COUNT(*) FROM " + Table.NEWS_FEED_ITEM_READ.getName()
                            + " WHERE " + Table.NEWS_FEED_ITEM_READ.getName() + "." + NewsFeedItemReadDbSchema.Columns.FEED_ID.getName() + " = "
                            + Table.NEWS_FEED.getName() + "." + NewsfeedDbSchema.Columns.ID.getName()
                            + " ORDER BY " + Table.NEWS_FEED_ITEM_READ.getName() + "." + NewsFeedItemReadDbSchema.Columns._ID.getName() + " DESC LIMIT 1)";
                    appendingSelection = TextUtils.isEmpty(selection) ? "" : " and (" + selection + ")";
                    where = Table.NEWS_FEED.getName() + "." + NewsfeedDbSchema.Columns.DELETED.getName() + "<> 1"
                            + " and " + noReadFeedResult + " = 0"
                            + appendingSelection;
                    String[] countCols = new String[]{"count(*)"};
                    cursor = db.query(table, countCols, where, selectionArgs, null, null, sortOrder);
                    break;

                // Messages are left-joined to the profile named by their profile id and grouped by
                // message id. The caller's selection is appended straight after the deleted test
                // with no connective, so it must be empty or begin with its own AND.
                case MESSAGES:
                    table = Table.MESSAGE.getName()
                            + " LEFT JOIN " + Table.PROFILE.getName()
                            + " ON (" + Table.MESSAGE.getName() + "." + MessageDbSchema.Columns.PROFILE_ID.getName()
                            + " = " + Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.PROFILE_ID.getName() + ")";
                    appendingSelection = TextUtils.isEmpty(selection) ? "" : selection;
                    where = Table.MESSAGE.getName() + "." + MessageDbSchema.Columns.DELETED.getName()
                            + "<> 1 "
                            + appendingSelection;
                    groupBy = Table.MESSAGE.getName() + "." + MessageDbSchema.Columns.ID.getName();
                    cursor = db.query(table, MessageDbSchema.Query.PROJECTION, where, selectionArgs, groupBy, null, sortOrder);
                    break;

                // Profiles are left-joined to phone numbers and tags and limited to non-deleted
                // profiles in the trainee, rep, assistant and manager roles, whose Profile.Role
                // values are written into the SQL as quoted literals. Grouping by profile id gives
                // one row per profile whatever the phone and tag counts, and the caller's sort is
                // replaced by ProfileDbSchema.SORT_ORDER_NOCASE.
                case SHORT_PROFILE_LIST_WITH_TAG:
                    table = Table.PROFILE + " LEFT JOIN " + Table.PHONE_NUMBER
                            + " ON " + Table.PHONE_NUMBER + "." + PhoneNumberDbSchema.Columns.OWNER_ID
                            + " = " + Table.PROFILE + "." + ProfileDbSchema.Columns.PROFILE_ID
                            + getJoinOnTag(Table.PROFILE, ProfileDbSchema.Columns.PROFILE_ID.getName());
                    appendingSelection = TextUtils.isEmpty(selection) ? "" : " AND " + selection;
                    where = Table.PROFILE + "." + ProfileDbSchema.Columns.DELETED + "=0 AND "
                            + Table.PROFILE + "." + ProfileDbSchema.Columns.ROLE + " IN('"
                            + Profile.Role.ROLE_TRAINEE + "', '"
                            + Profile.Role.ROLE_REP + "', '"
                            + Profile.Role.ROLE_ASSISTANT + "', '"
                            + Profile.Role.ROLE_MANAGER + "')"
                            + appendingSelection;
                    groupBy = Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.PROFILE_ID.getName();
                    cursor = this.db.query(
                            table, projection, where, selectionArgs, groupBy, null, ProfileDbSchema.SORT_ORDER_NOCASE);
                    break;

                // QPR rows are joined to their profile and kept when not deleted, guaranteed base
                // pay exceeds commission, finalized_at is set, and the profile is active with base
                // pay enabled. The clause ends in AND right before the caller's selection, so a
                // non-empty selection is required.
                case BASE_PAY:
                    table = Table.QPR.getName()
                            + " JOIN " + Table.PROFILE.getName()
                            + " ON ( " + Table.QPR + "." + QprDbSchema.Columns.PROFILE_ID.getName()
                            + "=" + Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.PROFILE_ID.getName() + ")";
                    appendingSelection = TextUtils.isEmpty(selection) ? "" : selection;
                    where = Table.QPR + "." + QprDbSchema.Columns.DELETED.getName() + "=0 AND "
                            + Table.QPR + "." + QprDbSchema.Columns.GUARANTED_BASE_PAY.getName() + ">"
                            + Table.QPR + "." + QprDbSchema.Columns.COMMISSION.getName() + " AND "
                            + Table.QPR + "." + QprDbSchema.Columns.FINALIZED_AT.getName() + " NOT NULL AND "
                            + Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.BASE_PAY_ENABLED.getName() + "=1 AND "
                            + Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.ACTIVE.getName() + "=1 AND "
                            + appendingSelection;
                    // The CASE ranks rows, and its WHEN branches are tried in order: call-office
                    // rows rank 1, paused rows 2, rows with no approver 0, and approved rows with
                    // neither flag 3. A row flagged call-office with no approver therefore ranks
                    // 1, not 0, because the first WHEN wins. Ties sort by base pay owed
                    // descending, then by first and last name joined with a space.
                    String basePayOrderBy = "CASE WHEN " + Table.QPR + "." + QprDbSchema.Columns.CALL_OFFICE.getName() + "=1 "
                            + " THEN 1 WHEN " + Table.QPR + "." + QprDbSchema.Columns.PAUSE.getName() + "=1"
                            + " THEN 2 WHEN (" + Table.QPR + "." + QprDbSchema.Columns.APPROVED_BY_PROFILE_ID.getName() + " IS NULL OR " + Table.QPR + "." + QprDbSchema.Columns.APPROVED_BY_PROFILE_ID.getName() + "=" + "'')"
                            + " THEN 0 WHEN (" + Table.QPR + "." + QprDbSchema.Columns.PAUSE.getName() + "=0 AND " + Table.QPR + "." + QprDbSchema.Columns.CALL_OFFICE.getName() + "=0 AND " + Table.QPR + "." + QprDbSchema.Columns.APPROVED_BY_PROFILE_ID.getName() + " NOT NULL "
                            + ") THEN 3 END ASC, " + Table.QPR + "." + QprDbSchema.Columns.BASE_PAY_OWED.getName() + " DESC, " + Table.PROFILE + "." + ProfileDbSchema.Columns.NAME.getName() + " || ' ' || " + Table.PROFILE + "." + ProfileDbSchema.Columns.LAST_NAME.getName() +
                            " ASC";

                    cursor = this.db.query(table, QprDbSchema.QueryBasePay.PROJECTION, where,
                            selectionArgs, null, null, basePayOrderBy);
                    break;

                // Applies BASE_PAY's deleted and pay-versus-commission tests without its finalized
                // and profile checks. Demo rows are joined on a condition that tests only demo
                // columns, SRNQ and MANAGER_NQ not equal to 1, so any link between a demo and a
                // QPR row has to come from the caller's selection. That selection is required, as
                // the clause ends in AND, and no sort is applied.
                case BASE_PAY_DEMO:
                    table = Table.QPR.getName()
                            + " JOIN " + Table.PROFILE.getName()
                            + " ON ( " + Table.QPR + "." + QprDbSchema.Columns.PROFILE_ID.getName()
                            + "=" + Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.PROFILE_ID.getName() + ")"
                            + " JOIN " + Table.DEMO.getName()
                            + " ON ( " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.SRNQ.getName() + "<>1"
                            + " AND " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.MANAGER_NQ.getName() + "<>1)";
                    appendingSelection = TextUtils.isEmpty(selection) ? "" : selection;
                    where = Table.QPR + "." + QprDbSchema.Columns.DELETED.getName() + "=0 AND "
                            + Table.QPR + "." + QprDbSchema.Columns.GUARANTED_BASE_PAY.getName() + ">"
                            + Table.QPR + "." + QprDbSchema.Columns.COMMISSION.getName() + " AND "
                            + appendingSelection;

                    cursor = this.db.query(table, QprDbSchema.QueryBasePay.PROJECTION, where,
                            selectionArgs, null, null, null);
                    break;

                // Notes are left-joined to their owner's profile so profile columns are available
                // to the projection; notes not flagged deleted are kept, and the caller's
                // selection follows with " and ".
                case NOTE_WITH_OWNER_NAME:
                    table = Table.NOTE.getName()
                            + " LEFT JOIN " + Table.PROFILE.getName()
                            + " ON (" + Table.NOTE.getName() + "." + NoteDbSchema.Columns.PROFILE_ID.getName()
                            + " = " + Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.PROFILE_ID.getName() + ")";
                    appendingSelection = TextUtils.isEmpty(selection) ? "" : " and " + selection;
                    where = Table.NOTE.getName() + "." + NoteDbSchema.Columns.DELETED.getName()
                            + "<> 1 "
                            + appendingSelection;
                    cursor = db.query(table, NoteDbSchema.QueryWithOwnerName.PROJECTION, where, selectionArgs, null, null, sortOrder);
                    break;

                // Rep activity reports are joined to profiles. Although the join is LEFT, the
                // WHERE tests profile columns, so reports without a matching active, non-deleted
                // profile in one of the four roles drop out. Grouping by profile id yields one row
                // per profile, with the caller's projection, arguments and sort applied.
                case PDI_LIST_REPORTS:
                    table = Table.REP_ACTIVITY_REPORT + getJoinOnProfile(Table.REP_ACTIVITY_REPORT, CollatedPdiActivityReportDbSchema.Columns.PROFILE_ID.getName());
                    appendingSelection = TextUtils.isEmpty(selection) ? "" : " AND " + selection;
                    groupBy = Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.PROFILE_ID.getName();
                    where = Table.PROFILE + "." + ProfileDbSchema.Columns.DELETED + "=0 AND "
                            + Table.PROFILE + "." + ProfileDbSchema.Columns.ACTIVE + "=1 AND "
                            + Table.PROFILE + "." + ProfileDbSchema.Columns.ROLE + " IN('"
                            + Profile.Role.ROLE_TRAINEE + "', '"
                            + Profile.Role.ROLE_REP + "', '"
                            + Profile.Role.ROLE_ASSISTANT + "', '"
                            + Profile.Role.ROLE_MANAGER + "')"
                            + appendingSelection;

                    cursor = this.db.query(table, projection, where, selectionArgs, groupBy, null, sortOrder);
                    break;

                // Demos are joined to their profile and tags, filtered to non-deleted demos plus
                // the caller's selection, and grouped by demo id so several tags do not repeat a
                // demo.
                case DEMOS_TODAY:
                    table = Table.DEMO + getJoinWithProfileAndTag(Table.DEMO, DemoDbSchema.Columns.PROFILE_ID.getName());

                    appendingSelection = TextUtils.isEmpty(selection) ? "" : " AND " + selection;

                    where = Table.DEMO + "." + DemoDbSchema.Columns.DELETED + "=0"
                            + appendingSelection;
                    groupBy = Table.DEMO + "." + DemoDbSchema.Columns.ID;

                    cursor = this.db.query(table, DemoDbSchema.QueryDemosToday.PROJECTION, where, selectionArgs, groupBy, null, sortOrder);
                    break;
            }
        }
        return cursor;
    }

    /**
     * Both joins key off the same column of the base table, so the tags matched are those of the
     * profile the profile join found.
     */
    private String getJoinWithProfileAndTag(Table onTable, String onColumn) {
        return getJoinOnProfile(onTable, onColumn) + getJoinOnTag(onTable, onColumn);
    }

    /**
     * The deleted test sits in the ON clause rather than in WHERE, so the LEFT JOIN still keeps
     * base rows with no live tag and fills their tag columns with NULL; in WHERE it would drop
     * those rows.
     */
    private String getJoinOnTag(Table onTable, String onColumn) {
        return " LEFT JOIN " + Table.TAG
                + " ON (" + onTable + "." + onColumn
                + " = " + Table.TAG + "." + TagDbSchema.Columns.PROFILE_ID
                + " AND " + Table.TAG + "." + TagDbSchema.Columns.DELETED + " = 0)";
    }

    /**
     * Rows whose column has no matching profile are kept with NULL profile columns.
     */
    private String getJoinOnProfile(Table onTable, String onColumn) {
        return " LEFT JOIN " + Table.PROFILE
                + " ON (" + onTable + "." + onColumn
                + " = " + Table.PROFILE + "." + ProfileDbSchema.Columns.PROFILE_ID + ")";
    }

    /**
     * getTable runs first, so a code it does not handle raises UnsupportedOperationException. Only
     * ENTITIES and ALL_LEAD_SOURCES insert, and only when the path's table is registered;
     * otherwise the result is null. The returned URI is BASE_CONTENT_URI/entity/<table>/<id>,
     * where id is the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri = null;
        final String table = getTable(uri);

        switch (sUriMatcher.match(uri)) {
            case ENTITIES:
            case ALL_LEAD_SOURCES:
                if (table != null) {
                    this.db = dbHelper.getWritableDatabase();
                    if (this.db.isOpen()) {
                        long id = this.db.insert(table, null, values);
                        resultUri = Uri.parse(BASE_CONTENT_URI + "/" + ENTITY_PART + "/" + table + "/" + id);
                    }
                }
                break;
        }
        return resultUri;
    }

    /**
     * All rows share one transaction, committed after the loop even when some inserts fail, and
     * count is the number of inserts that did not return -1. Example: three value sets, one
     * violating a constraint, commit two rows and return 2. Only ENTITIES inserts; another code
     * that getTable accepts commits an empty transaction and returns 0, and an unregistered table
     * returns 0 without opening one.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count = 0;
        String table = getTable(uri);
        this.db = dbHelper.getWritableDatabase();
        if (table != null && this.db.isOpen()) {
            this.db.beginTransaction();
            try {
                for (int i = 0; i < values.length; i++) {
                    switch (sUriMatcher.match(uri)) {
                        case ENTITIES:
                            if (table != null && this.db.insert(table, null, values[i]) != -1) {
                                count++;
                            }
                            break;
                    }
                }
                this.db.setTransactionSuccessful();
            } finally {
                this.db.endTransaction();
            }
        }
        return count;
    }

    /**
     * ENTITY updates the single row whose _id equals the last path segment, while ENTITIES and
     * ALL_LEAD_SOURCES apply the caller's selection. Each returns the affected row count;
     * UPDATE_REPORT builds its own statement and always returns 0, since execSQL reports no count.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        this.db = dbHelper.getWritableDatabase();
        if (this.db.isOpen()) {
            switch (sUriMatcher.match(uri)) {
                case ENTITY:
                    String table = getTable(uri);
                    if (table != null) {
                        count = this.db.update(getTable(uri), values, "_id=?", new String[]{uri.getLastPathSegment()});
                    }
                    break;

                case ENTITIES:
                case ALL_LEAD_SOURCES:
                    table = getTable(uri);
                    if (table != null) {
                        count = this.db.update(getTable(uri), values, selection, selectionArgs);
                    }
                    break;

                // Builds the SET list from the ContentValues, quoting each key as an identifier
                // with embedded quotes doubled so a key stays one column name, and binding each
                // value through a ?. Values whose string form is empty are left out. Example:
                // {status="done", note=""} gives SET "status" = ? with the single bind value
                // "done".
                case UPDATE_REPORT:
                    Set<Map.Entry<String, Object>> s = values.valueSet();
                    Iterator<Map.Entry<String, Object>> itr = s.iterator();
                    String setColumn = "";
                    List<Object> bindArgs = new ArrayList<>();
                    while (itr.hasNext()) {
                        Map.Entry me = itr.next();
                        String key = me.getKey().toString();
                        // A null value is kept and written as NULL.
                        String value = String.valueOf(me.getValue());
                        if (!TextUtils.isEmpty(value)) {
                            String column = "\"" + key.replace("\"", "\"\"") + "\" = ?";
                            if (TextUtils.isEmpty(setColumn)) {
                                setColumn = column;
                            } else {
                                setColumn += ", " + column;
                            }
                            bindArgs.add(me.getValue());
                        }
                    }
                    // Placeholders in SET come before those in WHERE, which is why the bind list
                    // holds the values first and selectionArgs after. The selection may use %s
                    // placeholders, which toBoundSelection turns into ?.
                    String sql = "UPDATE " + Table.COLLATED_ACTIVITY_REPORT.getName()
                            + " SET " + setColumn
                            + " WHERE " + toBoundSelection(selection);
                    if (selectionArgs != null) {
                        Collections.addAll(bindArgs, (Object[]) selectionArgs);
                    }
                    this.db.execSQL(sql, bindArgs.toArray());
                    break;
            }
        }

        return count;
    }

    /**
     * getTable runs first and throws for codes it does not handle. ENTITY deletes the rows whose
     * id column equals the last path segment (update's ENTITY case matches _id instead); ENTITIES
     * and ALL_LEAD_SOURCES use the caller's selection, and a null selection removes every row of
     * the table, as SQLiteDatabase.delete does with a null where clause. Returns the rows deleted,
     * or 0 otherwise.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        String table = getTable(uri);
        this.db = dbHelper.getWritableDatabase();
        if (this.db.isOpen()) {
            switch (sUriMatcher.match(uri)) {
                case ENTITY:
                    if (table != null) {
                        count = this.db.delete(table, "id=?", new String[]{uri.getLastPathSegment()});
                    }
                    break;
                case ENTITIES:
                case ALL_LEAD_SOURCES:
                    if (table != null) {
                        count = this.db.delete(table, selection, selectionArgs);
                    }
                    break;
            }
        }
        return count;
    }

    /**
     * For ENTITY the table is the second-to-last segment of entity/<table>/<id>; for ENTITIES and
     * ALL_LEAD_SOURCES it is the last segment. A name missing from dbTables gives null,
     * UPDATE_REPORT gives null, and any other code, NO_MATCH included, throws
     * UnsupportedOperationException, which reaches the callers that invoke this before their own
     * switch: getType, insert, bulkInsert and delete.
     */
    private String getTable(Uri uri) {
        String table = null;

        switch (sUriMatcher.match(uri)) {
            case ENTITY:
                final List<String> segments = uri.getPathSegments();
                String tableName = segments.get(segments.size() - 2);
                if (dbTables.containsKey(tableName)) {
                    table = tableName;
                }
                break;
            case ENTITIES:
            case ALL_LEAD_SOURCES:
                tableName = uri.getLastPathSegment();
                if (dbTables.containsKey(tableName)) {
                    table = tableName;
                }
                break;
            case UPDATE_REPORT:
                break;
            default:
                throw new UnsupportedOperationException("Unknown query uri: " + uri);
        }

        return table;
    }

    /**
     * Converts printf-style placeholders into SQLite ones, replacing the quoted forms first so
     * their quotes go with them. Example: "name = '%s' AND code = %s" becomes "name = ? AND code =
     * ?", and "%%" collapses to a single "%". A null selection stays null.
     */
    private static String toBoundSelection(String selection) {
        if (selection == null) {
            return null;
        }
        return selection.replace("'%s'", "?").replace("\"%s\"", "?").replace("%s", "?").replace("%%", "%");
    }

    /**
     * The builder's tables come from getTable, so an unregistered name leaves them null.
     */
    private SQLiteQueryBuilder buildExpandedSelection(Uri uri) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(getTable(uri));
        return builder;
    }

    /**
     * The base implementation runs each operation through this provider's insert, update and
     * delete, and the batch runs inside a transaction begun on the helper's writable database,
     * marked successful only when every operation completes. Any exception,
     * OperationApplicationException included, is logged and not rethrown: the transaction ends
     * without being marked successful, so it is rolled back, and the caller receives an empty
     * result array.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentProviderResult[] contentProviderResults = new ContentProviderResult[0];
        db.beginTransaction();
        try {
            contentProviderResults = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            L.e(TAG, e.toString());
        } finally {
            // endTransaction runs only while a transaction is still open on this database.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        return contentProviderResults;
    }
}
