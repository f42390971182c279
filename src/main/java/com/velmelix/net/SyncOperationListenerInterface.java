package com.velmelix.net;

/**
 * Also told of the operations of the sync service (tags get_sync_operation,
 * send_sync_operation and test_if_valid_token).
 */
public interface SyncOperationListenerInterface extends NetworkOperationListenerInterface {

    void onSyncOperation(BaseOperation operation);
}
