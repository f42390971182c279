/*
 * Holds one referred recruit's contact details as strings and converts them to the outbound form
 * in a single pass. prepareData first runs stripFields, which removes out-of-range characters from
 * the name and email fields. It then Base64-encodes every non-null field in place, so afterwards
 * the getters and toString return encoded text. Phone-type labels are normalised when they are
 * set, not when they are encoded. Because encoding overwrites the fields, prepareData belongs
 * after all setters and should run once, since a second call encodes the encoded text again.
 */
package com.velmelix.aeva.recruiting.entity;

import android.text.TextUtils;
import android.util.Base64;

import com.velmelix.db.entity.PhoneNumberType;

import java.io.Serializable;

public class PersonalRecruit implements Serializable {
    /**
     * Fixed so that serialized instances stay readable across builds; changing it makes previously
     * serialized recruits fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -8409670480560419650L;

    private String record;
    private String emailAddress;
    private String firstName;
    private String lastName;
    private String phone1;
    private String phone2;
    /**
     * These two fields hold one of the labels "cell", "home", "work" or "other" rather than the
     * raw type code, because both setters map their argument through getPhoneName.
     */
    private String phoneName1;
    private String phoneName2;
    private String referredByRelation;
    private String sentEmail;
    private String bestToCallFirst;

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public String getPhoneName1() {
        return phoneName1;
    }

    public void setPhoneName1(String phoneName1) {
        // Stores the mapped label, not the argument: passing the string form of
        // PhoneNumberType.CEL stores "cell", while null or any unmatched value stores "other".
        this.phoneName1 = getPhoneName(phoneName1);
    }

    public String getPhoneName2() {
        return phoneName2;
    }

    public void setPhoneName2(String phoneName2) {
        this.phoneName2 = getPhoneName(phoneName2);
    }

    public String getReferredByRelation() {
        return referredByRelation;
    }

    /**
     * Calls equals on the enum's string rather than on the argument, so a null argument fails each
     * test and falls through to "other" instead of throwing.
     */
    private String getPhoneName(String phoneNumberType){
        if (PhoneNumberType.CEL.toString().equals(phoneNumberType))
            return "cell";
        if (PhoneNumberType.HOM.toString().equals(phoneNumberType))
            return "home";
        if (PhoneNumberType.WRK.toString().equals(phoneNumberType))
            return "work";

        return "other";
    }

    public void setReferredByRelation(String referredByRelation) {
        this.referredByRelation = referredByRelation;
    }

    public String getSentEmail() {
        return sentEmail;
    }

    public void setSentEmail(String sentEmail) {
        this.sentEmail = sentEmail;
    }

    public String getBestToCallFirst() {
        return bestToCallFirst;
    }

    public void setBestToCallFirst(String bestToCallFirst) {
        this.bestToCallFirst = bestToCallFirst;
    }

    /**
     * Only the two name fields and the two email fields are cleaned; record, the phones, the phone
     * labels, referredByRelation and bestToCallFirst pass through unchanged.
     */
    public void stripFields(){
        this.setFirstName(strip(this.firstName));
        this.setLastName(strip(this.lastName));
        this.setEmailAddress(strip(this.emailAddress));
        this.setSentEmail(strip(this.sentEmail));
    }

    /**
     * strip out all non admissible characters
     */
    private String strip(String text){
        // Null and empty strings are returned as given, so a null field stays null and prepareData
        // later skips it.
        if(!TextUtils.isEmpty(text)){
            // Deletes every character outside U+0020 to U+1F29 and keeps the rest in order, so
            // "Ann\tLee" becomes "AnnLee" because the tab U+0009 is below the range; each UTF-16
            // surrogate half lies above U+1F29, so characters beyond the Basic Multilingual Plane
            // are removed entirely.
            return text.replaceAll("[^\\u0020-\\u1F29]", "");
        }
        return text;
    }

    /**
     * Strips and Base64 encodes the fields
     */
    public void prepareData(){
        // Stripping has to run on the raw text, because once a field is Base64-encoded its
        // original characters can no longer be filtered.
        stripFields();
        if (record != null)
            record = Base64.encodeToString(record.getBytes(), Base64.NO_WRAP);

        if (emailAddress != null)
            emailAddress = Base64.encodeToString(emailAddress.getBytes(), Base64.NO_WRAP);

        if (firstName != null)
            firstName = Base64.encodeToString(firstName.getBytes(), Base64.NO_WRAP);

        if (lastName != null)
            lastName = Base64.encodeToString(lastName.getBytes(), Base64.NO_WRAP);

        if (phone1 != null)
            phone1 = Base64.encodeToString(phone1.getBytes(), Base64.NO_WRAP);

        if (phone2 != null)
            phone2 = Base64.encodeToString(phone2.getBytes(), Base64.NO_WRAP);

        if (phoneName1 != null)
            phoneName1 = Base64.encodeToString(phoneName1.getBytes(), Base64.NO_WRAP);

        if (phoneName2 != null)
            phoneName2 = Base64.encodeToString(phoneName2.getBytes(), Base64.NO_WRAP);

        if (referredByRelation != null)
            referredByRelation = Base64.encodeToString(referredByRelation.getBytes(), Base64.NO_WRAP);

        if (sentEmail != null)
            sentEmail = Base64.encodeToString(sentEmail.getBytes(), Base64.NO_WRAP);

        if (bestToCallFirst != null)
            bestToCallFirst = Base64.encodeToString(bestToCallFirst.getBytes(), Base64.NO_WRAP);
    }

    @Override
    public String toString() {
        // Prints every field as it is currently stored, so after prepareData the output shows
        // Base64 text rather than the readable values.
        return getClass().getSimpleName() + ": record=" + record +
                ", emailAddress=" + emailAddress +
                ", firstName=" + firstName +
                ", lastName=" + lastName +
                ", phone1=" + phone1 +
                ", phone2=" + phone2 +
                ", phoneName1=" + phoneName1 +
                ", phoneName2=" + phoneName2 +
                ", referredByRelation=" + referredByRelation +
                ", sentEmail=" + sentEmail +
                ", bestToCallFirst=" + bestToCallFirst;

    }
}
