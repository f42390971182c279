/*
 * Merges raw contacts that look like duplicates into leads and saves them, either as unprocessed
 * lead sources or, in recruit mode, as recruit rows. getMergedContacts loads the raw rows whose
 * merge flag for the current mode is still 0. getMergeContactsWithWhere groups them under match
 * keys and picks one key per group. generateContactsFromRawKeys walks those keys inside one
 * database transaction, flagging every grouped raw row as merged and passing the combined names,
 * phones and emails to createContactFromRaw. The fromPR flag set in the constructor decides which
 * merge column is used and where each lead is stored.
 */
package com.velmelix.helpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Joiner;
import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.PersonalRecruitsSubmittedDbSchema;
import com.velmelix.db.RawContactDbSchema;
import com.velmelix.db.RecruitDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.EmailAddress;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.RawContact;
import com.velmelix.db.entity.RawEmailAddress;
import com.velmelix.db.entity.RawPhoneNumber;
import com.velmelix.db.entity.Recruit;
import com.velmelix.formatter.DigitPhoneFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.text.WordUtils;

public class MergeContactsHelper extends BaseContactsHelper {
    public static final int ID = 99;

    public MergeContactsHelper(boolean fromPR) {
        this.fromPR = fromPR;
    }

    @Override
    public List<Lead> getMergedContacts() {
        getListener().postProgress("Merging Duplicates");

        List<Lead> unprocessedLeads = new ArrayList<Lead>();

        // Only rows whose flag for the current mode is 0 are loaded, so rows flagged by an earlier
        // run are not grouped again.
        unprocessedLeads = getMergeContactsWithWhere((fromPR) ? RawContactDbSchema.Columns.MERGED_INTO_RECRUIT.getName() + "=" + "0" : RawContactDbSchema.Columns.MERGED_INTO_CONTACT.getName() + "=" + "0",true);

        getListener().postProgress("Saving Imported Contacts");

        return unprocessedLeads;
    }

    /**
     * Groups raw contacts in two passes and returns the leads built from the chosen keys. The
     * first pass files each contact under its keys and flags it as a duplicate when one of them
     * already exists. The second pass picks one representative key for each contact that was never
     * flagged.
     */
    private List<Lead> getMergeContactsWithWhere(String where, boolean showStatusMessage) {

        List<RawContact> array = new ArrayList<RawContact>();
        List<String> finalRawContacts = new ArrayList<String>();
        List<RawContact> matchedContacts = new ArrayList<RawContact>();
        Map<String, List<RawContact>> contactsMap = new HashMap<String, List<RawContact>>();

        // Every matching row is read into memory first. An empty or null cursor leaves the array
        // empty, and the method then returns an empty list.
        Cursor cursor = getContentResolver().query(RawContactDbSchema.CONTENT_URI, RawContactDbSchema.Query.PROJECTION, where, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                RawContact leadSource = RawContact.fromCursor(cursor, getContentResolver());
                array.add(leadSource);
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        // There are four kinds of key, each a plain string concatenation: name plus phone, name
        // plus email, the email alone, and a CEL-labelled phone alone. A contact whose key already
        // exists is still appended to that key's list but is added to matchedContacts, so its
        // later blocks are skipped. The check runs only before each block, so a contact flagged
        // midway through a block still files the rest of that block's keys.
        for (RawContact contact : array) {
            if (contact.getPhoneNumbers().size() > 0 && !matchedContacts.contains(contact)) {
                for (RawPhoneNumber phoneNumber : contact.getPhoneNumbers()) {
                    String key = contact.getFirstName() +  contact.getLastName() + phoneNumber.getPhoneNumber();
                    List<RawContact> appendContacts = contactsMap.get(key);
                    if (appendContacts == null) {
                        appendContacts = new ArrayList<RawContact>();
                        contactsMap.put(key, appendContacts);
                    } else {
                        matchedContacts.add(contact);
                    }
                    appendContacts.add(contact);
                }
            }
            if (contact.getEmailsAddresses().size() > 0 && !matchedContacts.contains(contact)) {
                for (RawEmailAddress emailAddress : contact.getEmailsAddresses()) {
                    String key = contact.getFirstName() +  contact.getLastName() + emailAddress.getEmail();
                    List<RawContact> appendContacts = contactsMap.get(key);
                    if (appendContacts == null) {
                        appendContacts = new ArrayList<RawContact>();
                        contactsMap.put(key, appendContacts);
                    } else {
                        matchedContacts.add(contact);
                    }
                    appendContacts.add(contact);
                }
            }
            if (contact.getEmailsAddresses().size() > 0 && !matchedContacts.contains(contact)) {
                for (RawEmailAddress emailAddress : contact.getEmailsAddresses()) {
                    List<RawContact> appendContacts2 = contactsMap.get(emailAddress.getEmail());
                    if (appendContacts2 == null) {
                        appendContacts2 = new ArrayList<RawContact>();
                        contactsMap.put(emailAddress.getEmail(), appendContacts2);
                    } else {
                        matchedContacts.add(contact);
                    }
                    appendContacts2.add(contact);
                }
            }
            if (contact.getPhoneNumbers().size() > 0 && !matchedContacts.contains(contact)) {
                for (RawPhoneNumber phoneNumber : contact.getPhoneNumbers()) {
                    // Only phones labelled CEL, compared ignoring case, are keyed without the
                    // name.
                    if (phoneNumber.getPhoneLabel().equalsIgnoreCase("CEL")) {
                        List<RawContact> appendContacts2 = contactsMap.get(phoneNumber.getPhoneNumber());
                        if (appendContacts2 == null) {
                            appendContacts2 = new ArrayList<RawContact>();
                            contactsMap.put(phoneNumber.getPhoneNumber(), appendContacts2);
                        } else {
                            matchedContacts.add(contact);
                        }
                        appendContacts2.add(contact);
                    }
                }
            }
        }

        // A contact flagged in the first pass keeps bestMatch empty, yet its raw row is still
        // merged because it sits in the list of the key it collided with. Example: A (John Smith,
        // 555, j@x) and B (John Smith, 555). Key JohnSmith555 gets the list [A, B] and B is
        // flagged. A's second pass picks JohnSmith555, and finalRawContacts becomes [JohnSmith555,
        // empty].
        for (RawContact contact : array) {
            String bestMatch = "";
            if (contact.getPhoneNumbers().size() > 0 && !matchedContacts.contains(contact)) {
                for (RawPhoneNumber phoneNumber : contact.getPhoneNumbers()) {
                    String key = contact.getFirstName() + contact.getLastName() + phoneNumber.getPhoneNumber();
                    List<RawContact> appendContacts = contactsMap.get(key);
                    // This is assigned on every iteration, so after the loop bestMatch holds the
                    // name-and-phone key of the last phone, whether or not that key is shared.
                    bestMatch = key;
                    if (appendContacts != null && appendContacts.size() > 1) {
                        continue;
                    }
                    bestMatch = key;
                }
            }
            if (contact.getEmailsAddresses().size() > 0 && !matchedContacts.contains(contact)) {
                for (RawEmailAddress emailAddress : contact.getEmailsAddresses()) {
                    String key = contact.getFirstName() + contact.getLastName() + emailAddress.getEmail();
                    // Sharing is tested on the email-alone list, but a hit stores the
                    // name-and-email key. An unshared email is used only if no phone key was
                    // chosen.
                    List<RawContact> appendContacts = contactsMap.get(emailAddress.getEmail());
                    if (appendContacts != null && appendContacts.size() > 1) {
                        bestMatch = key;
                        continue;
                    }
                    if (bestMatch.equalsIgnoreCase("")) {
                        bestMatch = key;
                    }
                }
            }
            // A later block overrides an earlier one only when its key's list holds more than one
            // contact. So a shared CEL phone beats a shared email, which beats the name keys.
            if (contact.getEmailsAddresses().size() > 0 && !matchedContacts.contains(contact)) {
                for (RawEmailAddress emailAddress : contact.getEmailsAddresses()) {
                    List<RawContact> appendContacts = contactsMap.get(emailAddress.getEmail());
                    if (appendContacts != null && appendContacts.size() > 1) {
                        bestMatch = emailAddress.getEmail();
                        continue;
                    }
                    if (bestMatch.equalsIgnoreCase("")) {
                        bestMatch = emailAddress.getEmail();
                    }
                }
            }
            if (contact.getPhoneNumbers().size() > 0 && !matchedContacts.contains(contact)) {
                for (RawPhoneNumber phoneNumber : contact.getPhoneNumbers()) {
                    if (phoneNumber.getPhoneLabel().equalsIgnoreCase("CEL")) {
                        List<RawContact> appendContacts = contactsMap.get(phoneNumber.getPhoneNumber());
                        if (appendContacts != null && appendContacts.size() > 1) {
                            bestMatch = phoneNumber.getPhoneNumber();
                            continue;
                        }
                        if (bestMatch.equalsIgnoreCase("")) {
                            bestMatch = phoneNumber.getPhoneNumber();
                        }
                    }
                }
            }
            // Contacts that chose the same key yield one entry, so each group becomes one lead.
            if (!finalRawContacts.contains(bestMatch)) {
                finalRawContacts.add(bestMatch);
            }
        }

        return generateContactsFromRawKeys(finalRawContacts, contactsMap, showStatusMessage);
    }

    /**
     * Builds one lead per key, combining the names, phones and emails of every raw contact in that
     * key's list. Writes through db share one transaction. It is committed after the loop,
     * including when isStopped breaks out early, and is rolled back if an exception escapes.
     */
    private List<Lead> generateContactsFromRawKeys(List<String> finalRawContacts, Map<String,List<RawContact>> contactsMap, boolean showStatusMessage) {
        int i = 0;
        int total = finalRawContacts.size();

        List<Lead> leads = new ArrayList<Lead>();

        Cursor cursorPersonalSubmitted = null;

        // In recruit mode the submitted personal recruits cursor is handed to recruitFromLead and
        // validRecruit. It is closed only after the transaction ends.
        if (fromPR) {
            cursorPersonalSubmitted = VectorApplication.getInstance().getContentResolver().query(PersonalRecruitsSubmittedDbSchema.CONTENT_URI, null, null, null, null);
            relatives.add("dad");
            relatives.add("mom");
            relatives.add("brother");
            relatives.add("sister");
            digitPhoneFormatter = new DigitPhoneFormatter();
        }

        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

        db.beginTransaction();
        try {

        for (String key : finalRawContacts) {
            if (isStopped()) {
                break;
            }

            i++;
            // total includes the empty key, which is counted here but produces no lead.
            if (showStatusMessage)
                getListener().postProgress("Duplicate Check " + i + " of " + total);
            if (!key.equalsIgnoreCase("")) {
                List<RawContact> contacts = contactsMap.get(key);

                List<RawPhoneNumber> allPhoneNumbers = new ArrayList<RawPhoneNumber>();
                List<String> allPhoneNumbersStrings = new ArrayList<String>();
                List<String> allEmailAddresses = new ArrayList<String>();
                List<String> allFirstNames = new ArrayList<String>();
                List<String> allLastNames = new ArrayList<String>();

                if (contacts != null) {
                    for (RawContact contact : contacts) {

                        // Names are lowercased before the distinct check, so John and JOHN count
                        // once. A null name is left out.
                        if (contact.getFirstName() != null && !allFirstNames.contains(contact.getFirstName().toLowerCase())) {
                            allFirstNames.add(contact.getFirstName().toLowerCase());
                        }

                        if (contact.getLastName() != null && !allLastNames.contains(contact.getLastName().toLowerCase())) {
                            allLastNames.add(contact.getLastName().toLowerCase());
                        }

                        for (RawPhoneNumber phoneNumber : contact.getPhoneNumbers()) {
                            // Phones are deduplicated on their exact string, keeping the first
                            // RawPhoneNumber seen so its label is kept. 555-1234 and 5551234
                            // therefore both remain.
                            if (!allPhoneNumbersStrings.contains(phoneNumber.getPhoneNumber())) {
                                allPhoneNumbersStrings.add(phoneNumber.getPhoneNumber());
                                allPhoneNumbers.add(phoneNumber);
                            }
                        }

                        for (RawEmailAddress emailAddress : contact.getEmailsAddresses()) {
                            if (!allEmailAddresses.contains(emailAddress.getEmail())) {
                                allEmailAddresses.add(emailAddress.getEmail());
                            }
                        }

                        // Each grouped row gets flag 1 for the current mode, on the object and in
                        // the provider, so the next getMergedContacts query excludes it.
                        ContentValues cv = new ContentValues();

                        if (fromPR) {
                            contact.setMergedIntoRecruit(true);
                            cv.put(RawContactDbSchema.Columns.MERGED_INTO_RECRUIT.getName(), 1);
                        } else {
                            contact.setMergedIntoContact(true);
                            cv.put(RawContactDbSchema.Columns.MERGED_INTO_CONTACT.getName(), 1);
                        }

                        getContentResolver().update(RawContactDbSchema.CONTENT_URI, cv, RawContactDbSchema.Columns._ID.getName() +
                                "=?", new String[]{"" + contact.get_id()});
                    }

                    Lead lead = createContactFromRaw(db, allFirstNames, allLastNames, allPhoneNumbers, allEmailAddresses, cursorPersonalSubmitted);
                    leads.add(lead);
                }
            }
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (cursorPersonalSubmitted != null) cursorPersonalSubmitted.close();
        return leads;
    }

    private Lead createContactFromRaw(SQLiteDatabase db, List<String> firstNames, List<String> lastNames, List<RawPhoneNumber> phoneNumbers, List<String> emailAddresses, Cursor cursorPersonalSubmitted) {
        // Distinct names are joined with spaces and each word is capitalised, so first names john
        // and jon become John Jon.
        String firstName = WordUtils.capitalize(Joiner.on(" ").join(firstNames));
        String lastName = WordUtils.capitalize(Joiner.on(" ").join(lastNames));

        Lead lead = new Lead();
        // When both joined names are empty, the lead keeps only its defaults and nothing is
        // stored, but the caller still adds it to its list.
        if (!(firstName.equalsIgnoreCase("")  && lastName.equalsIgnoreCase(""))) {
            lead.setRandomUuid();
            lead.setName(firstName + " " + lastName);
            lead.setFirstName(firstName);
            lead.setLastName(lastName);
            lead.setUnprocessed(true);
            lead.setUserType(0);
            lead.setDeleted(false);

            Set<EmailAddress> emails = new HashSet<EmailAddress>();
            for (String emailAddress : emailAddresses) {
                EmailAddress email = new EmailAddress();
                email.setEmail(emailAddress);
                email.setOwnerType(com.velmelix.db.entity.LeadSource.class.getSimpleName());

                emails.add(email);
            }

            lead.setEmails(emails);

            // A LinkedHashSet keeps phones in the order the group's raw contacts supplied them;
            // phones with a null number are dropped.
            Set<PhoneNumber> numbers = new LinkedHashSet<PhoneNumber>();
            for (RawPhoneNumber phoneNumber : phoneNumbers) {
                if (phoneNumber.getPhoneNumber() != null) {
                    PhoneNumber number = new PhoneNumber();
                    number.setPhoneNumber(phoneNumber.getPhoneNumber());
                    number.setPhoneNumberType(phoneNumber.getPhoneLabel());
                    number.setOwnerType(com.velmelix.db.entity.LeadSource.class.getSimpleName());
                    numbers.add(number);
                }
            }
            lead.setNumbers(numbers);

            if (fromPR) {
                // The recruit is inserted only if validRecruit accepts it, with HIDDEN forced to 1
                // when it is hidden; otherwise nothing is written.
                Recruit existingRecruit = recruitFromLead(lead, cursorPersonalSubmitted);
                if (validRecruit(existingRecruit, cursorPersonalSubmitted)) {
                    ContentValues cv = existingRecruit.toContentValues();
                    if (existingRecruit.isHidden())
                        cv.put(RecruitDbSchema.Columns.HIDDEN.getName(), "1");
                    db.insert(Table.RECRUIT.getName(), null, cv);
                }
            } else {
                // The returned owner id links the stored phones and emails to the lead source row
                // inserted on the same db.
                String ownerId = getDatabaseHelper().insertUnprocessedLeadSource(db, lead);
                getStoreHelper().updateOrSavePhonesAndEmails(db, lead, ownerId, false);
            }
        }

        return lead;
    }

    @Override
    public int getId() {
        return ID;
    }

    @Override
    public List<RawContact> getContacts() {
        return null;
    }
}
