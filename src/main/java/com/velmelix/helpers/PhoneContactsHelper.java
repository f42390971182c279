package com.velmelix.helpers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.DatabaseHelper;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.RawContact;
import com.velmelix.db.entity.RawEmailAddress;
import com.velmelix.db.entity.RawPhoneNumber;
import com.velmelix.formatter.DigitPhoneFormatter;
import com.velmelix.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the phone's address book (names, phone numbers, emails) into the raw contact tables, one
 * raw contact per address book contact, for MergeContactsHelper to merge. Contacts already stored
 * under their address book id are skipped. Nothing is written to the address book.
 */
public class PhoneContactsHelper extends BaseContactsHelper {

    public static final String TAG = PhoneContactsHelper.class.getSimpleName();
    public static final int ID = 100;

    @Override
    public int getId() {
        return ID;
    }

    @Override
    public List<Lead> getMergedContacts() {
        return null;
    }

    /**
     * Returns the raw contacts stored by this run, or null when the address book can't be read.
     */
    @Override
    public List<RawContact> getContacts() {
        digitPhoneFormatter = new DigitPhoneFormatter();
        // The resolver and database helper are only handed over from the menu flow.
        ContentResolver resolver = getContentResolver() != null ? getContentResolver() : VectorApplication.getInstance().getContentResolver();
        DatabaseHelper dbHelper = getDatabaseHelper() != null ? getDatabaseHelper() : DatabaseHelper.getInstance(VectorApplication.getInstance());
        List<RawContact> contactList = new ArrayList<>();
        Cursor names;
        try {
            names = resolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME},
                    ContactsContract.Data.MIMETYPE + "=?", new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
        } catch (SecurityException e) {
            L.e(TAG, e.toString());
            return null;
        }
        if (names == null) {
            return contactList;
        }
        getListener().postProgress("Loading Contacts from Phone");
        Map<String, Map<String, RawPhoneNumber>> phones = readPhones(resolver);
        Map<String, Map<String, RawEmailAddress>> emails = readEmails(resolver);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // One transaction for all inserts. A stop ends the loop and what was stored is kept.
        db.beginTransaction();
        try {
            int total = names.getCount();
            int i = 0;
            Set<String> seenIds = new HashSet<>();
            while (names.moveToNext() && !isStopped()) {
                i++;
                getListener().postProgress("Saving Phone Contact " + i + " of " + total);
                String contactId = names.getString(0);
                // A contact joined from several accounts has one name row per account.
                if (!seenIds.add(contactId)) {
                    continue;
                }
                RawContact rawContact = new RawContact();
                rawContact.setAddressBookId(contactId);
                if (rawContact.exists(resolver)) {
                    continue;
                }
                String firstName = names.getString(1);
                String lastName = names.getString(2);
                if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                    firstName = names.getString(3);
                }
                Map<String, RawPhoneNumber> contactPhones = phones.get(contactId);
                Map<String, RawEmailAddress> contactEmails = emails.get(contactId);
                // Only contacts with a name and at least one phone number or email are stored
                if ((TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) || (contactPhones == null && contactEmails == null)) {
                    continue;
                }
                rawContact.setFirstName(firstName == null ? "" : firstName);
                rawContact.setLastName(lastName == null ? "" : lastName);
                rawContact.setMergedIntoContact(false);
                rawContact.setMergedIntoRecruit(false);
                rawContact.set_id(dbHelper.insertRawContact(db, rawContact));
                if (contactPhones != null) {
                    for (RawPhoneNumber phoneNumber : contactPhones.values()) {
                        phoneNumber.setContactId((int) rawContact.get_id());
                        dbHelper.insertRawPhoneNumber(db, phoneNumber);
                    }
                }
                if (contactEmails != null) {
                    for (RawEmailAddress emailAddress : contactEmails.values()) {
                        emailAddress.setContactId((int) rawContact.get_id());
                        dbHelper.insertRawEmailAddress(db, emailAddress);
                    }
                }
                contactList.add(rawContact);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            names.close();
        }
        return contactList;
    }

    /**
     * Phone numbers by address book contact id, reduced to digits and labelled with the
     * PhoneNumberType name (CEL, HOM, WRK, CUS).
     */
    private Map<String, Map<String, RawPhoneNumber>> readPhones(ContentResolver resolver) {
        Map<String, Map<String, RawPhoneNumber>> result = new HashMap<>();
        Cursor c = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                String number = digitPhoneFormatter.format(c.getString(1));
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                RawPhoneNumber phoneNumber = new RawPhoneNumber();
                phoneNumber.setPhoneNumber(number);
                phoneNumber.setPhoneLabel(getPhoneNumberType(c.getInt(2)).toString());
                getMap(result, c.getString(0)).put(number, phoneNumber);
            }
            c.close();
        }
        return result;
    }

    private Map<String, Map<String, RawEmailAddress>> readEmails(ContentResolver resolver) {
        Map<String, Map<String, RawEmailAddress>> result = new HashMap<>();
        Cursor c = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.ADDRESS},
                null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                if (TextUtils.isEmpty(c.getString(1))) {
                    continue;
                }
                RawEmailAddress emailAddress = new RawEmailAddress();
                emailAddress.setEmail(c.getString(1).trim());
                getMap(result, c.getString(0)).put(emailAddress.getEmail().toLowerCase(), emailAddress);
            }
            c.close();
        }
        return result;
    }

    /**
     * The values of one contact, keyed by number or lower-cased email so a value linked from
     * several accounts is stored once. LinkedHashMap keeps the address book order.
     */
    private static <T> Map<String, T> getMap(Map<String, Map<String, T>> map, String contactId) {
        Map<String, T> values = map.get(contactId);
        if (values == null) {
            values = new LinkedHashMap<>();
            map.put(contactId, values);
        }
        return values;
    }
}
