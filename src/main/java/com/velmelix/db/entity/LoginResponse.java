/*
 * Carries the fields of a login result: an auth token, a role string and two setup-progress flags,
 * each exposed through a plain getter and setter.
 */
package com.velmelix.db.entity;

public class LoginResponse extends BaseEntity {

    private static final long serialVersionUID = -3693887084641009133L;

    private String token;
    /**
     * Both setup flags start false, so a response that never sets them reports both steps as
     * incomplete; setting null afterwards makes the getters return null.
     */
    private Boolean completedProfileSetup = false;
    private Boolean completedInitialNamesList = false;
    private String role;

    public LoginResponse() {
        super();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Boolean getCompletedProfileSetup() {
        return completedProfileSetup;
    }

    public void setCompletedProfileSetup(Boolean completedProfileSetup) {
        this.completedProfileSetup = completedProfileSetup;
    }

    public Boolean getCompletedInitialNamesList() {
        return completedInitialNamesList;
    }

    public void setCompletedInitialNamesList(Boolean completedInitialNamesList) {
        this.completedInitialNamesList = completedInitialNamesList;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
