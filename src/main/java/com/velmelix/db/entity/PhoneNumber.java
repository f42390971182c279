/*
 * Holds one phone number belonging to an owner, built from a cursor row by fixed column positions,
 * and compares instances by the number string alone. The type is kept as a string and resolved on
 * demand to a PhoneNumberType. The result is cached in a transient field, and setPhoneNumberType
 * clears that cache so a new string is looked up again.
 */
package com.velmelix.db.entity;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.LinkedList;

public class PhoneNumber extends EntityWithOwner {

    private static final long serialVersionUID = -3782615695435499596L;
    private String            phoneNumber;
    private String            phoneNumberType;

    private transient PhoneNumberType phoneNumberTypeEnum;

    @SkipFieldInContentValues
    private transient boolean isSelected;

    public PhoneNumber() {
        super();
    }

    @Override
    public String toString() {
        return "PhoneNumber [number=" + phoneNumber + ", numberType=" + phoneNumberType
                + " + contactId=" + ownerId + "]";
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String number) {
        this.phoneNumber = number;
    }

    public String getPhoneNumberType() {
        return phoneNumberType;
    }

    public void setPhoneNumberType(String numberType) {
        this.phoneNumberType = numberType;
        this.phoneNumberTypeEnum = null;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result;
        if (this == obj) {
            result = true;
        } else if (obj != null && obj instanceof PhoneNumber && phoneNumber != null) {
            PhoneNumber other = (PhoneNumber) obj;

            result = this.phoneNumber.equals(other.phoneNumber);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes only phoneNumber, matching equals; a null number gives 31 * 7 + 0 = 217.
        int result = 7;
        result = 31 * result + (this.phoneNumber != null ? this.phoneNumber.hashCode() : 0);
        return result;
    }

    public static LinkedList<PhoneNumber> getPhonesFromCursor(Cursor c) {
        LinkedList<PhoneNumber> result = new LinkedList<PhoneNumber>();
        // A null or empty cursor yields an empty list. Otherwise every row from the first is read,
        // leaving the cursor past the last row.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                result.add(getPhoneNumber(c));
            } while (c.moveToNext());
        }
        return result;
    }

    /**
     * Reads the current row without moving the cursor. Columns: 0 _id, 1 id, 2 deleted (1 means
     * true), 3 profile, 4 owner id, 5 owner type, 6 number, 7 type.
     */
    public static PhoneNumber getPhoneNumber(Cursor c) {
        PhoneNumber phone = new PhoneNumber();
        phone.setId(c.getString(1));
        phone.set_id(c.getLong(0));
        phone.setOwnerId(c.getString(4));
        phone.setOwnerType(c.getString(5));
        phone.setDeleted(c.getInt(2) == 1);
        phone.setPhoneNumber(c.getString(6));
        phone.setProfileId(c.getString(3));
        phone.setPhoneNumberType(c.getString(7));
        return phone;
    }

    public PhoneNumberType getPhoneNumberTypeEnum() {
        // A null or empty type string always resolves to CEL, overriding any value given to
        // setPhoneNumberTypeEnum.
        if(TextUtils.isEmpty(getPhoneNumberType())) {
            phoneNumberTypeEnum = PhoneNumberType.CEL;
        }

        if (phoneNumberTypeEnum == null) {
            // An unrecognised string gives null, which is not cached, so the lookup repeats on
            // every call.
            phoneNumberTypeEnum = PhoneNumberType.getTypeFromString(getPhoneNumberType());
        }
        return phoneNumberTypeEnum;
    }

    public void setPhoneNumberTypeEnum(PhoneNumberType phoneNumberTypeEnum) {
        this.phoneNumberTypeEnum = phoneNumberTypeEnum;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
