/*
 * Collapses the queued local sync operations so that each entity ID is left with at most one
 * operation. Cursor rows become SyncEntity objects, which are grouped by entityId. A group with
 * one member passes through unchanged. A larger group is reduced by looking at the types of its
 * first and last operations. Create-then-update groups fold the update change commands into the
 * create JSON, update-then-update groups merge their change-command lists, and the other
 * recognised pairs keep only the first operation. Output order follows HashSet iteration over the
 * IDs, not the input order.
 */
package com.velmelix.net.sync;

import android.database.Cursor;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.gson.Gson;
import com.velmelix.db.entity.UpdateEntity;
import com.velmelix.utils.L;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsolidatePerformer {
    private static final String TAG = "ConsolidatePerformer";

    /**
     * Values returned by getConsolidateCaseType. Any other pair of first and last types yields -1,
     * which matches no case in consolidate.
     */
    final int CASE_CREATE_TO_UPDATE = 0;
    final int CASE_CREATE_TO_CREATE = 1;
    final int CASE_UPDATE_TO_UPDATE = 2;
    final int CASE_UPDATE_TO_CREATE = 3;

    /**
     * Parses and re-serializes the UpdateEntity payloads of update operations.
     */
    private Gson gson;

    public ConsolidatePerformer(Gson gson) {
        this.gson = gson;
    }

    /**
     * Method, used to perform consolidation of operations
     * @param syncCursor - cursor, got from local DB
     * @return - list of SyncEntity objects
     */
    public List<SyncEntity> performConsolidation(Cursor syncCursor) {
        ArrayList<SyncEntity> result = new ArrayList<SyncEntity>();

        // Rows are read from the cursor's current position with moveToNext, and the cursor is not
        // closed here, so the caller keeps ownership of it.
        if (syncCursor.getCount() > 0) {
            LinkedList<SyncEntity> syncEntities = new LinkedList<SyncEntity>();
            while (syncCursor.moveToNext()) {
                SyncEntity syncEntity = SyncEntity.fromCursor(syncCursor);
                syncEntities.add(syncEntity);
            }


            result.addAll(performConsolidation(syncEntities));

        }

        return result;
    }


    /**
     * Method, used to perform consolidation of operations
     * @param list - list of SyncEntity's
     * @return - list of SyncEntity objects
     */
    public List<SyncEntity> performConsolidation(List<SyncEntity> list) {
        List<SyncEntity> result = new ArrayList<SyncEntity>();

        // The set removes duplicate IDs. Its iteration order is unspecified, so results are not in
        // cursor order. An operation whose entityId is null matches no predicate, leaves an empty
        // group, and is left out of the result.
        HashSet<String> syncEntitiesIds = new HashSet<String>();
        for (SyncEntity syncEntity : list) {
            syncEntitiesIds.add(syncEntity.getEntityId());
        }

        Iterator<String> idsIterator = syncEntitiesIds.iterator();
        while(idsIterator.hasNext()) {
            String entityId = idsIterator.next();

            ArrayList<SyncEntity> operations = new ArrayList<SyncEntity>();

            // Copying the filtered view into a list keeps the operations in input order, which
            // consolidate relies on to pick the first and last. Each ID scans the whole input
            // list.
            operations.addAll(Collections2.filter(list, new ConsolidatePredicate(entityId)));

            // For example, the group [create, update, update] for one ID is reduced to one merged
            // create, while a single update is added as it is.
            if (operations.size() > 1) {
                SyncEntity syncEntity = consolidate(operations);
                // A null result means the create was followed by an update marking it deleted, so
                // nothing is sent for that entity.
                if (syncEntity != null) {
                    result.add(syncEntity);
                }
            } else {
                result.addAll(operations);
            }
        }

        return result;
    }

    /**
     * Only the first and last operations decide the case. Operations in between do not affect the
     * choice.
     */
    private int getConsolidateCaseType(SyncEntity first, SyncEntity last) {
        int firstOperationType = first.getOperationType();
        int lastOperationType = last.getOperationType();

        int result = -1;
        if (firstOperationType == SyncHelper.OPERATION_CREATE) {
            if (lastOperationType == SyncHelper.OPERATION_UPDATE) {
                result = CASE_CREATE_TO_UPDATE;
            } else if (lastOperationType == SyncHelper.OPERATION_CREATE) {
                result = CASE_CREATE_TO_CREATE;
            }
        } else if (firstOperationType == SyncHelper.OPERATION_UPDATE) {
            if (lastOperationType == SyncHelper.OPERATION_UPDATE) {
                result = CASE_UPDATE_TO_UPDATE;
            } else if (lastOperationType == SyncHelper.OPERATION_CREATE) {
                result = CASE_UPDATE_TO_CREATE;
            }
        }
        return result;
    }

    private SyncEntity consolidate(List<SyncEntity> operations) {
        // When the case is -1 no branch assigns, so this fresh, empty SyncEntity is what is
        // returned.
        SyncEntity result = new SyncEntity();

        SyncEntity first = operations.get(0);
        SyncEntity last = operations.get(operations.size() - 1);

        int caseType = getConsolidateCaseType(first, last);

        switch (caseType) {
            case CASE_CREATE_TO_UPDATE:
                result = mergeCreateWithUpdateList(operations);
                break;
            case CASE_CREATE_TO_CREATE:
                // Later operations in the group are discarded, and the first one is returned
                // unchanged.
                result = first;
                break;
            case CASE_UPDATE_TO_UPDATE:
                result = mergeUpdateWithUpdateList(operations);
                break;
            case CASE_UPDATE_TO_CREATE:
                result = first;
                break;
        }

        return result;
    }

    /**
     * Folds every later update into the first create, in order, and changes that first entity in
     * place. Operations of any other type in the middle are skipped.
     */
    private SyncEntity mergeCreateWithUpdateList(List<SyncEntity> operations) {
        SyncEntity result = operations.get(0);

        for (int i = 1; i < operations.size(); i++) {
            SyncEntity nextSyncEntity = operations.get(i);
            if (nextSyncEntity.getOperationType() == SyncHelper.OPERATION_UPDATE) {
                result = mergeCreateWithUpdate(result, nextSyncEntity);
                if (result == null) return result; //entity was marked as deleted
            }
        }

        return result;
    }

    /**
     * Applies each change command as a field of the create JSON, so a create of {"name":"A"}
     * followed by a change to name with new value "B" becomes {"name":"B"}. org.json putOpt writes
     * nothing when the key or the value is null. On JSONException the error is logged and first is
     * returned with its JSON unchanged, because setJsonEntity runs only after the loop.
     */
    private SyncEntity mergeCreateWithUpdate(SyncEntity first, SyncEntity last) {
        try {
            JSONObject firstJson = new JSONObject(first.getJsonEntity());
            UpdateEntity lastUpdateEntity = gson.fromJson(last.getJsonEntity(), UpdateEntity.class);

            for (UpdateEntity.ChangeCommand changeCommand : lastUpdateEntity.getChangeCommands()) {
                // A deleted-to-true command discards the whole create, even if earlier commands in
                // the same update were already applied to the local JSON copy.
                if (changeCommand.field.equals("deleted") && changeCommand.newValue.equals("true")) {
                    return null;
                }

                firstJson.putOpt(changeCommand.field, changeCommand.newValue);
            }

            first.setJsonEntity(firstJson.toString());

        } catch (JSONException e) {
            L.e(TAG, e.toString());
        }

        return first;
    }

    /**
     * Only later update operations are merged, and the first entity is changed in place.
     */
    private SyncEntity mergeUpdateWithUpdateList(List<SyncEntity> operations) {
        SyncEntity result = operations.get(0);

        for (int i = 1; i < operations.size(); i++) {
            SyncEntity nextSyncEntity = operations.get(i);
            if (nextSyncEntity.getOperationType() == SyncHelper.OPERATION_UPDATE) {
                result = mergeUpdateWithUpdate(result, nextSyncEntity);
            }
        }

        return result;
    }

    /**
     * For each field in first, takes the newValue of the same field in next and removes it from
     * next. Whatever remains in next is then appended. For example, first {price 1→2} and next
     * {price 2→1, qty 3→4} give price 1→1 and qty 3→4. Price is then dropped because its old and
     * new values are equal, leaving only qty 3→4.
     */
    private SyncEntity mergeUpdateWithUpdate(SyncEntity first, SyncEntity next) {
        UpdateEntity firstUpdateEntity = gson.fromJson(first.getJsonEntity(), UpdateEntity.class);
        UpdateEntity lastUpdateEntity = gson.fromJson(next.getJsonEntity(), UpdateEntity.class);

        ArrayList<UpdateEntity.ChangeCommand> firstChangeCommands = firstUpdateEntity.getChangeCommands();
        ArrayList<UpdateEntity.ChangeCommand> nextChangeCommands = lastUpdateEntity.getChangeCommands();

        for (UpdateEntity.ChangeCommand firstChangeCommand : firstChangeCommands) {
            String firstField = firstChangeCommand.field;
            for (UpdateEntity.ChangeCommand lastChangeCommand : nextChangeCommands) {
                String lastField = lastChangeCommand.field;
                if (firstField.equals(lastField)) {
                    firstChangeCommand.newValue = lastChangeCommand.newValue;
                    // The break must follow the removal at once, since changing the list inside a
                    // for-each loop and then continuing that loop would throw
                    // ConcurrentModificationException.
                    nextChangeCommands.remove(lastChangeCommand);
                    break;
                }
            }
        }

        firstChangeCommands.addAll(nextChangeCommands);
        // drop commands whose new value equals the old one
        ArrayList<UpdateEntity.ChangeCommand> mergedChangeCommands = new ArrayList<UpdateEntity.ChangeCommand>(firstChangeCommands);

        for (int i = 0; i < firstChangeCommands.size(); i++) {
            UpdateEntity.ChangeCommand changeCommand = firstChangeCommands.get(i);
            // Two null values count as equal, which avoids calling equals on null.
            if (changeCommand.newValue == null ? changeCommand.oldValue == null : changeCommand.newValue.equals(changeCommand.oldValue)) {
                mergedChangeCommands.remove(changeCommand);
            }
        }

        firstUpdateEntity.setChangeCommands(mergedChangeCommands);
        // The merged commands replace the JSON of first, and that same object is returned.
        first.setJsonEntity(gson.toJson(firstUpdateEntity));

        return first;
    }

    class ConsolidatePredicate implements Predicate<SyncEntity> {
        private String entityId;

        public ConsolidatePredicate(String entityId) {
            this.entityId = entityId;
        }

        @Override
        public boolean apply(SyncEntity syncEntity) {
            // A null entityId never matches, so it selects nothing.
            return entityId != null ? entityId.equals(syncEntity.getEntityId()) : false;
        }
    }
}
