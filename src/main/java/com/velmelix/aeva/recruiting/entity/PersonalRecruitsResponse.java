package com.velmelix.aeva.recruiting.entity;

/**
 * Reply to a PersonalRecruitsRequest: the error fields, plus the 1-based record numbers of the
 * contacts the server could not take.
 */
public class PersonalRecruitsResponse extends RecruitGetDataResponse {
    private static final long serialVersionUID = 8941276190320504368L;

    private String[] contactsWithErrors;

    public String[] getContactsWithErrors() {
        return contactsWithErrors;
    }
}
