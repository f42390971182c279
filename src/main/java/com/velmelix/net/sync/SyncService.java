/*
 * Keeps the local database in step with the server. Each intent first checks the stored token with
 * a profile request, and only a 200 answer lets processResponse resume the saved intent through
 * continueHandleIntent. A first sync seeds tables from bundled JSON and then pulls, a regular sync
 * pushes queued changes and then pulls, and a store action writes supplied rows to the sync table.
 * Pulls are paged: paging state from each response goes into preferences, and syncPull repeats
 * until the last page, whose operations are applied in batches of at most 1000.
 */
package com.velmelix.net.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velmelix.aeva.R;
import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.DatabaseHelper;
import com.velmelix.db.SchemeInterpretator;
import com.velmelix.db.SyncDatabaseHelper;
import com.velmelix.db.Table;
import com.velmelix.db.entity.BaseEntity;
import com.velmelix.db.entity.BatchRequest;
import com.velmelix.db.entity.ChangesFromTimestampResponse;
import com.velmelix.db.entity.CurrentWeek;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.db.entity.MessageTemplate;
import com.velmelix.db.entity.Product;
import com.velmelix.db.entity.ProductPricing;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.ResponseError;
import com.velmelix.db.entity.SalesLevelCommissions;
import com.velmelix.db.entity.SyncObject;
import com.velmelix.db.entity.Week;
import com.velmelix.net.AutoLogoutHelper;
import com.velmelix.net.BaseNetworkService;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.GsonWrapper;
import com.velmelix.net.WSUrl;
import com.velmelix.utils.L;
import com.velmelix.utils.PreferencesManager;
import com.velmelix.utils.UIUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;

/**
 * Handles requests one intent at a time and passes work on through request tags that
 * processResponse dispatches on.
 */
public class SyncService extends BaseNetworkService {

    public static final String TAG = "SyncService";
    /**
     * Preference keys for the paging state of the current pull; storeReceivedPullParams writes
     * them from each response, and isCurrentSyncIsDone and the URL builders read them back.
     */
    public static final String CURRENT_PAGE = "current_page";
    public static final String END_SYNC_TIMESTAMP = "end_sync_timestamp";
    /**
     * Written by initFromJson from a bundled asset; it is the starting point of the first pull,
     * used while no end timestamp is stored.
     */
    public static final String FIRST_SYNC_TIMESTAMP = "first_sync_timestamp";
    public static final String PAGE_COUNT = "page_count";
    public static final String START_SYNC_TIMESTAMP = "start_sync_timestamp";
    /**
     * Status codes that make processResponse log the user out; only for 488 is the server's error
     * text parsed.
     */
    private static final int USER_INACTIVE_ERROR_CODE = 488;
    private static final int ACCESS_DENIED_ERROR_CODE = 403;
    /**
     * Upper bound on operations per applyBatch call in updateDb; larger batches are split, e.g.
     * 2500 operations go as 1000, 1000 and 500.
     */
    private static final int MAX_BATCH_PARTITION_SIZE = 1000;
    protected SyncDatabaseHelper syncDbHelper;
    protected Gson gson;
    private DatabaseHelper dbHelper;

    /**
     * Set by syncPush and serialized by getRequestJson as the PUT body, so syncPush assigns it
     * before calling executeRequest.
     */
    private BatchRequest batchEntity;

    /**
     * Intent kept across the token check: onHandleIntent stores it before sending the profile
     * request, and continueHandleIntent reads it once that request answers 200.
     */
    private Intent handleIntent = null;

    public SyncService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Gson and both database helpers are set up here, before any intent is handled; every
        // later method uses these fields.
        gson = GsonWrapper.getGson();
        syncDbHelper = SyncDatabaseHelper.getInstance(getApplicationContext());
        dbHelper = DatabaseHelper.getInstance(getApplicationContext());
    }


    /**
     * Ten minutes in milliseconds (10 × 60 × 1000 = 600000), the delay between scheduled syncs.
     */
    public static final long UPDATE_PERIOD = 10 * 60 * 1000L;

    private long getNextUpdateTime() {
        return System.currentTimeMillis() + UPDATE_PERIOD;
    }

    private void scheduleNextUpdate() {

        // The next run is booked only while an activity is visible; otherwise a preference flag
        // records that a schedule was skipped.
        if (VectorApplication.isActivityVisible()) {

            // The intent carries no action, so the restarted service takes the push-then-pull path
            // in continueHandleIntent.
            Intent intent = new Intent(this, this.getClass());
            // Create an alarm manager to start update again after UPDATE_PERIOD
            PendingIntent pendingIntent = PendingIntent.getService(this, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
            // AlarmManager.set replaces a pending alarm rather than adding a second one.
            long nextUpdateTime = getNextUpdateTime();
            AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
            // RTC counts wall-clock time and does not wake the device; the alarm fires at or after
            // the target once the device is awake.
            alarmManager.set(AlarmManager.RTC, nextUpdateTime, pendingIntent);
        } else {
            PreferencesManager.getInstance().setBoolean("KEY_LOST_SCHEDULE", true);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String token = PreferencesManager.getInstance().getString("token", null);
        String role = PreferencesManager.getInstance().getString("role", null);

        String action = intent.getAction();
        // Proceeds when online, when there is no token, for the admin role, or for a store action;
        // an offline regular user only gets the next run booked. With an empty token the condition
        // holds but nothing further runs.
        if ((UIUtils.isOnline(this) ||
                             TextUtils.isEmpty(token) ||
                             (role != null && role.equals("ROLE_ADMIN")))
            || "store_enteties_action".equals(action)
           ) {

            if (!TextUtils.isEmpty(token)) {
                // The real work is deferred: the intent is saved and the profile request tests the
                // token, and processResponse calls continueHandleIntent only when that request
                // returns 200.
                handleIntent = intent;
                BaseOperation operation = new BaseOperation();
                operation.setUrl(WSUrl.PROFILE);
                operation.setTag("test_if_valid_token");
                operation.setMethod(BaseOperation.Method.GET);
                executeRequest(operation);
            }
        } else {
            scheduleNextUpdate();
        }

    }


    private void continueHandleIntent() {
        String token = PreferencesManager.getInstance().getString("token", null);
        String role = PreferencesManager.getInstance().getString("role", null);

        // Token and role are reread from preferences rather than passed along from onHandleIntent.
        Intent intent = handleIntent;
        if (!TextUtils.isEmpty(token)) {
            String action = intent.getAction();
            // The admin role does no syncing at all; it only clears the first-sync flag so
            // isFirstSyncInProgress reports false.
            if (role != null && role.equals("ROLE_ADMIN")) {
                setFirstSyncInProgress(false);
            } else {
                if ("store_enteties_action".equals(action)) {
                    // A store action writes the supplied rows into the sync table without any
                    // request and without booking another run.
                    if (intent.hasExtra("batch_array")) {
                        ArrayList<ContentValues> batch = intent.getExtras()
                                .getParcelableArrayList("batch_array");
                        syncDbHelper.bulkInsertSyncContentValues(batch);
                    }
                } else {
                    if ("first_sync_action".equals(action)) {
                        long startTime = System.currentTimeMillis();
                        PreferencesManager prefs = PreferencesManager.getInstance();
                        // Clearing the paging keys makes isCurrentSyncIsDone see page 0 of 0 (0 +
                        // 1 >= 0), so the first pull URL is built from timestamps; removing the
                        // flag key makes it read as the default true.
                        prefs.remove(PAGE_COUNT);
                        prefs.remove(CURRENT_PAGE);
                        prefs.remove(START_SYNC_TIMESTAMP);
                        prefs.remove(END_SYNC_TIMESTAMP);
                        prefs.remove("first_sync_action");

                        PowerManager powerManager = (PowerManager)getSystemService(
                                Context.POWER_SERVICE);
                        // A partial wake lock keeps the CPU running while the assets are seeded
                        // and the first pull is requested; it is released once syncPull returns.
                        PowerManager.WakeLock wakeLock = powerManager
                                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                        wakeLock.acquire();

                        // The flag is set before seeding so notifyAboutResult marks results as
                        // first-sync ones; initFromJson must run before syncPull because it stores
                        // the timestamp the first pull URL starts from.
                        setFirstSyncInProgress(true);
                        initFromJson();
                        syncPull();
                        wakeLock.release();

                        long timeSpent = System.currentTimeMillis() - startTime;

                        L.d(TAG, "First sync took " + (timeSpent / 1000f) + " seconds.");
                    } else {
                        // Queued local changes are sent before pulling.
                        syncPush();
                        syncPull();
                    }
                    // First and regular syncs both book the next run; store actions and the admin
                    // role do not.
                    scheduleNextUpdate();
                }
            }
        }
    }

    /**
     * Maps a bundled-asset key, compared case-insensitively, to a new empty entity of the matching
     * type; any other key gives null.
     */
    protected BaseEntity getModel(String pModelName) {
        BaseEntity model = null;
        if (pModelName.equalsIgnoreCase("weeks")) {
            model = new Week();
        } else if (pModelName.equalsIgnoreCase("currentWeeks")) {
            model = new CurrentWeek();
        } else if (pModelName.equalsIgnoreCase("salesLevelCommissions")) {
            model = new SalesLevelCommissions();
        } else if (pModelName.equalsIgnoreCase("messageTemplates")) {
            model = new MessageTemplate();
        } else if (pModelName.equalsIgnoreCase("products")) {
            model = new Product();
        } else if (pModelName.equalsIgnoreCase("productPricings")) {
            model = new ProductPricing();
        }
        return model;
    }

    /**
     * Takes the same keys as getModel but gives the destination table name, which initFromJson
     * inserts into; an unknown key gives null.
     */
    private String getModelTable(String pModelName) {
        String tableName = null;
        if (pModelName.equalsIgnoreCase("weeks")) {
            tableName = Table.WEEK.getName();
        } else if (pModelName.equalsIgnoreCase("currentWeeks")) {
            tableName = Table.CURRENT_WEEK.getName();
        } else if (pModelName.equalsIgnoreCase("salesLevelCommissions")) {
            tableName = Table.SALES_LEVEL_COMMISSIONS.getName();
        } else if (pModelName.equalsIgnoreCase("messageTemplates")) {
            tableName = Table.MESSAGE_TEMPLATE.getName();
        } else if (pModelName.equalsIgnoreCase("products")) {
            tableName = Table.PRODUCT.getName();
        } else if (pModelName.equalsIgnoreCase("productPricings")) {
            tableName = Table.PRODUCT_PRICING.getName();
        }
        return tableName;
    }

    /**
     * Entry point for the first sync: starts this service with the action that
     * continueHandleIntent treats as a full reload.
     */
    public static void startFirstSync(Context context) {
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction("first_sync_action");
        context.startService(intent);
    }

    /**
     * Defaults to true when the key is absent, so before any first sync has run, or right after
     * continueHandleIntent removes the key, a first sync counts as in progress.
     */
    public static boolean isFirstSyncInProgress() {
        return PreferencesManager.getInstance().getBoolean("first_sync_action", true);
    }

    private void setFirstSyncInProgress(boolean state) {
        PreferencesManager.getInstance().setBoolean("first_sync_action", state);
    }

    /**
     * Page numbers are zero-based: with 3 pages, page 0 gives 1 >= 3, not done, and page 2 gives 3
     * >= 3, done. With nothing stored, both default to 0 and 1 >= 0 reports done.
     */
    private boolean isCurrentSyncIsDone() {
        PreferencesManager prefs = PreferencesManager.getInstance();
        int pageCount = prefs.getInt(PAGE_COUNT, 0);
        int currentPage = prefs.getInt(CURRENT_PAGE, 0);
        return currentPage + 1 >= pageCount;
    }

    /**
     * Issues one GET for the next page or for the next changes; processResponse calls this again
     * until the last page has arrived.
     */
    private void syncPull() {
        BaseOperation operation = new BaseOperation();
        String url = getPullFixedUrl(WSUrl.SYNC_FIXED_ENTITY_GET);
        operation.setUrl(url);
        operation.setTag("get_sync_operation");
        operation.setMethod(BaseOperation.Method.GET);
        executeRequest(operation);
    }

    /**
     * While pages remain, asks for the page after the stored one, e.g. stored page 1 of 4 gives
     * page 2. Once done, asks for changes since the stored end timestamp prefixed with a slash,
     * or, when none is stored, switches to the from-date URL with the first-sync timestamp.
     */
    private String getPullFixedUrl(String url) {
        String fixedUrl;
        PreferencesManager prefs = preferencesManager;
        if (!isCurrentSyncIsDone()) {
            int currentPage = prefs.getInt(CURRENT_PAGE, -1);
            fixedUrl = String.format(WSUrl.SYNC_GET_PAGE, currentPage + 1);
        } else {
            String lastEndTimestamp = prefs.getString(END_SYNC_TIMESTAMP, "");

            if (TextUtils.isEmpty(lastEndTimestamp)) {
                url = WSUrl.SYNC_FIXED_ENTITY_GET_FROM_DATE;
                lastEndTimestamp = "/" + prefs.getString(FIRST_SYNC_TIMESTAMP, "");
            } else {
                lastEndTimestamp = "/" + lastEndTimestamp;
            }

            fixedUrl = String.format(url, lastEndTimestamp);
        }
        return fixedUrl;
    }

    /**
     * Builds a SYNC_GET URL: mid-pull the path is /start/end/nextPage, e.g. stored page 0 gives
     * /start/end/1; once done it is /end, or empty when no end timestamp is stored.
     */
    private String getOldPullUrl() {
        PreferencesManager prefs = preferencesManager;
        StringBuilder params = new StringBuilder();
        final String lastEndTimestamp = prefs.getString(END_SYNC_TIMESTAMP, "");

        if (!isCurrentSyncIsDone()) {
            int currentPage = prefs.getInt(CURRENT_PAGE, 0);
            String startTimestamp = prefs.getString(START_SYNC_TIMESTAMP, "");

            params.append("/").append(startTimestamp).append("/").append(lastEndTimestamp)
                    .append("/").append(String.valueOf(currentPage + 1));
        } else {
            if (!TextUtils.isEmpty(lastEndTimestamp)) {
                params.append("/");
            }
            params.append(lastEndTimestamp);
        }

        return String.format(WSUrl.SYNC_GET, params.toString());
    }

    /**
     * Saves the paging state from a pull response; isCurrentSyncIsDone and getPullFixedUrl read
     * it, so processResponse calls this before deciding whether to pull again.
     */
    private void storeReceivedPullParams(ChangesFromTimestampResponse response) {
        PreferencesManager prefs = preferencesManager;
        prefs.setString(END_SYNC_TIMESTAMP, response.getEndTimestamp());
        prefs.setInt(CURRENT_PAGE, response.getCurrentPage());
        prefs.setInt(PAGE_COUNT, response.getPageCount());
        prefs.setString(START_SYNC_TIMESTAMP, response.getStartTimestamp());
    }

    private void syncPush() {
        // Reads the queued local changes from the sync database; an empty batch sends nothing. A
        // 200 answer to the PUT makes processResponse clear the sync table.
        batchEntity = syncDbHelper.getCurrentRequestEntity();
        if (!batchEntity.isEmpty()) {
            BaseOperation operation = new BaseOperation();
            operation.setUrl(WSUrl.BATCH_PROCESSING);
            operation.setTag("send_sync_operation");
            operation.setMethod(BaseOperation.Method.PUT);
            operation.getEntities().add(batchEntity);
            executeRequest(operation);
        }
    }

    @Override
    protected String getRequestJson(BaseOperation operation) {
        // Ignores the operation passed in and serializes batchEntity, the request last prepared by
        // syncPush.
        return gson.toJson(batchEntity);
    }

    @Override
    protected BaseOperation readResponseToOperation(HttpResponse response,
            BaseOperation operation) throws IOException {

        // For the token check only the status code is taken, and only when response, entity and
        // status line are all present; otherwise the operation's code is left unchanged.
        if ("test_if_valid_token".equals(operation.getTag())) {
            if (response != null && response.getEntity() != null &&
									response.getStatusLine() != null) {
                operation.setResponseStatusCode(
                        response.getStatusLine().getStatusCode());
            }
        } else if ("get_sync_operation".equals(operation.getTag()) &&
                   response.getStatusLine().getStatusCode() == 200) {
            // A 200 pull is parsed here as a stream into one ChangesFromTimestampResponse instead
            // of going through the base reader; a pull with any other status falls through to the
            // base class.
            if (response != null && response.getEntity() != null) {
                if (response.getStatusLine() != null) {
                    operation.setResponseStatusCode(
                            response.getStatusLine().getStatusCode());
                }
                // getUngzippedContent unwraps the body when the response is gzip-encoded and
                // returns it unchanged otherwise.
                InputStream responseContent = AndroidHttpClient
                        .getUngzippedContent(response.getEntity());
                ChangesFromTimestampResponse data = SyncResponseStreamReader
                        .readFromJsonStream(responseContent, gson);
                L.d(TAG, "SyncEntities: " + data.toString());
                List<ChangesFromTimestampResponse> list = new ArrayList<>(1);
                list.add(data);
                operation.getEntities().addAll(list);
            }
            // Returns at once, so the base reader never handles a 200 pull response.
            return operation;
        } else {
            operation = super.readResponseToOperation(response, operation);
        }
        return operation;
    }

    @Override
    protected void processResponse(BaseOperation operation) {
        // Collects the content-provider operations for every object in a pull response so that
        // they are applied together.
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        if (operation.getResponseStatusCode() == 200) {
            if (operation.getTag().equals("test_if_valid_token")) {
                continueHandleIntent();
            } else if (operation.getTag().equals("send_sync_operation")) {
                // Sync send successful, clear sync table
                syncDbHelper.clearSyncTable();
            } else if (operation.getTag().equals("get_sync_operation")) {
                // An empty entity list means nothing was parsed and is reported as a pull error.
                if (operation.getEntities().size() > 0) {
                    ChangesFromTimestampResponse response =
                            (ChangesFromTimestampResponse)operation.getEntities().get(0);
                    ArrayList<String> typesToNotify = new ArrayList<>();
                    ArrayList<SyncObject<?>> objects = response.getObjects();
                    Iterator<SyncObject<?>> iterator = objects.iterator();
                    SyncObject<?> obj;
                    // Each non-null object's type is recorded, duplicates included, and its
                    // entities turned into operations; removing it afterwards drops the response
                    // list's reference to it.
                    while (iterator.hasNext()) {
                        obj = iterator.next();
                        if (obj != null) {
                            typesToNotify.add(obj.getType());
                            processSyncObject(batch, obj);
                            // drop processed objects while iterating
                            iterator.remove();
                        }
                    }
                    // Order matters: rows are written, listeners told which types changed, paging
                    // state saved, and only then is the page checked, so
                    // tryNotifyAboutPullComplete and syncPull see this response's page count.
                    updateDb(batch);
                    notifyAboutResult(typesToNotify);
                    storeReceivedPullParams(response);
                    // On the last page the first-sync flag is cleared; otherwise the next page is
                    // requested, e.g. with page 1 of 3 stored, syncPull asks for page 2.
                    if (tryNotifyAboutPullComplete()) {
                        if (isFirstSyncInProgress()) {
                            setFirstSyncInProgress(false);
                        }
                    } else {
                        // not all data from server comes in response
                        // get more data
                        syncPull();
                    }
                } else {
                    notifyAboutPullError();
                }
            }
        } else {
            int code = operation.getResponseStatusCode();
            // 488 and 403 force a logout. Only 488 passes the server's error text to the helper;
            // 403 passes an empty message and also calls doLogout.
            if (code == USER_INACTIVE_ERROR_CODE ||
                code == ACCESS_DENIED_ERROR_CODE) {

                String errorMessage = "";
                if (code != ACCESS_DENIED_ERROR_CODE) {
                    errorMessage = getErrorMessage(operation);
                }

                // log out
                AutoLogoutHelper logoutHelper = new AutoLogoutHelper();
                logoutHelper.doAutoLogout(getApplicationContext(), errorMessage);
                if (code == ACCESS_DENIED_ERROR_CODE) {
                    UIUtils.doLogout(getApplicationContext(), false);
                }
            }

            // After any logout handling the failure is reported by tag; a failed token check also
            // books the next run, since continueHandleIntent, which would otherwise do so, is
            // never reached.
            if (operation.getTag().equals("test_if_valid_token")) {
                notifyAboutVerifyTokenError(operation);
                scheduleNextUpdate();
            } else if (operation.getTag().equals("send_sync_operation")) {
                notifyAboutPushError(operation);
            } else if (operation.getTag().equals("get_sync_operation")) {
                notifyAboutPullError();
            }
        }
    }

    /**
     * Reads the error field of a JSON error body; malformed JSON, or a body that parses to null,
     * gives null.
     */
    private String getErrorMessage(BaseOperation operation) {
        String result = null;
        try {
            ResponseError errorJson = gson
                    .fromJson(operation.getResponseString(), ResponseError.class);

            result = errorJson != null ? errorJson.getError() : null;
        } catch (JsonSyntaxException e) {
            // ignore
        }
        return result;
    }

    /**
     * Only when the stored page is the last: sends an untagged GET to the sync-complete URL,
     * reports pull success and returns true; otherwise returns false so the caller pulls again.
     */
    private boolean tryNotifyAboutPullComplete() {
        boolean result = false;
        if (isCurrentSyncIsDone()) {
            // Notify server regarding full update
            BaseOperation operation = new BaseOperation();
            operation.setUrl(WSUrl.SYNC_COMPLETE);
            operation.setMethod(BaseOperation.Method.GET);
            executeRequest(operation);

            notifyAboutPullOK();
            result = true;
        }
        return result;
    }

    /**
     * Hands the changed entity types to SyncResultReceiveService; for the last page of a first
     * sync the flag is still set here, because processResponse clears it only afterwards.
     */
    private void notifyAboutResult(ArrayList<String> typeToNotify) {
        Intent intent = new Intent(this, SyncResultReceiveService.class);
        intent.setAction("sync_result_received");
        intent.putExtra("key_entity_types_to_notify", typeToNotify);
        if (isFirstSyncInProgress()) {
            intent.putExtra("key_is_first_sync_running", true);
        }
        startService(intent);
    }

    /**
     * Builds an operation with status 200 and the pull tag, so notifyOperationFinished reports
     * success in the same form as a real response.
     */
    private void notifyAboutPullOK() {
        BaseOperation operation = new BaseOperation();
        operation.setResponseStatusCode(200);
        operation.setTag("get_sync_operation");
        notifyOperationFinished(operation);
    }

    /**
     * Same shape as notifyAboutPullOK but with 400, used both for an empty pull and for a failed
     * one.
     */
    private void notifyAboutPullError() {
        BaseOperation operation = new BaseOperation();
        operation.setResponseStatusCode(400);
        operation.setTag("get_sync_operation");
        notifyOperationFinished(operation);
    }

    /**
     * Reports a failed push as a new operation with 400 and the push tag, carrying the message
     * from extractErrorMessage.
     */
    private void notifyAboutPushError(BaseOperation operation) {
        String defaultMessage = getString(R.string.sync_push_error);
        defaultMessage = extractErrorMessage(operation, defaultMessage);
        BaseOperation newOperation = new BaseOperation();
        newOperation.setResponseStatusCode(400);
        newOperation.setTag("send_sync_operation");
        newOperation.setResponseError(defaultMessage);
        notifyOperationFinished(newOperation);
    }

    /**
     * Reports a failed token check the same way, under the token-check tag.
     */
    private void notifyAboutVerifyTokenError(BaseOperation operation) {
        String defaultMessage = getString(R.string.sync_verify_token_error);
        defaultMessage = extractErrorMessage(operation, defaultMessage);
        BaseOperation newOperation = new BaseOperation();
        newOperation.setResponseStatusCode(400);
        newOperation.setTag("test_if_valid_token");
        newOperation.setResponseError(defaultMessage);
        notifyOperationFinished(newOperation);
    }

    // Parses the error response; the returned message is always the default one
    private String extractErrorMessage(BaseOperation operation, String defaultMessage) {
        // A null or empty body skips parsing, and a JSON syntax error is swallowed.
        if (operation.getResponseString() != null &&
            !operation.getResponseString().equals("")) {
            try {
                ResponseError errorJson = gson
                        .fromJson(operation.getResponseString(), ResponseError.class);
                errorJson.getError();
            } catch (JsonSyntaxException e) {
                // ignore
            }
        }
        return defaultMessage;
    }

    private void processSyncObject(ArrayList<ContentProviderOperation> batch,
            SyncObject<?> object) {
        // Finds the local table for the object's type; an unknown type yields no operations. The
        // table schema gives the content Uri that all of the object's operations target.
        Table objectTable = Table.getTableByEntity(object.getType());

        if (objectTable != null) {
            SchemeInterpretator interpretator = new SchemeInterpretator(objectTable.getSchema());
            Uri uri = interpretator.getUri();

            ArrayList<BaseEntity> entities = (ArrayList<BaseEntity>)object.getEntities();
            BaseEntity currentEntity;
            for (int idx = 0; idx < entities.size(); idx++) {
                currentEntity = entities.get(idx);
                // Deleted entities become deletes, except Lead and LeadSource, which go through an
                // insert with their full content values like non-deleted entities.
                if (currentEntity.isDeleted() &&
                    !(currentEntity instanceof Lead) &&
                    !(currentEntity instanceof LeadSource)) {
                    batch.add(getDeleteOperation(uri, currentEntity));
                } else {
                    batch.add(getInsertOperation(uri, currentEntity));
                }
            }
            L.d(TAG, "Prepared for store: " + object.getEntities().size() + " of " +
                          object.getType());
        }
    }

    private ContentProviderOperation getInsertOperation(Uri baseUri, BaseEntity entity) {
        // An insert that carries every column from the entity's content values.
        return ContentProviderOperation.newInsert(baseUri).withValues(entity.toContentValues())
                .build();
    }

    private ContentProviderOperation getDeleteOperation(Uri baseUri, BaseEntity entity) {
        // Targets a single row by appending the entity id as the last path segment, e.g. id 42 is
        // added to the table Uri as /42.
        Uri requestUri = Uri.withAppendedPath(baseUri, entity.getId());
        return ContentProviderOperation.newDelete(requestUri).build();
    }

    protected void updateDb(ArrayList<ContentProviderOperation> batch) {
        // Lists.partition yields consecutive views of at most 1000 operations, each copied into an
        // ArrayList because applyBatch takes one. Each partition is its own applyBatch call, so an
        // exception stops the loop after earlier partitions were applied, and is only logged.
        if (batch.size() > 0) {
            try {
                if (batch.size() > MAX_BATCH_PARTITION_SIZE) {
                    List<List<ContentProviderOperation>> partitions = Lists
                            .partition(batch, MAX_BATCH_PARTITION_SIZE);
                    for (List<ContentProviderOperation> p : partitions) {
                        ArrayList<ContentProviderOperation> b = new ArrayList<>(p);
                        getContentResolver().applyBatch("com.velmelix.aeva", b);
                        b.clear();
                    }
                } else {
                    getContentResolver().applyBatch("com.velmelix.aeva", batch);
                }
            } catch (RemoteException e) {
                L.e(TAG, e.toString());
            } catch (OperationApplicationException e) {
                L.e(TAG, e.toString());
            }
        }
        // The caller's list is emptied in every case, including after an exception.
        batch.clear();
        L.d(TAG, "saveData done");
    }

    @Override
    protected void saveData(BaseOperation operation) {

    }

    /**
     * Seeds reference tables from bundled assets for a first sync, filtered to the profile's
     * company number.
     */
    private void initFromJson() {
        String timestamp = "";
        Profile profile = VectorApplication.getInstance().getProfile();
        String country = profile.getCompanyNumber();
        InputStream is;
        try {
            is = getAssets().open("json/timestamp.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String newTimestamp = new String(buffer, "UTF-8");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZ");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = sdf.parse(newTimestamp);
                timestamp = date.getTime() + "";
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // getPullFixedUrl uses this value for the first pull after seeding, while no end timestamp
        // is stored.
        PreferencesManager.getInstance().setString(FIRST_SYNC_TIMESTAMP, timestamp);

        // products must be loaded before productPricings
        String[] items = new String[] {
                "weeks",
                "currentWeeks",
                "salesLevelCommissions",
                "messageTemplates",
                "products",
                "productPricings"};

        String json;
        String key;
        String tableName;

        // Every insert below shares one transaction, committed at the end, so the seeded tables
        // are written together.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        List<String> productIds = new ArrayList<>();

        for (String str : items) {
            json = null;
            key = str;

            String fileName = "json/" + key + ".json";
            // Records, for each key, when its asset was loaded, under "preload" followed by the
            // key.
            PreferencesManager.getInstance()
                    .setString("preload" + key, System.currentTimeMillis() + "");

            try {
                is = getAssets().open(fileName);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            tableName = getModelTable(key);

            // A missing or unreadable asset leaves json null, so that key is skipped and the
            // remaining keys still load.
            if (json != null) {
                if (key.equalsIgnoreCase("weeks")) {
                    Week[] weeks = gson.fromJson(json, Week[].class);
                    for (Week week : weeks) {
                        // Weeks and products are kept only when their company number matches the
                        // profile's, ignoring case; sales level commissions compare their country
                        // with that same value.
                        if (week.getCompanyNumber().equalsIgnoreCase(country)) {
                            db.insert(tableName, null, week.toContentValues());
                        }
                    }
                } else if (key.equalsIgnoreCase("currentWeeks")) {
                    CurrentWeek[] currentWeeks = gson.fromJson(json, CurrentWeek[].class);
                    for (CurrentWeek currentWeek : currentWeeks) {
                        db.insert(tableName, null, currentWeek.toContentValues());
                    }
                } else if (key.equalsIgnoreCase("salesLevelCommissions")) {
                    SalesLevelCommissions[] salesLevelCommissions = gson
                            .fromJson(json, SalesLevelCommissions[].class);
                    for (SalesLevelCommissions salesLevelCommission : salesLevelCommissions) {
                        if (salesLevelCommission.getCountry().equalsIgnoreCase(country)) {
                            db.insert(tableName, null, salesLevelCommission.toContentValues());
                        }
                    }
                } else if (key.equalsIgnoreCase("messageTemplates")) {
                    MessageTemplate[] messageTemplates = gson
                            .fromJson(json, MessageTemplate[].class);
                    for (MessageTemplate messageTemplate : messageTemplates) {
                        db.insert(tableName, null, messageTemplate.toContentValues());
                    }
                } else if (key.equalsIgnoreCase("products")) {
                    Product[] products = gson.fromJson(json, Product[].class);
                    for (Product product : products) {
                        if (product.getCompanyNumber().equalsIgnoreCase(country)) {
                            db.insert(tableName, null, product.toContentValues());
                            // productPricings later keeps only pricings whose product id is in
                            // this list.
                            productIds.add(product.getId());
                        }
                    }
                } else if (key.equalsIgnoreCase("productPricings")) {
                    ProductPricing[] productPricings = gson
                            .fromJson(json, ProductPricing[].class);
                    for (ProductPricing productPricing : productPricings) {
                        if (productIds.contains(productPricing.getProductId())) {
                            db.insert(tableName, null, productPricing.toContentValues());
                        }
                    }
                }
            }
        }
        // Marking success before endTransaction commits every insert made above.
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
