package com.velmelix.net.stub;

import com.velmelix.net.BaseOperation;

/**
 * Stub operation should be used if developer want to get stubbed result of network request
 */
public class StubOperation extends BaseOperation{
    /**
     * Kept fixed so serialized operations stay compatible. The stub field is serialized with it,
     * and NetworkStubInterface extends Serializable.
     */
    private static final long serialVersionUID = 1023822627697282882L;

    // Stub, which provides stubbed result of network operation
    private NetworkStubInterface stub;

    public NetworkStubInterface getStub() {
        return stub;
    }

    public void setStub(NetworkStubInterface stub) {
        this.stub = stub;
    }
}
