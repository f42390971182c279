package com.velmelix.net;

/**
 * Told of each network operation that NetworkService has finished.
 */
public interface NetworkOperationListenerInterface {

    void onNetworkOperation(BaseOperation operation);
}
