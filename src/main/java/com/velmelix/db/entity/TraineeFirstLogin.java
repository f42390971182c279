package com.velmelix.db.entity;

/**
 * First login request of a trainee: recruit id and the first letters of the last name.
 */
public class TraineeFirstLogin extends BaseEntity {

    private static final long serialVersionUID = -6255321250888726905L;

    private String recruitID;
    private String name;

    public void setRecruitID(String recruitID) {
        this.recruitID = recruitID;
    }

    public void setName(String name) {
        this.name = name;
    }
}
