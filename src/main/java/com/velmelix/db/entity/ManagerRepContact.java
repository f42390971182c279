/*
 * Groups a profile with lists of phone numbers and email addresses for one contact. fromCursor
 * fills only the profile, from the first four columns, and leaves both lists null until their
 * setters are called. Two instances are equal when both have profiles with the same profile id,
 * and hashCode hashes that same id, or returns 0 when it is absent.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

import java.util.LinkedList;

public class ManagerRepContact {

    private Profile profile;
    private LinkedList<PhoneNumber> phoneNumbers;
    private LinkedList<EmailAddress> emailAddresses;

    public ManagerRepContact() {
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public static ManagerRepContact fromCursor(Cursor c) {
        ManagerRepContact result = new ManagerRepContact();

        // A null cursor yields an instance with a null profile, and such an instance equals no
        // other instance but itself.
        if (c != null) {
            Profile profile = new Profile();
            profile.setProfileId(c.getString(0));
            profile.setName(c.getString(1));
            profile.setLastName(c.getString(2));
            profile.setPhotoS3Uri(c.getString(3));

            result.setProfile(profile);

        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ManagerRepContact that = (ManagerRepContact) o;

        // Two distinct instances with null profiles never match, even though both hash to 0.
        if (profile == null || that.profile == null) return false;

        String profileId = profile.getProfileId();
        String thatProfileId = that.profile.getProfileId();
        return profileId != null ? profileId.equals(thatProfileId) : thatProfileId == null;

    }

    @Override
    public int hashCode() {
        return profile != null && profile.getProfileId() != null ? profile.getProfileId().hashCode() : 0;
    }

    public void setPhoneNumbers(LinkedList<PhoneNumber> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;

    }

    public LinkedList<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public LinkedList<EmailAddress> getEmailAddresses() {
        return emailAddresses;
    }

    public void setEmailAddresses(LinkedList<EmailAddress> emailAddresses) {
        this.emailAddresses = emailAddresses;
    }
}
