package com.velmelix.db.entity;

/**
 * Request that sets a trainee's new password.
 */
public class TraineePassword extends BaseEntity {

    private static final long serialVersionUID = 1140742227862149469L;

    private String password;

    public void setPassword(String password) {
        this.password = password;
    }
}
