/*
 * Holds one contact row and, when it is built with fromCursor, the email addresses and phone
 * numbers whose contact id matches its row id. Each of those lists comes from its own
 * ContentResolver query. fromCursor must copy the row id before it runs the two loaders, because
 * both loaders filter on get_id(). exists looks in the contact table for a row with the same
 * address-book id, or the same Gmail id when the address-book id is empty. stripFields and
 * getFullName work only on the two name fields.
 */
package com.velmelix.db.entity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.velmelix.db.RawContactDbSchema;
import com.velmelix.db.RawEmailAddressDbSchema;
import com.velmelix.db.RawPhoneNumberDbSchema;

import java.util.ArrayList;
import java.util.List;

public class RawContact extends BaseEntity{
    private String addressBookId;
    private String gmailId;
    private String firstName;
    private String lastName;
    /**
     * Both merge flags stay null until they are set. fromCursor turns any non-zero column value
     * into true.
     */
    private Boolean mergedIntoContact;
    private Boolean mergedIntoRecruit;

    /**
     * These lists are null until fromCursor or a setter fills them. After fromCursor on a
     * non-empty cursor each list is non-null, and it is empty when no rows match.
     */
    private List<RawEmailAddress> emailsAddresses;
    private List<RawPhoneNumber> phoneNumbers;


    public String getAddressBookId() {
        return addressBookId;
    }

    public void setAddressBookId(String addressBookId) {
        this.addressBookId = addressBookId;
    }

    public String getGmailId() {
        return gmailId;
    }

    public void setGmailId(String gmailId) {
        this.gmailId = gmailId;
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

    /**
     * A missing or empty part is skipped. "Ann" and "Lee" give "Ann Lee", "Ann" alone gives "Ann "
     * with a trailing space, "Lee" alone gives "Lee", and two empty names give "".
     */
    public String getFullName(){
        String name = "";
        if (!TextUtils.isEmpty(getFirstName())) {
            name = name.concat(getFirstName() + " ");
        }
        if (!TextUtils.isEmpty(getLastName())) {
            name = name.concat(getLastName());
        }
        return name;
    }

    public Boolean getMergedIntoContact() {
        return mergedIntoContact;
    }

    public void setMergedIntoContact(Boolean mergedIntoContact) {
        this.mergedIntoContact = mergedIntoContact;
    }

    public Boolean getMergedIntoRecruit() {
        return mergedIntoRecruit;
    }

    public void setMergedIntoRecruit(Boolean mergedIntoRecruit) {
        this.mergedIntoRecruit = mergedIntoRecruit;
    }

    public List<RawEmailAddress> getEmailsAddresses() {
        return emailsAddresses;
    }

    public void setEmailsAddresses(List<RawEmailAddress> emailsAddresses) {
        this.emailsAddresses = emailsAddresses;
    }

    public List<RawPhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<RawPhoneNumber> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    /**
     * Reads columns 0 to 6 of the cursor's current row, so the caller must have moved the cursor
     * onto a row. The count check only guards an empty cursor, which yields an entity whose fields
     * are all null.
     */
    public static RawContact fromCursor(Cursor c, ContentResolver contentResolver) {
        RawContact rawContact = new RawContact();
        if (c.getCount() > 0) {
            rawContact.set_id(c.getInt(0));
            rawContact.setAddressBookId(c.getString(1));
            rawContact.setGmailId(c.getString(2));
            rawContact.setFirstName(c.getString(3));
            rawContact.setLastName(c.getString(4));
            rawContact.setMergedIntoContact(c.getInt(5) != 0);
            rawContact.setMergedIntoRecruit(c.getInt(6) != 0);

            // Both loaders bind get_id() as their filter value, so they must run after set_id
            // above.
            rawContact.loadEmailAddresses(contentResolver);
            rawContact.loadPhoneNumbers(contentResolver);
        }
        return rawContact;
    }

    /**
     * Queries the email table for rows whose contact id equals this row id, bound as a string. It
     * builds an entity for each row and replaces the email list, even when no rows come back.
     */
    private void loadEmailAddresses(ContentResolver contentResolver) {
        List<RawEmailAddress> addresses = new ArrayList<>();
        Cursor c = contentResolver.query(RawEmailAddressDbSchema.CONTENT_URI,
                RawEmailAddressDbSchema.Query.PROJECTION,
                RawEmailAddressDbSchema.Columns.CONTACT_ID.getName()+"=? ",
                new String[]{String.valueOf(get_id())},null);
        if (c != null && c.getCount()>0) {
            // A fresh query cursor sits before the first row, so it must be moved before the
            // do-while reads a row.
            c.moveToFirst();
            do {
                addresses.add(RawEmailAddress.fromCursor(c));
            } while (c.moveToNext());
        }
        // The cursor is closed whether or not it held rows.
        if (c != null) {
            c.close();
        }
        this.setEmailsAddresses(addresses);
    }

    /**
     * Works the same way as loadEmailAddresses, but against the phone-number table and the phone
     * list.
     */
    private void loadPhoneNumbers(ContentResolver contentResolver) {
        List<RawPhoneNumber> numbers = new ArrayList<>();
        Cursor c = contentResolver.query(RawPhoneNumberDbSchema.CONTENT_URI,
                RawPhoneNumberDbSchema.Query.PROJECTION,
                RawPhoneNumberDbSchema.Columns.CONTACT_ID.getName()+"=? ",
                new String[]{String.valueOf(get_id())},null);
        if (c != null && c.getCount()>0) {
            c.moveToFirst();
            do {
                numbers.add(RawPhoneNumber.fromCursor(c));
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        this.setPhoneNumbers(numbers);
    }

    /**
     * The match column and its value are chosen together. An addressBookId of "A1" queries
     * ADDRESS_BOOK_ID=A1, while a null or empty one falls back to GMAIL_ID with getGmailId().
     */
    public boolean exists(ContentResolver contentResolver) {
        String where = (this.isAddressBookContact() ?
                RawContactDbSchema.Columns.ADDRESS_BOOK_ID.getName() :
                RawContactDbSchema.Columns.GMAIL_ID.getName()) +"=?";
        String[] whereArgs = new String[] {
                this.isAddressBookContact() ? this.getAddressBookId() : this.getGmailId()
        };
        boolean result;
        Cursor cursor = contentResolver.query(RawContactDbSchema.CONTENT_URI,
                RawContactDbSchema.Query.PROJECTION,
                where,
                whereArgs,
                null);
        // moveToFirst returns false on an empty cursor, so the result is true exactly when at
        // least one row matches.
        result = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Null and "" both count as having no address-book id.
     */
    private boolean isAddressBookContact(){
        return (this.getAddressBookId()!=null && !this.getAddressBookId().isEmpty());
    }

    public void stripFields(){
        setFirstName(strip(firstName));
        setLastName(strip(lastName));
    }
    /**
     * Removes every character outside U+0020 to U+1F29. That includes tabs and newlines, and any
     * UTF-16 surrogate unit, since those lie above U+1F29. For example "Ann\tLee" becomes
     * "AnnLee". Null and "" are returned unchanged.
     */
    private String strip(String string){
        if(!TextUtils.isEmpty(string)) return string.replaceAll("[^\\u0020-\\u1F29]", "");
        return string;
    }
}
