package com.velmelix.db.entity;

/**
 * Login request of a rep: rep number, password and country code.
 */
public class RepLogin extends BaseEntity {

    private static final long serialVersionUID = -1482112486739818671L;

    private String repNumber;
    private String password;
    private String countryCode;

    public void setRepNumber(String repNumber) {
        this.repNumber = repNumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
