/*
 * Exports each rep as its own batch of contact operations, applied in a background task.
 * getOperations either creates a raw contact whose data rows refer back to it, or clears the name,
 * phone and e-mail rows of the raw contact that findRawContact found, and then inserts the current
 * ones. The account name is read by the type lookup, the search and the insert, so setAccountName
 * must be called before createPDIListContacts. The toast counts only the batches that went
 * through.
 */
package com.velmelix.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.widget.Toast;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.EmailAddress;
import com.velmelix.db.entity.ManagerRepContact;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.PhoneNumberType;
import com.velmelix.db.entity.Profile;

import java.util.ArrayList;
import java.util.Map;

/**
 * Writes the manager's reps into the phone's contacts, under the account set by setAccountName.
 * A rep is found again by its profile id, kept as the raw contact's source id, so a second export
 * replaces the rep's name, phones and e-mails instead of adding a copy.
 */
public class ContactUtils {
    private static final String TAG = ContactUtils.class.getSimpleName();

    /**
     * Used to find the account type, to fill the new raw contact's account and to match existing
     * raw contacts.
     */
    private String accountName;

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Runs in the background and tells the user how many reps were saved.
     */
    public void createPDIListContacts(final Activity activity, Map<String, ManagerRepContact> contacts) {
        // The map's values are copied into a list before the task starts, so the loop runs over
        // this snapshot.
        final ArrayList<ManagerRepContact> reps = new ArrayList<ManagerRepContact>(contacts.values());
        final ContentResolver resolver = activity.getContentResolver();
        // Looked up on the calling thread; this is null when no account has the name.
        final String accountType = getAccountType(activity);

        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int saved = 0;
                for (ManagerRepContact rep : reps) {
                    // There is one batch per rep, so a failing batch loses only that rep: five
                    // reps with one failure save four, and the toast shows 4.
                    try {
                        resolver.applyBatch(ContactsContract.AUTHORITY, getOperations(resolver, rep, accountType));
                        saved++;
                    } catch (Exception e) {
                        L.e(TAG, "Can't save contact: " + e.getMessage());
                    }
                }
                return saved;
            }

            @Override
            protected void onPostExecute(Integer saved) {
                // The count picks the plural form and also fills in the message's number.
                Toast.makeText(activity, activity.getResources().getQuantityString(R.plurals.pdi_contacts_saved, saved, saved),
                        Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    private String getAccountType(Activity activity) {
        for (Account account : AccountManager.get(activity).getAccounts()) {
            if (account.name.equals(accountName)) {
                return account.type;
            }
        }
        return null;
    }

    private ArrayList<ContentProviderOperation> getOperations(ContentResolver resolver, ManagerRepContact rep, String accountType) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Profile profile = rep.getProfile();
        // A found id means the contact is replaced; -1 means it is created.
        long rawContactId = findRawContact(resolver, profile.getProfileId());

        if (rawContactId < 0) {
            // This must stay operation 0 because newDataInsert back-references index 0.
            operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, accountType)
                    .withValue(RawContacts.ACCOUNT_NAME, accountName)
                    .withValue(RawContacts.SOURCE_ID, profile.getProfileId())
                    .build());
        } else {
            // Only these three kinds are deleted, so other data on the contact stays; the inserts
            // below then replace these rows rather than add to them.
            operations.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + " IN (?,?,?)",
                            new String[]{String.valueOf(rawContactId), StructuredName.CONTENT_ITEM_TYPE,
                                    Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE})
                    .build());
        }

        operations.add(newDataInsert(rawContactId, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, profile.getName())
                .withValue(StructuredName.FAMILY_NAME, profile.getLastName())
                .build());

        if (rep.getPhoneNumbers() != null) {
            for (PhoneNumber phone : rep.getPhoneNumbers()) {
                // Blank numbers are skipped; a null type becomes TYPE_OTHER in getPhoneType.
                if (!TextUtils.isEmpty(phone.getPhoneNumber())) {
                    operations.add(newDataInsert(rawContactId, Phone.CONTENT_ITEM_TYPE)
                            .withValue(Phone.NUMBER, phone.getPhoneNumber())
                            .withValue(Phone.TYPE, getPhoneType(phone.getPhoneNumberTypeEnum()))
                            .build());
                }
            }
        }

        if (rep.getEmailAddresses() != null) {
            for (EmailAddress email : rep.getEmailAddresses()) {
                if (!TextUtils.isEmpty(email.getEmail())) {
                    operations.add(newDataInsert(rawContactId, Email.CONTENT_ITEM_TYPE)
                            .withValue(Email.ADDRESS, email.getEmail())
                            .withValue(Email.TYPE, Email.TYPE_OTHER)
                            .build());
                }
            }
        }
        // For example, a new rep with one phone and two e-mails yields five operations: raw
        // contact, name, phone and two e-mails.
        return operations;
    }

    /**
     * A new raw contact is the first operation of the batch, so its rows point back to it.
     */
    private ContentProviderOperation.Builder newDataInsert(long rawContactId, String mimeType) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValue(Data.MIMETYPE, mimeType);
        // The back reference takes the id produced by operation 0 when the batch is applied.
        if (rawContactId < 0) {
            builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        } else {
            builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
        }
        return builder;
    }

    /**
     * Returns -1 when the account holds no contact for the profile.
     */
    private long findRawContact(ContentResolver resolver, String profileId) {
        long id = -1;
        // Matches on account name and source id, leaving out raw contacts flagged as deleted.
        Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.SOURCE_ID + "=? AND " + RawContacts.DELETED + "=0",
                new String[]{accountName, profileId}, null);
        if (cursor != null) {
            // When several rows match, the first one is used.
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return id;
    }

    private int getPhoneType(PhoneNumberType type) {
        if (type == null) {
            return Phone.TYPE_OTHER;
        }
        // CEL, HOM, WRK and FAX map to mobile, home, work and other fax; any other value gives
        // TYPE_OTHER.
        switch (type) {
            case CEL:
                return Phone.TYPE_MOBILE;
            case HOM:
                return Phone.TYPE_HOME;
            case WRK:
                return Phone.TYPE_WORK;
            case FAX:
                return Phone.TYPE_OTHER_FAX;
            default:
                return Phone.TYPE_OTHER;
        }
    }
}
