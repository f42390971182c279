/*
 * Queues local entity changes as ContentValues and hands them to SyncService in batches through an
 * Intent. Each put turns an entity into a SyncEntity holding its JSON, id, type name and operation
 * code, converts that to ContentValues and appends it to a shared batch list; once the list grows
 * past the limit, apply flushes it. createBatch must run before any put, because put appends to
 * the list without creating it. One process-wide instance is kept in a static field, and
 * setInstance can replace it.
 */
package com.velmelix.net.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.SyncDatabaseHelper;
import com.velmelix.db.entity.BaseEntity;
import com.velmelix.db.entity.UpdateEntity;
import com.velmelix.net.GsonWrapper;
import com.velmelix.utils.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class SyncHelper {
    public static final int OPERATION_CREATE = 0;
    public static final int OPERATION_UPDATE = 1;
    private static final String TAG = "SyncHelper";
    private static SyncHelper syncHelperInstance;
    private  Context context;
    private  SyncDatabaseHelper syncDatabaseHelper;
    /**
     * put flushes only when the size goes above this, so the 101st queued entry triggers apply
     * with all 101 entries.
     */
    final int MAX_BATCH_SIZE = 100;
    /**
     * Stays null until createBatch runs. Shared by all puts, and emptied by apply only when push
     * is enabled.
     */
    protected ArrayList<ContentValues> batch;
    private Gson gson;
    private boolean isSyncPushDisabled;


    protected SyncHelper() {
        context = VectorApplication.getInstance();
        syncDatabaseHelper = SyncDatabaseHelper.getInstance(context);
        gson = GsonWrapper.getGson();
    }

    public static SyncHelper getInstance() {
        if (syncHelperInstance == null) syncHelperInstance = new SyncHelper();
        return syncHelperInstance;
    }

    /**
     * The constructor is protected, so a subclass instance can be installed here. Later
     * getInstance calls return it.
     */
    public static SyncHelper setInstance(SyncHelper instance) {
        syncHelperInstance = instance;
        return syncHelperInstance;
    }

    private String getSerializedEntity(Object entity) {
        return gson.toJson(entity);
    }

    /**
     * Keeps an existing list, so entries queued earlier but not yet applied stay in the batch.
     */
    public SyncHelper createBatch() {
        L.d(TAG, "SyncHelper.createBatch");
        if (batch == null) batch = new ArrayList<>();
        return this;
    }

    /**
     * getSyncContentValues returns null for an empty UpdateEntity, so nothing is added. The size
     * check still runs either way.
     */
    private synchronized SyncHelper put(BaseEntity syncObject) {
        ContentValues cv = getSyncContentValues(syncObject);
        if (cv != null) {
            L.d(TAG, "SyncHelper.put " + syncObject);
            batch.add(cv);
        }
        // When push is disabled, apply leaves the list full, so every later put past the limit
        // calls apply again.
        if (batch.size() > MAX_BATCH_SIZE) {
            apply();
        }
        return this;
    }

    public  SyncHelper putCreate(BaseEntity syncObject) {
        L.d(TAG, "SyncHelper.putCreate");
        // Calls clearSyncEntity with the entity's id before the create record is queued.
        syncDatabaseHelper.clearSyncEntity(syncObject.getId());
        return put(syncObject);
    }

    public  SyncHelper putUpdate(BaseEntity oldSyncObject, BaseEntity newSyncObject) {
        L.d(TAG, "SyncHelper.putUpdate");
        // The wrapper's class is exactly UpdateEntity, so getSyncContentValues sends it down the
        // update path.
        UpdateEntity updateEntity = new UpdateEntity(oldSyncObject, newSyncObject);
        return put(updateEntity);
    }

    public SyncHelper putDelete(UpdateEntity updateEntity) {
        L.d(TAG, "SyncHelper.putDelete");
        return put(updateEntity);
    }

    /**
     * The Intent is returned in both branches, but when push is disabled it has no action or batch
     * extra and no service is started.
     */
    public synchronized Intent apply() {
        Intent intent = new Intent(context, SyncService.class);
        if (isSyncPushDisabled()) {
            L.d(TAG, "SyncHelper.apply !!!SYNC DISABLED!!!");
        } else {
            intent.setAction("store_enteties_action");
            intent.putParcelableArrayListExtra("batch_array", batch);
            context.startService(intent);
            L.d(TAG, "SyncHelper.apply " + batch.size());
            batch.clear();
        }
        return intent;
    }

    public void newCreate(BaseEntity syncObject) {
        createBatch().putCreate(syncObject).apply();
    }

    public void newUpdate(BaseEntity oldSyncObject, BaseEntity newSyncObject) {
        createBatch().putUpdate(oldSyncObject, newSyncObject).apply();
    }

    /**
     * Skips the putDelete step and calls put directly. The effect is the same apart from the log
     * line.
     */
    public void newDelete(UpdateEntity updateEntity) {
        L.d(TAG, "SyncHelper.putDelete");
        createBatch().put(updateEntity).apply();
    }

    public SyncEntity getCreateSyncEntity(BaseEntity syncObject) {
        SyncEntity syncEntity = new SyncEntity();
        syncEntity.setJsonEntity(getSerializedEntity(syncObject));
        syncEntity.setEntityId(syncObject.getId());
        syncEntity.setEntityType(syncObject.getClass().getSimpleName());
        syncEntity.setOperationType(OPERATION_CREATE);
        return syncEntity;
    }

    public SyncEntity getUpdateSyncEntity(UpdateEntity updateEntity) {
        SyncEntity syncEntity = null;
        // An empty update yields null, and put then queues nothing.
        if (!updateEntity.isEmpty()) {
            syncEntity = new SyncEntity();
            syncEntity.setJsonEntity(getSerializedEntity(updateEntity));
            syncEntity.setEntityId(updateEntity.getEntityId());
            syncEntity.setEntityType(updateEntity.getEntityType());
            syncEntity.setOperationType(OPERATION_UPDATE);
        }
        return syncEntity;
    }

    public ContentValues getSyncContentValues(BaseEntity syncObject) {
        ContentValues cv = null;
        SyncEntity syncEntity;
        // The class is compared exactly, so a subclass of UpdateEntity would be serialized as a
        // create.
        if (syncObject.getClass().equals(UpdateEntity.class)) {
            syncEntity = getUpdateSyncEntity((UpdateEntity) syncObject);
        } else {
            syncEntity = getCreateSyncEntity(syncObject);
        }
        if (syncEntity != null) {
            cv = syncEntity.toContentValues();
        }
        return cv;
    }

    /**
     * Makes a deep copy by writing the object graph to an in-memory byte array and reading it
     * back. Every object reachable from obj must be Serializable, or the resulting IOException is
     * rethrown as a RuntimeException.
     */
    public Serializable cloneObject(Serializable obj) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bout);
            oos.writeObject(obj);
            oos.close();

            byte[] byteData = bout.toByteArray();
            ByteArrayInputStream bin = new ByteArrayInputStream(byteData);
            ObjectInputStream ois = new ObjectInputStream(bin);
            return (Serializable) ois.readObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isSyncPushDisabled() {
        return isSyncPushDisabled;
    }

    public void setSyncPushDisabled(boolean syncPushDisabled) {
        isSyncPushDisabled = syncPushDisabled;
    }

    /**
     * Starts SyncService with no action and no extras, unlike apply.
     */
    public void startSyncForce(Context aContext) {
        Intent startUpIntent = new Intent(aContext, SyncService.class);
        aContext.startService(startUpIntent);
    }
}
