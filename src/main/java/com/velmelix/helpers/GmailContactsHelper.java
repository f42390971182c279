/*
 * Imports Google contacts into local raw-contact tables. The caller supplies a page of
 * ContactEntry objects and its ContactFeed, and getContacts turns them into RawContact records
 * through getAllContacts. Each entry not already stored gets names, emails and labelled phone
 * numbers, and is written inside one database transaction while progress messages go to the
 * listener. The entries, feed, database helper, content resolver and listener must all be set
 * before getContacts is called.
 */
package com.velmelix.helpers;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gdata.data.contacts.ContactEntry;
import com.google.gdata.data.contacts.ContactFeed;
import com.google.gdata.data.extensions.Email;
import com.google.gdata.data.extensions.Name;
import com.google.gdata.data.extensions.PhoneNumber;
import com.google.gdata.util.ServiceException;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.PhoneNumberType;
import com.velmelix.db.entity.RawContact;
import com.velmelix.db.entity.RawEmailAddress;
import com.velmelix.db.entity.RawPhoneNumber;
import com.velmelix.formatter.DigitPhoneFormatter;
import com.velmelix.utils.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GmailContactsHelper extends BaseContactsHelper {

    public static final String TAG = GmailContactsHelper.class.getName();
    public static final int ID = 101;
    public static final String WRK_TYPE = "work";
    public static final String CELL_TYPE = "mobile";
    public static final String HOME_TYPE = "home";
    /**
     * Hides the inherited digitPhoneFormatter. getContacts assigns this one, so the base class's
     * methods don't see it.
     */
    private DigitPhoneFormatter digitPhoneFormatter;
    private int currentTotal;
    private ContactFeed contactFeed;
    private List<ContactEntry> entries;

    public GmailContactsHelper() {
        currentTotal = 0;
    }

    @Override
    public List<RawContact> getContacts() {
        digitPhoneFormatter = new DigitPhoneFormatter();
        try {
            // Returns null rather than an empty list when no entries are set or a ServiceException
            // or IOException occurs; failures are only logged.
            if (entries != null && entries.size() > 0)
                return getAllContacts();
        } catch (ServiceException e) {
            L.e(TAG, e.toString());
        } catch (IOException e) {
            L.e(TAG, e.toString());
        }

        return null;
    }

    @Override
    public int getId() {
        return ID;
    }

    @Override
    public List<Lead> getMergedContacts() {
        return null;
    }

    public List<ContactEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<ContactEntry> entries) {
        this.entries = entries;
    }

    public List<RawContact> getAllContacts()
            throws
            ServiceException,
            IOException {
        int contactsEntriesCount;
        Name name;
        String fullName;
        String phoneType;
        String numberString;
        String emailString;
        long contactId;
        RawContact rawContact;

        contactsEntriesCount = getEntries().size();
        List<RawContact> contactList = new ArrayList<>(contactsEntriesCount);
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        // All inserts share one transaction. It commits if the loop finishes or breaks on the stop
        // flag, but an exception escaping the loop skips setTransactionSuccessful, so
        // endTransaction rolls back the whole page.
        db.beginTransaction();
        try {

        for (int i = 0; i < contactsEntriesCount; i++) {
            if (isStopped())
                break;
            // The count is offset by the feed's start index, so the second entry of a page
            // starting at 26 reads 27 of the total.
            getListener().postProgress("Saving GMail Contact " + (getContactFeed().getStartIndex() + i) + " of " + getContactFeed().getTotalResults());
            ContactEntry entry = getEntries().get(i);

            rawContact = new RawContact();
            rawContact.setGmailId(entry.getId());
            // Entries whose Gmail id is already stored are skipped before any parsing.
            if (rawContact.exists(getContentResolver()))
                continue;
            if (entry.hasName()) {
                name = entry.getName();
                // First and last names are read only when a full name exists. Without one,
                // fullName stays null and the entry is dropped further down.
                if (name.hasFullName()) {
                    if (name.hasGivenName()) {
                        rawContact.setFirstName(name.getGivenName().getValue());
                    } else {
                        rawContact.setFirstName("");
                    }

                    if (name.hasFamilyName()) {
                        rawContact.setLastName(name.getFamilyName().getValue());
                    } else {
                        rawContact.setLastName("");
                    }

                    fullName = name.getFullName().getValue();
                } else {
                    fullName = null;
                }
            } else {
                fullName = null;
            }
            // LinkedHashSet is for order, HashSet is not ordered
            Set<RawEmailAddress> emails = new LinkedHashSet<>(entry.getEmailAddresses().size());
            for (Email email : entry.getEmailAddresses()) {
                emailString = email.getAddress();
                RawEmailAddress emailAddress = new RawEmailAddress();
                emailAddress.setEmail(emailString);
                emails.add(emailAddress);
            }
            Set<RawPhoneNumber> phoneNumbers = new LinkedHashSet<>(entry.getPhoneNumbers().size());
            for (PhoneNumber pn : entry.getPhoneNumbers()) {
                numberString = pn.getPhoneNumber();
                // Numbers whose formatted form is empty are skipped, so they never count toward
                // the phone requirement below.
                if (TextUtils.isEmpty(digitPhoneFormatter.format(numberString)))
                    continue;
                RawPhoneNumber phoneNumber = new RawPhoneNumber();
                if (pn.getRel() != null) {
                    // The phone type is the fragment of the rel URI
                    phoneType = Uri.parse(pn.getRel()).getFragment();
                    if (phoneType != null) {
                        // For example, a rel ending in #mobile gives CEL and an unknown fragment
                        // gives CUS, while a null rel or one without a fragment leaves the label
                        // unset.
                        if (WRK_TYPE.equals(phoneType)) {
                            phoneNumber.setPhoneLabel(PhoneNumberType.WRK.toString());
                        } else if (CELL_TYPE.equals(phoneType)) {
                            phoneNumber.setPhoneLabel(PhoneNumberType.CEL.toString());
                        } else if (HOME_TYPE.equals(phoneType)) {
                            phoneNumber.setPhoneLabel(PhoneNumberType.HOM.toString());
                        } else {
                            phoneNumber.setPhoneLabel(PhoneNumberType.CUS.toString());
                        }
                    }
                }

                phoneNumber.setPhoneNumber(digitPhoneFormatter.format(numberString));
                phoneNumbers.add(phoneNumber);

            }

            // Only contacts with a name and at least one email or phone number are stored
            if (fullName == null || (emails.size() == 0 && phoneNumbers.size() == 0))
                continue;

            // The generated row id is stored on the contact so the emails and phones below can
            // reference it, narrowed to int.
            contactId = getDatabaseHelper().insertRawContact(db, rawContact);
            rawContact.set_id(contactId);

            for(RawEmailAddress emailAddress : emails) {
                emailAddress.setContactId((int) rawContact.get_id());
                getDatabaseHelper().insertRawEmailAddress(db,emailAddress);
            }
            for (RawPhoneNumber phoneNumber : phoneNumbers) {
                phoneNumber.setContactId((int) rawContact.get_id());
                getDatabaseHelper().insertRawPhoneNumber(db,phoneNumber);
            }
            // Only contacts stored in this call are returned, so skipped and already existing
            // entries are absent.
            contactList.add(rawContact);
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return contactList;
    }

    public int getCurrentTotal() {
        return currentTotal;
    }

    public void setCurrentTotal(int currentTotal) {
        this.currentTotal = currentTotal;
    }

    public ContactFeed getContactFeed() {
        return contactFeed;
    }

    public void setContactFeed(ContactFeed contactFeed) {
        this.contactFeed = contactFeed;
    }

}
