/*
 * Holds one lead source record read from a local database row. It carries name fields, a Facebook
 * id, four contact-channel flags and in-memory lists of SMS numbers, emails and call numbers.
 * fromCursor maps fixed column positions onto the setters, turning integer flag columns into
 * Booleans through getBoolean. The name setters and getters replace null with an empty string, so
 * callers never read a null name. switchType copies the identity and name fields into a new Lead,
 * labels it with the current application profile's name as its source and returns that Lead's
 * switchType result.
 */
package com.velmelix.db.entity;

import android.app.Activity;
import android.database.Cursor;

import com.velmelix.aeva.VectorApplication;

import java.util.ArrayList;

public class LeadSource extends BaseEntity{

    public enum ContactType {
        ALL, SMS, FB, EMAIL, CALL
    }

    /**
     * Default for userType on every new instance; switchType also forces the Lead's user type to
     * this value.
     */
    public static final int USER_TYPE = 0;

    private static final long serialVersionUID = 2262267624954926027L;

    private String profileId, name, firstName, lastName, facebookId;
    private Boolean contactedByEmail, contactedByFacebook, contactedBySms, contactedByPhone;

    /**
     * These lists and the hidden and userType fields are transient, so they are left out whenever
     * an instance goes through Java serialization.
     */
    private transient ArrayList<String> phoneForSmsList = new ArrayList<String>();
    private transient ArrayList<String> emailList = new ArrayList<String>();
    private transient ArrayList<String> phoneForCallList = new ArrayList<String>();
    private transient Integer hidden;
    private transient Integer userType = USER_TYPE;
    private Boolean unprocessed;

    public LeadSource() {
        super();
    }

    @Override
    public String toString() {
        return "LeadSource{" +
                "profileId='" + profileId + '\'' +
                ", name='" + name + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", contactedBySms=" + contactedBySms +
                ", contactedByFacebook=" + contactedByFacebook +
                ", contactedByEmail=" + contactedByEmail +
                ", contactedByPhone=" + contactedByPhone +
                ", hidden=" + hidden +
                ", facebookId='" + facebookId + '\'' +
                '}';
    }

    /**
     * Reads columns by fixed position, so their order must match the query behind the cursor.
     * Column 1 is the entity id and 2 to 6 are the profile id, name, first name, last name and
     * Facebook id. Column 7 is the user type, 13 to 16 are the SMS, Facebook, email and phone
     * flags, and 19 is the unprocessed flag. Columns 0, 8 to 12, 17 and 18 are not read, hidden
     * stays unset and the three lists stay empty.
     */
    public static LeadSource fromCursor(Cursor c) {
        LeadSource result = new LeadSource();
        result.setFacebookId(c.getString(6));
        result.setProfileId(c.getString(2));
        result.setName(c.getString(3));
        result.setFirstName(c.getString(4));
        result.setLastName(c.getString(5));
        result.setContactedBySms(getBoolean(c.getInt(13)));
        result.setContactedByFacebook(getBoolean(c.getInt(14)));
        result.setContactedByEmail(getBoolean(c.getInt(15)));
        result.setContactedByPhone(getBoolean(c.getInt(16)));
        result.setUserType(c.getInt(7));
        result.setId(c.getString(1));
        result.setUnprocessed(getBoolean(c.getInt(19)));
        return result;
    }

    /**
     * Only the exact value 1 gives true; 0, 2 or -1 all give false, and the result is never null.
     */
    private static Boolean getBoolean(int integer) {
        return ((Integer) 1).equals(integer);
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    /**
     * Skips a number already in the SMS list, so adding the same string twice keeps one entry; the
     * email and call lists below accept duplicates.
     */
    public void addPhoneForSmsListItem(String phoneForSmsListItem) {
        if (!phoneForSmsList.contains(phoneForSmsListItem)) {
            phoneForSmsList.add(phoneForSmsListItem);
        }
    }

    public void addEmailListItem(String emailListItem) {
        emailList.add(emailListItem);
    }

    public void addPhoneForCallListItem(String phoneForCallListItem) {
        phoneForCallList.add(phoneForCallListItem);
    }

    public String getName() {
        return name == null ? "" : name;
    }

    /**
     * Stores an empty string for null, and getName also maps a null field to empty, so the name
     * never reads as null.
     */
    public void setName(String name) {
        if (name == null) {
            this.name = "";
        } else {
            this.name = name;
        }
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public ArrayList<String> getPhoneForSmsList() {
        return phoneForSmsList;
    }

    /**
     * Replaces the list reference itself without copying entries, so later additions go into the
     * caller's list.
     */
    public void setPhoneForSmsList(ArrayList<String> phoneForSmsList) {
        this.phoneForSmsList = phoneForSmsList;
    }

    public ArrayList<String> getEmailList() {
        return emailList;
    }

    public void setEmailList(ArrayList<String> emailList) {
        this.emailList = emailList;
    }

    public ArrayList<String> getPhoneForCallList() {
        return phoneForCallList;
    }

    public void setPhoneForCallList(ArrayList<String> phoneForCallList) {
        this.phoneForCallList = phoneForCallList;
    }

    public Boolean getContactedBySms() {
        return contactedBySms;
    }

    public void setContactedBySms(Boolean contactedBySms) {
        this.contactedBySms = contactedBySms;
    }

    public Boolean getContactedByFacebook() {
        return contactedByFacebook;
    }

    public void setContactedByFacebook(Boolean contactedByFacebook) {
        this.contactedByFacebook = contactedByFacebook;
    }

    public Boolean getContactedByEmail() {
        return contactedByEmail;
    }

    public void setContactedByEmail(Boolean contactedByEmail) {
        this.contactedByEmail = contactedByEmail;
    }

    public Boolean getContactedByPhone() {
        return contactedByPhone;
    }

    public void setContactedByPhone(Boolean contactedByPhone) {
        this.contactedByPhone = contactedByPhone;
    }

    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    public void setFirstName(String firstName) {
        if (firstName == null)
            this.firstName = "";
        else
            this.firstName = firstName;
    }

    public String getLastName() {
        return lastName == null ? "" : lastName;
    }

    public void setLastName(String lastName) {
        if (lastName == null)
            this.lastName = "";
        else
            this.lastName = lastName;
    }

    public Integer getHidden() {
        return hidden;
    }

    public void setHidden(Integer hidden) {
        this.hidden = hidden;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Boolean getUnprocessed() {
        // A flag never set, or set to null, reads as false.
        return unprocessed == null ? false : unprocessed;
    }

    public void setUnprocessed(Boolean unprocessed) {
        this.unprocessed = unprocessed;
    }

    /**
     * Builds a fresh Lead from this source's id, profile id and names. Its user type is always
     * USER_TYPE, whatever this instance's userType holds, and its source name is the current
     * application profile's name. The three boolean arguments pass unchanged to Lead.switchType,
     * whose result is returned.
     */
    public String switchType(Activity activity, boolean phoneContactsLoadedForLead, boolean manualSync, boolean phoneContactsAlreadyExist) {
        // The application must already hold a profile here, because its name is read below without
        // a null check.
        Profile profile = VectorApplication.getInstance().getProfile();
        Lead lead = new Lead();
        lead.setId(getId());
        lead.setUserType(LeadSource.USER_TYPE);
        lead.setFirstName(getFirstName());
        lead.setLastName(getLastName());
        lead.setName(getName());
        lead.setProfileId(getProfileId());
        lead.setSourceName(profile.getName());
        return lead.switchType(activity, phoneContactsLoadedForLead, manualSync, phoneContactsAlreadyExist);
    }
}
