/*
 * Keeps a separate SQLite database whose single sync table queues pending create and update
 * operations as JSON, and builds server batch requests from it. getCurrentRequestEntity reads
 * every queued row and merges them with ConsolidatePerformer. It then rewrites the table with the
 * merged list and groups create operations by entity type into a BatchRequest, collecting update
 * operations alongside. The remaining methods add rows in one transaction or delete rows: all of
 * them, those of one entity, or the finished ones of one operation type. One lazily created
 * instance and its Gson are shared by all callers.
 */
package com.velmelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velmelix.db.entity.BaseEntity;
import com.velmelix.db.entity.BatchRequest;
import com.velmelix.db.entity.CreateEntity;
import com.velmelix.db.entity.UpdateEntity;
import com.velmelix.net.GsonWrapper;
import com.velmelix.net.sync.ConsolidatePerformer;
import com.velmelix.net.sync.SyncEntity;
import com.velmelix.net.sync.SyncHelper;
import com.velmelix.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SyncDatabaseHelper extends VectorSQLiteOpenHelper {

    private static final String TAG = "SyncDatabaseHelper";

    /**
     * A database file separate from the main app data, holding only the sync table.
     */
    private static final String DB_NAME = "vectorSync";
    /**
     * Raising this runs onUpgrade, which drops the sync table, so queued operations are lost on a
     * version change.
     */
    private static final int DB_VERSION = 3;

    private static SyncDatabaseHelper instance;
    /**
     * Shared Gson that decodes each row's JSON into entity objects and is also handed to the
     * consolidator.
     */
    private Gson gson;

    private SyncDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        gson = GsonWrapper.getGson();
    }

    /**
     * Creates the helper on the first call only; later calls return that same instance whatever
     * context they pass.
     */
    public static SyncDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SyncDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder(1024);

        appendCreateTableSQL(builder, Table.SYNC);
        db.execSQL(builder.toString());
        builder.setLength(0);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: the table is dropped and recreated empty, discarding any pending
        // operations.
        db.execSQL("DROP TABLE IF EXISTS " + Table.SYNC.getName());
        onCreate(db);
    }


    /**
     * An empty or null cursor skips all the work, and the returned BatchRequest then has no
     * command lists set.
     */
    public BatchRequest getCurrentRequestEntity() {
        Cursor syncCursor = getReadableDatabase().query(Table.SYNC.getName(),
                SyncDbSchema.Query.PROJECTION, null, null, null, null, null);
        BatchRequest result = new BatchRequest();
        try {
            if (syncCursor != null && syncCursor.getCount() > 0) {
                // Consolidation merges the raw rows into fewer SyncEntity items, and the cursor is
                // closed right after because the rows are no longer needed.
                ArrayList<SyncEntity> entities = (ArrayList) new ConsolidatePerformer(gson)
                        .performConsolidation(syncCursor);
                syncCursor.close();

                // The table is replaced by the consolidated list before decoding. Rows that are
                // later skipped for an unknown type or bad JSON therefore stay queued in their
                // consolidated form.
                updateSyncTable(entities);

                ArrayList<UpdateEntity> updateEntities = new ArrayList<>();

                // One CreateEntity per entity type. For example, three create rows of type Foo and
                // one of type Bar become two commands: Foo with three objects and Bar with one.
                HashMap<String, CreateEntity> createMap = new HashMap<>();


                for (SyncEntity entity : entities) {
                    try {
                        String jsonEntity = entity.getJsonEntity();
                        String entityType = entity.getEntityType();
                        if (entity.getOperationType() == SyncHelper.OPERATION_CREATE) {
                            Class<?> entityClass = getEntityClass(entityType);
                            // Types with no matching class are skipped; getEntityClass has already
                            // logged the error.
                            if (entityClass == null) {
                                continue;
                            }

                            CreateEntity createEntity;

                            if (createMap.containsKey(entityType)) {
                                createEntity = createMap.get(entityType);
                            } else {
                                createEntity = new CreateEntity();
                                createEntity.setType(entityType);
                                createEntity.setObjects(new ArrayList<BaseEntity>());
                                createMap.put(entityType, createEntity);
                            }
                            // The JSON is decoded into the class resolved from the type name, then
                            // added to that type's batch.
                            BaseEntity baseEntity = (BaseEntity) gson.fromJson(jsonEntity, entityClass);
                            createEntity.getObjects().add(baseEntity);
                        } else if (entity.getOperationType() == SyncHelper.OPERATION_UPDATE) {
                            // Update rows are decoded whole as UpdateEntity objects and are not
                            // grouped by type.
                            updateEntities.add(gson.fromJson(jsonEntity, UpdateEntity.class));
                        }
                    } catch (JsonSyntaxException e) {
                        // A malformed row is printed and skipped, and the loop carries on with the
                        // remaining entities.
                        e.printStackTrace();
                    }
                }

                result.setBatchUpdateCommands(updateEntities);

                // The order of the create commands follows HashMap iteration, not the order of the
                // queued rows.
                ArrayList<CreateEntity> createEntities = new ArrayList<>(createMap.values());
                result.setBatchCreateCommands(createEntities);

            }
        } finally {
            // The cursor is usually closed already after consolidation; this check covers the
            // empty case and exceptions thrown before that point.
            if (syncCursor != null && !syncCursor.isClosed()) {
                syncCursor.close();
            }
        }

        return result;
    }


    public void updateSyncTable(ArrayList<SyncEntity> entities) {
        SQLiteDatabase db = getWritableDatabase();

        // Deletes every row with no where clause, then inserts the given list, so afterwards the
        // table holds exactly these entities.
        db.delete(Table.SYNC.getName(), null, null);

        bulkInsertSyncEntity(entities);
    }

    public void clearSyncTable() {
        SQLiteDatabase db = getWritableDatabase();

        db.delete(Table.SYNC.getName(), null, null);
    }


    /**
     * All inserts share one transaction: if any insert throws, the error is logged and the
     * transaction ends without being marked successful, so none of the rows are kept.
     */
    public void bulkInsertSyncEntity(ArrayList<SyncEntity> entities) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            for (int i = 0; i < entities.size(); i++) {
                ContentValues values = entities.get(i).toContentValues();
                database.insert(Table.SYNC.getName(), null, values);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            L.e(TAG, e.toString());
        } finally {
            database.endTransaction();
            database.close();
        }
    }



    /**
     * Inserts prebuilt rows as given in one transaction, so all of them are kept or, if an
     * exception is logged, none.
     */
    public void bulkInsertSyncContentValues(List<ContentValues> values) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            for (int i = 0; i < values.size(); i++) {

                database.insert(Table.SYNC.getName(), null, values.get(i));
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            L.e(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
    }

    public void clearSuccessOperation(String[] ids, int code){
        SQLiteDatabase database = getWritableDatabase();
        // Deletes rows of operation type code whose entity id is not in ids. With ids {"a","b"}
        // and code 1 the clause becomes entityId NOT IN(?,?) AND operationType=1, so rows for a
        // and b survive. The ids are bound as selection arguments, so there must be one
        // placeholder per id.
        database.delete(Table.SYNC.getName(),
                SyncDbSchema.Columns.ENTITY_ID.getName() + " NOT IN(" +  DatabaseHelper.preparePlaceHolders(ids.length)
                       + ") AND " + SyncDbSchema.Columns.OPERATION_TYPE.getName() + "=" + code, ids);

    }

    /**
     * Swaps BaseEntity's simple name in its full class name for type. For example, type "Foo"
     * resolves com.velmelix.db.entity.Foo. Returns null, with the error logged, when no
     * such class exists.
     */
    private Class<?> getEntityClass(String type) {
        Class<?> clazz = null;
        try {
            final String baseEntity = BaseEntity.class.getSimpleName();
            clazz = Class.forName(BaseEntity.class.getName().replace(baseEntity, type));
        } catch (ClassNotFoundException e) {
            L.e(TAG, e.toString());
        }
        return clazz;
    }

    /**
     * Deletes all pending sync operations for the given entity id.
     */
    public void clearSyncEntity(String entityId) {
        String where = SyncDbSchema.Columns.ENTITY_ID.getName() + " = ?";
        // The id is bound as a selection argument rather than placed in the SQL text.
        getWritableDatabase().delete(Table.SYNC.getName(), where, new String[]{entityId});
    }

}
