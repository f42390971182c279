/*
 * Shared base for contact import helpers. Subclasses supply an id and contact lists, while this
 * class holds what they need: content resolver, database helper, store helper, progress listener,
 * phone formatter, and a stop flag that long loops poll. It offers existence checks against the
 * app's phone, email and contact tables, and normalizes phone numbers to ten digits. It also runs
 * the recruit pipeline: recruitFromLead builds a Recruit with normalized numbers, then
 * validRecruit cleans it, picks its phones and rejects it if it was already submitted.
 * Collaborators arrive through setters, so they must be assigned before any query or import method
 * runs.
 */
package com.velmelix.helpers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.ContactDbSchema;
import com.velmelix.db.DatabaseHelper;
import com.velmelix.db.EmailAddressDbSchema;
import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.PhoneNumberDbSchema;
import com.velmelix.db.entity.EmailAddress;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.db.entity.PersonalRecruitsSubmitted;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.PhoneNumberType;
import com.velmelix.db.entity.RawContact;
import com.velmelix.db.entity.Recruit;
import com.velmelix.formatter.DigitPhoneFormatter;
import com.velmelix.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class BaseContactsHelper {
    /**
     * Lowercase first names that disqualify a recruit. isValidFirstName compares the US-locale
     * lowercase form of a name against this set, so entries must themselves be lowercase to ever
     * match.
     */
    public HashSet<String> relatives = new HashSet<String>();
    protected boolean fromPR;
    /**
     * Must be set before recruitFromLead or getAllRecruitPhones runs, since both format numbers
     * through it. A subclass field with the same name hides this one rather than setting it.
     */
    public DigitPhoneFormatter digitPhoneFormatter;
    private ContentResolver contentResolver;
    private boolean fromMenu;
    /**
     * Polled inside import loops; once true, they stop at the next item and keep what was gathered
     * so far.
     */
    private boolean isStopped;
    private RawContactsListener listener;
    private StoreRecordsHelper storeHelper;
    private DatabaseHelper databaseHelper;

    public abstract int getId();

    public abstract List<RawContact> getContacts();

    public abstract List<Lead> getMergedContacts();

    public boolean isStopped() {
        return isStopped;
    }

    public void setStopped(boolean stopped) {
        isStopped = stopped;
    }

    public ContentResolver getContentResolver() {
        return contentResolver;
    }

    public void setContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public boolean isFromMenu() {
        return fromMenu;
    }

    public void setFromMenu(boolean fromMenu) {
        this.fromMenu = fromMenu;
    }

    /**
     * Checks if we should insert phone contact.
     * If phone contact already exists on database then we don't insert them.
     */
    public boolean phoneContactExistsOnDb(Lead contact) {
        // The lead must have at least one number. Only the first element in the set's iteration
        // order is looked up, and a match needs the exact stored string.
        Cursor c;
        PhoneNumber phoneNumber = (PhoneNumber) contact.getNumbers().toArray()[0];
        final Uri tableUri = PhoneNumberDbSchema.CONTENT_URI;

        c = getContentResolver().query(tableUri, PhoneNumberDbSchema.Query.PROJECTION,
                PhoneNumberDbSchema.Columns.PHONE_NUMBER + "=?", new String[]{phoneNumber.getPhoneNumber()}, null);

        // moveToFirst succeeds only when at least one row matched, so this is true for any
        // existing record; the cursor is closed either way.
        boolean hasRecord = ((c != null) && c.moveToFirst());
        if (c != null)
            c.close();

        return hasRecord;
    }

    /**
     * Checks if we should insert email contact.
     * <p/>
     * If contact email already exists on database then we don't insert them.
     */
    public boolean emailContactExistsOnDb(Lead contact) {
        Cursor c;
        // As with phones, the lead needs at least one email, and only the first in iteration order
        // is checked.
        EmailAddress email = (EmailAddress) contact.getEmails().toArray()[0];
        final Uri tableUri = EmailAddressDbSchema.CONTENT_URI;

        c = getContentResolver().query(tableUri, EmailAddressDbSchema.Query.PROJECTION,
                EmailAddressDbSchema.Columns.EMAIL + "=?", new String[]{email.getEmail()}, null);

        boolean hasRecord = ((c != null) && c.moveToFirst());
        if (c != null)
            c.close();

        return hasRecord;
    }


    /**
     * Checks if we should insert name contact.
     * If contact name already exists on database then we don't insert them.
     */
    public boolean nameExistsOnDb(Lead contact) {
        Cursor c;

        final Uri tableUri = ContactDbSchema.CONTENT_URI;

        // Both first and last name must match exactly, so a contact sharing only the first name
        // counts as new.
        c = getContentResolver().query(tableUri, LeadDbSchema.Query.PROJECTION,
                ContactDbSchema.Columns.FIRST_NAME.getName() + "=? AND " + ContactDbSchema.Columns.LAST_NAME.getName() + "=?", new String[]{contact.getFirstName(), contact.getLastName()}, null);

        boolean hasRecord = ((c != null) && c.moveToFirst());
        if (c != null)
            c.close();

        return hasRecord;
    }

    public boolean isFromPR() {
        return fromPR;
    }

    public void setFromPR(boolean fromPR) {
        this.fromPR = fromPR;
    }

    public RawContactsListener getListener() {
        return listener;
    }

    public void setListener(RawContactsListener listener) {
        this.listener = listener;
    }

    public StoreRecordsHelper getStoreHelper() {
        return storeHelper;
    }

    public void setStoreHelper(StoreRecordsHelper storeHelper) {
        this.storeHelper = storeHelper;
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public void setDatabaseHelper(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /**
     * The following method checks for valid recruit from Personal CPR import.
     * A recruit is valid when it has phone numbers, a valid first name and
     * has not already been submitted.
     */
    protected boolean validRecruit(Recruit personalRecruit, Cursor cursorPersonalSubmitted) {
        // The recruit is changed in place even if it is later rejected: a missing last name is
        // replaced by an empty one, the first email is selected and fields are stripped.
        boolean valid = false;
        if ((personalRecruit.getNumbers().size() > 0)
                && isValidFirstName(personalRecruit.getFirstName())) {
            if (TextUtils.isEmpty(personalRecruit.getLastName()))
                personalRecruit.setLastName("");
            if (personalRecruit.getEmails().size() > 0)
                personalRecruit.setEmailPos(0);

            personalRecruit.stripFields();

            // The name is checked again after stripFields so that the rule also applies to the
            // stripped value.
            if (isValidFirstName(personalRecruit.getFirstName())) {

                Recruit newItem = setSelectedPhones(personalRecruit);
                newItem.convertPhonesAndEmailsFromArray();

                // Only once phones are chosen and converted is the recruit compared against the
                // submitted rows.
                if (!recruitAlreadyImported(newItem, cursorPersonalSubmitted)) {
                    valid = true;
                }

            }
        }

        return valid;

    }

    protected Recruit recruitFromLead(Lead lead, Cursor cursorPersonalSubmitted) {
        Recruit personalRecruit = new Recruit();
        // Names are trimmed before use, and the relation type is always reset to 0 for a new
        // recruit.
        personalRecruit.setFirstName(lead.getFirstName().trim());
        personalRecruit.setLastName(lead.getLastName().trim());
        personalRecruit.setFacebookId(lead.getFacebookId());
        personalRecruit.setRelationType(0);
        String personalRecruitName = personalRecruit.getFullName();
        if (personalRecruitName == null || TextUtils.isEmpty(personalRecruitName.trim())) {
            // Contacts without a name get no numbers or emails
            return personalRecruit;
        }

        int indexOfSpace = personalRecruitName.lastIndexOf(" ");
        if (indexOfSpace == -1)
            indexOfSpace = personalRecruitName.length();

        personalRecruit.setNumbers(lead.getNumbers());

        if (personalRecruit.getNumbers().size() > 0) {
            // Failing numbers are collected and removed after the loop, because removing from the
            // set while iterating it would throw ConcurrentModificationException.
            ArrayList<PhoneNumber> phoneNumbersToRemove = new ArrayList<>();
            for (PhoneNumber phoneNumber : personalRecruit.getNumbers()) {
                // For example, a formatted 15551234567 loses its leading 1 and is stored as
                // 5551234567, while an 8-digit result gives null and the number is dropped.
                String tenDigitNumber = getTenDigitNumber(digitPhoneFormatter.format(phoneNumber.getPhoneNumber()));
                if (tenDigitNumber != null)
                    phoneNumber.setPhoneNumber(tenDigitNumber);
                else phoneNumbersToRemove.add(phoneNumber);
            }
            if (phoneNumbersToRemove.size() > 0)
                personalRecruit.getNumbers().removeAll(phoneNumbersToRemove);
        }

        personalRecruit.setEmails(lead.getEmails());
        return personalRecruit;
    }

    /**
     * The following method checks to see if the contact has already
     * been submitted.
     */
    Boolean recruitAlreadyImported(Recruit personalRecruit, Cursor cursorPersonalSubmitted) {
        // Scans from the first row until some row reports this recruit as submitted. The
        // moveToFirst resets the cursor, so each call sees every row regardless of where a
        // previous call left it. A null or empty cursor means not imported.
        Boolean alreadyImported = false;

        PersonalRecruitsSubmitted personalRecruitsSubmitted;
        if (cursorPersonalSubmitted != null && cursorPersonalSubmitted.getCount() > 0) {
            cursorPersonalSubmitted.moveToFirst();
            do {
                personalRecruitsSubmitted = PersonalRecruitsSubmitted
                        .fromCursor(cursorPersonalSubmitted);
                if (personalRecruitsSubmitted
                        .isContactSubmitted(personalRecruit)) {
                    alreadyImported = true;
                    break;
                }
            } while (cursorPersonalSubmitted.moveToNext());
        }
        return alreadyImported;
    }

    private Boolean isValidFirstName(String firstName) {
        return !TextUtils.isEmpty(firstName) && !relatives.contains(firstName.toLowerCase(Locale.US));
    }

    /**
     * Set the first and second phone positions of the item, preferring
     * cell numbers over all other types.
     */
    private Recruit setSelectedPhones(Recruit personalRecruit) {
        // A single number needs no choice: it takes position 0, and the second position is left as
        // it was.
        if (personalRecruit.getNumbers().size() == 1) {
            personalRecruit.setFirstPhonePosition(0);
            return personalRecruit;
        }

        // count is how many positions remain to fill, at most two, and -1 marks an unset position.
        // Cell numbers fill positions first, then other types, each in iteration order. Example:
        // types HOM, CEL, WRK give first position 1 (the CEL) and second position 0 (the HOM);
        // count then reaches 0 and WRK is ignored.
        int count = 2;
        int i = 0;
        for (PhoneNumber phone : personalRecruit.getNumbers()) {
            if (count > 0 && phone.getPhoneNumberType().equals(PhoneNumberType.CEL.toString())) {
                if (personalRecruit.getFirstPhonePosition() == -1)
                    personalRecruit.setFirstPhonePosition(i);
                else if (personalRecruit.getSecondPhonePosition() == -1)
                    personalRecruit.setSecondPhonePosition(i);
                count--;
            }
            i++;
        }
        i = 0;
        for (PhoneNumber phone : personalRecruit.getNumbers()) {
            if (count > 0 && !phone.getPhoneNumberType().equals(PhoneNumberType.CEL.toString())) {
                if (personalRecruit.getFirstPhonePosition() == -1)
                    personalRecruit.setFirstPhonePosition(i);
                else if (personalRecruit.getSecondPhonePosition() == -1)
                    personalRecruit.setSecondPhonePosition(i);
                count--;
            }
            i++;
        }
        return personalRecruit;

    }


    private Set<PhoneNumber> getAllRecruitPhones(Cursor contactCursor) {

        Set<PhoneNumber> phoneNumbers = new HashSet<>();
        // contactCursor must sit on a row that has a CONTACT_ID column. All phone rows of that
        // contact are read, normalized to ten digits and typed via getPhoneNumberType; numbers
        // that fail normalization are skipped.
        String contactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
        Cursor phones = VectorApplication.getInstance().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (phones != null) {
            if (phones.getCount() > 0) {
                while (phones.moveToNext()) {
                    if (isStopped())
                        break;
                    int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String pNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    pNumber = getTenDigitNumber(digitPhoneFormatter.format(pNumber));
                    if (!TextUtils.isEmpty(pNumber)) {
                        PhoneNumber phoneNumber = new PhoneNumber();
                        phoneNumber.setPhoneNumber(digitPhoneFormatter.format(pNumber));
                        phoneNumber.setPhoneNumberType(getPhoneNumberType(type).toString());
                        phoneNumber.setOwnerType(LeadSource.class.getSimpleName());

                        phoneNumbers.add(phoneNumber);
                    }
                }
            }
            phones.close();
        }
        return phoneNumbers;
    }

    private String getTenDigitNumber(String number) {
        String retStr = preparePhoneNumber(number);
        // Seven-digit local numbers get the area_code preference prepended. Anything not exactly
        // ten characters afterwards returns null; for example, 5551234 with area code 212 becomes
        // 2125551234.
        if (retStr.length() == 7) {
            String areaCode = PreferencesManager.getInstance().getString("area_code","");
            retStr = areaCode + retStr;
        }
        if (retStr.length() != 10)
            retStr = null;
        return retStr;
    }

    private String preparePhoneNumber(String number) {
        // Strip the US country code
        if (number.indexOf("+1") == 0 && number.length()>2) {
            number = number.substring(2, number.length());
        }
        // A bare leading 1 is removed only at 11 characters, so 15551234567 becomes 5551234567
        // while a 10-digit number starting with 1 is kept.
        if (number.length() == 11 && number.indexOf("1") == 0) {
            number = number.substring(1, number.length());
        }

        return number;
    }

    /**
     * Get phone number type for proper pigeon hole
     */
    public PhoneNumberType getPhoneNumberType(int type) {
        PhoneNumberType phoneNumberType;
        // Because setSelectedPhones prefers CEL, a work mobile mapped to WRK ranks with the
        // non-cell numbers. Every unlisted Android type, such as TYPE_OTHER or a custom label,
        // becomes CUS.
        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                phoneNumberType = PhoneNumberType.HOM;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                phoneNumberType = PhoneNumberType.CEL;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                phoneNumberType = PhoneNumberType.WRK;
                break;
            default:
                phoneNumberType = PhoneNumberType.CUS;
                break;
        }
        return phoneNumberType;
    }


}
