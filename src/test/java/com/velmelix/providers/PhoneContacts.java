/*
 * Backs the contacts URIs with an in-memory SQLite database built in onCreate: a raw_contacts
 * table and a single data table for every data kind. table maps a URI path to raw_contacts or to a
 * subquery over data that adds contact_id. For the phone and e-mail paths that subquery is
 * filtered by mimetype. insert and delete take the path without its leading slash as the table
 * name. add writes through the application's ContentResolver: one raw contact first, then one data
 * row per non-null value.
 */
package com.velmelix.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.robolectric.RuntimeEnvironment;

/**
 * The phone's contacts as far as the app reads and writes them: raw contacts of accounts, and
 * their data rows (name, phones, e-mails), each contact being one raw contact.
 */
public class PhoneContacts extends StandInProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) opens an in-memory database, so contacts last only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        // deleted defaults to 0, so a raw contact inserted with empty values, as add does, reads
        // as not deleted.
        db.execSQL("create table raw_contacts (_id integer primary key, account_name, account_type, sourceid,"
                + " deleted integer default 0)");
        db.execSQL("create table data (_id integer primary key, raw_contact_id, mimetype, data1, data2, data3)");
        return true;
    }

    private static String table(Uri uri) {
        switch (uri.getPath()) {
            case "/raw_contacts":
                return "raw_contacts";
            case "/data/phones":
                // contact_id repeats raw_contact_id because each contact is one raw contact, so
                // selecting by contact_id finds the same rows.
                return "(select raw_contact_id contact_id, * from data where mimetype='" + Phone.CONTENT_ITEM_TYPE + "')";
            case "/data/emails":
                return "(select raw_contact_id contact_id, * from data where mimetype='" + Email.CONTENT_ITEM_TYPE + "')";
            default:
                // Any other path, /data among them, reads every data row of every mimetype.
                return "(select raw_contact_id contact_id, * from data)";
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // "_id" is the null-column hack, so an empty ContentValues still inserts a row of
        // defaults; the new row id is appended to the request URI.
        return ContentUris.withAppendedId(uri, db.insert(uri.getPath().substring(1), "_id", values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The table comes from the same path rule as insert, so only plain table paths such as
        // /raw_contacts or /data match a real table.
        return db.delete(uri.getPath().substring(1), selection, args);
    }

    /** Stores a contact in the phone's address book, as its contacts app does; phone or email may be null. */
    public static void add(String first, String last, String phone, int phoneType, String email) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The raw contact's id is read back from the URI that insert returns, which ends in the
        // new row id.
        long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        // Each row is mimetype, data1, data2, data3. For the name row these hold the full name,
        // the first name and the last name. For the phone row data2 holds the given type, and the
        // e-mail type is always TYPE_HOME.
        String[][] rows = {{StructuredName.CONTENT_ITEM_TYPE, first + " " + last, first, last},
                {Phone.CONTENT_ITEM_TYPE, phone, String.valueOf(phoneType), null},
                {Email.CONTENT_ITEM_TYPE, email, String.valueOf(Email.TYPE_HOME), null}};
        for (String[] row : rows) {
            // A null phone or email skips its row; the name row is always written because string
            // concatenation never yields null.
            if (row[1] != null) {
                ContentValues values = new ContentValues();
                values.put(Data.RAW_CONTACT_ID, id);
                values.put(Data.MIMETYPE, row[0]);
                values.put("data1", row[1]);
                values.put("data2", row[2]);
                values.put("data3", row[3]);
                resolver.insert(Data.CONTENT_URI, values);
            }
        }
    }
}
