package com.velmelix.db.entity;

/**
 * Login request of a trainee: recruit id and password.
 */
public class TraineeLogin extends BaseEntity {

    private static final long serialVersionUID = -2954670458025034481L;

    private String recruitID;
    private String password;

    public void setRecruitID(String recruitID) {
        this.recruitID = recruitID;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
