package com.velmelix.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

/**
 * What the device knows about its owner, read once in the constructor: the name of the owner's
 * profile contact, the first Google account and the line number. Each is empty when the device
 * does not have it or does not allow reading it. The reads touch the disk, so build it off the
 * main thread.
 */
public class OwnerInfo {

    private static final String TAG = "OwnerInfo";

    public String name = "";
    public String accountName = "";
    public String phone = "";

    public OwnerInfo(Activity activity) {
        name = readProfileName(activity);
        accountName = readGoogleAccount(activity);
        phone = readLineNumber(activity);
    }

    private static String readProfileName(Activity activity) {
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                    new String[] {ContactsContract.Profile.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return emptyIfNull(cursor.getString(0));
            }
        } catch (Exception e) {
            L.w(TAG, "Owner profile not readable: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    private static String readGoogleAccount(Activity activity) {
        try {
            Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
            if (accounts != null && accounts.length > 0) {
                return emptyIfNull(accounts[0].name);
            }
        } catch (Exception e) {
            L.w(TAG, "Accounts not readable: " + e);
        }
        return "";
    }

    private static String readLineNumber(Activity activity) {
        try {
            TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                return emptyIfNull(telephony.getLine1Number());
            }
        } catch (Exception e) {
            L.w(TAG, "Line number not readable: " + e);
        }
        return "";
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
