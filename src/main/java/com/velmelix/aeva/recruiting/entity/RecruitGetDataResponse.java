/*
 * Plain holder for the fields of a recruiting response: an error id and description, an email
 * permission flag with subject and body text, a list of relationship strings, and identifying
 * fields. It contains no logic, and each value is a string or string array that is stored and
 * returned exactly as set.
 */
package com.velmelix.aeva.recruiting.entity;

import java.io.Serializable;

/**
 * Web service response DTO.
 */
public class RecruitGetDataResponse implements Serializable {
    /**
     * Fixed so that serialized responses stay readable across builds; changing it makes previously
     * serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -8467953781669198085L;

    /**
     * Nothing in this class inspects the error fields, so deciding whether a response is an error
     * is left to the code that reads them.
     */
    private String errorId;
    private String errorDescription;
    /**
     * Held as text rather than a boolean, so any test against a flag value happens in the caller.
     */
    private String canSendEmails;
    private String emailSubject;
    private String emailText;
    private String[] relationshipData;
    private String firstThreeLettersOfLastName;
    private String officeId;
    private String os;
    private String recruitId;

    public String getErrorId() {
        return errorId;
    }

    public void setErrorId(String errorId) {
        this.errorId = errorId;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getCanSendEmails() {
        return canSendEmails;
    }

    public void setCanSendEmails(String canSendEmails) {
        this.canSendEmails = canSendEmails;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public String getEmailText() {
        return emailText;
    }

    public void setEmailText(String emailText) {
        this.emailText = emailText;
    }

    /**
     * Returns the stored array itself rather than a copy, so the caller's changes show up in this
     * object; setRelationshipData likewise keeps the array it is given.
     */
    public String[] getRelationshipData() {
        return relationshipData;
    }

    public void setRelationshipData(String[] relationshipData) {
        this.relationshipData = relationshipData;
    }

    public String getFirstThreeLettersOfLastName() {
        return firstThreeLettersOfLastName;
    }

    public void setFirstThreeLettersOfLastName(String firstThreeLettersOfLastName) {
        this.firstThreeLettersOfLastName = firstThreeLettersOfLastName;
    }

    public String getOfficeId() {
        return officeId;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getRecruitId() {
        return recruitId;
    }

    public void setRecruitId(String recruitId) {
        this.recruitId = recruitId;
    }
}
