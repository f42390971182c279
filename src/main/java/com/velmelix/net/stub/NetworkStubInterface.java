package com.velmelix.net.stub;

import com.velmelix.net.BaseOperation;

import java.io.Serializable;

/**
 * Interface should be used in classes, which provides methods to get expected result of network operation
 *
 */
public interface NetworkStubInterface extends Serializable {

    /**
     * Method, used to get response of stub network response
     * @param operation - base operation of request
     * @return get a response, provided by stub
     */
    public BaseOperation performStubNetworkOperation(StubOperation operation);
}
