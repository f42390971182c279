package com.velmelix.db.entity;

import java.util.ArrayList;

/**
 * A rep found by the import search, with the phones and emails the server sends along.
 */
public class ImportRepEntity extends Profile {

    private static final long serialVersionUID = -3401324143225728952L;

    @SkipFieldInContentValues
    private ArrayList<PhoneNumber> phones;
    @SkipFieldInContentValues
    private ArrayList<EmailAddress> emails;

    public ArrayList<PhoneNumber> getPhones() {
        return phones;
    }

    public ArrayList<EmailAddress> getEmails() {
        return emails;
    }
}
