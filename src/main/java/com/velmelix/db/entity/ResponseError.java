package com.velmelix.db.entity;

/**
 * Error body the server sends with a failed request.
 */
public class ResponseError {

    private String error;

    public String getError() {
        return error;
    }
}
