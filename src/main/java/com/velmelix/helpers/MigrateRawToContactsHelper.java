/*
 * Copies each raw contact one-to-one into a lead, with no duplicate grouping, and flags its raw
 * row as merged for the current mode. getMergedContacts runs getMigrateContacts on rows whose flag
 * is 0. In recruit mode it runs it again on rows whose recruit flag is 1 and returns that second
 * result. Leads are stored, through the store helper, only outside recruit mode.
 */
package com.velmelix.helpers;

import android.content.ContentValues;
import android.database.Cursor;

import com.velmelix.db.RawContactDbSchema;
import com.velmelix.db.entity.EmailAddress;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.RawContact;
import com.velmelix.db.entity.RawEmailAddress;
import com.velmelix.db.entity.RawPhoneNumber;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MigrateRawToContactsHelper extends BaseContactsHelper {
    public static final int ID = 98;

    public MigrateRawToContactsHelper(boolean fromPR) {
        this.fromPR = fromPR;
    }

    @Override
    public List<Lead> getMergedContacts() {
        List<Lead> unprocessedLeads = new ArrayList<Lead>();

        // In recruit mode the first call sets every loaded row's flag to 1, so the second query
        // returns those rows as well, and its list replaces the first.
        unprocessedLeads = getMigrateContacts((fromPR) ? RawContactDbSchema.Columns.MERGED_INTO_RECRUIT.getName() + "=" + "0" : RawContactDbSchema.Columns.MERGED_INTO_CONTACT.getName() + "=" + "0");

        if (fromPR) {
            String where = RawContactDbSchema.Columns.MERGED_INTO_RECRUIT.getName() + "=" + "1";
            unprocessedLeads = getMigrateContacts(where);
        }

        getListener().postProgress("All Done");

        return unprocessedLeads;
    }

    private List<Lead> getMigrateContacts(String where) {
        List<Lead> leads = new ArrayList<Lead>();
        List<RawContact> array = new ArrayList<RawContact>();

        Cursor cursor = getContentResolver().query(RawContactDbSchema.CONTENT_URI, RawContactDbSchema.Query.PROJECTION, where, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                RawContact leadSource = RawContact.fromCursor(cursor, getContentResolver());
                array.add(leadSource);
            } while (cursor.moveToNext());
        }
        // All rows are read and the cursor is closed before the loop updates any of them.
        if (cursor != null) {
            cursor.close();
        }

        int i = 0;
        int total = array.size();
        for (RawContact rawContact : array) {
            i++;
            getListener().postProgress("Saving Contact " + i + " of " + total);
            // The lead takes the raw full name as is, with no capitalising, and gets the same
            // default flags as merged leads.
            Lead lead = new Lead();
            lead.setRandomUuid();
            lead.setName(rawContact.getFullName());
            lead.setFirstName(rawContact.getFirstName());
            lead.setLastName(rawContact.getLastName());
            lead.setUnprocessed(true);
            lead.setUserType(0);
            lead.setDeleted(false);

            Set<EmailAddress> emails = new HashSet<EmailAddress>();
            for (RawEmailAddress emailAddress : rawContact.getEmailsAddresses()) {
                EmailAddress email = new EmailAddress();
                email.setEmail(emailAddress.getEmail());
                email.setOwnerType(LeadSource.class.getSimpleName());

                emails.add(email);
            }

            lead.setEmails(emails);

            Set<PhoneNumber> numbers = new LinkedHashSet<PhoneNumber>();
            for (RawPhoneNumber phoneNumber : rawContact.getPhoneNumbers()) {
                if (phoneNumber.getPhoneNumber() != null) {
                    PhoneNumber number = new PhoneNumber();
                    number.setPhoneNumber(phoneNumber.getPhoneNumber());
                    number.setPhoneNumberType(phoneNumber.getPhoneLabel());
                    number.setOwnerType(LeadSource.class.getSimpleName());
                    numbers.add(number);
                }
            }
            lead.setNumbers(numbers);

            ContentValues cv = new ContentValues();

            if (fromPR) {
                rawContact.setMergedIntoRecruit(true);
                cv.put(RawContactDbSchema.Columns.MERGED_INTO_RECRUIT.getName(), 1);
            } else {
                rawContact.setMergedIntoContact(true);
                cv.put(RawContactDbSchema.Columns.MERGED_INTO_CONTACT.getName(), 1);
            }

            // Rows are updated one at a time with no transaction, so a failure partway leaves
            // earlier rows flagged, and outside recruit mode already stored.
            this.getContentResolver().update(RawContactDbSchema.CONTENT_URI, cv, RawContactDbSchema.Columns._ID.getName() +
                    "=?", new String[]{"" + rawContact.get_id()});
            // In recruit mode the lead is only returned, never stored.
            if (!fromPR) {
                this.getStoreHelper().insertUnprocessedLeadSource(lead);
            }

            leads.add(lead);
        }

        return leads;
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
