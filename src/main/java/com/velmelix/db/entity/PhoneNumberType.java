/*
 * Enumerates phone number kinds with numeric ids. getTypeId folds every id above 3 into 3, so
 * getNameFromPos maps 0 to CEL up to 3 to CUS, the first constant whose folded id is 3, and
 * returns null for any other position.
 */
package com.velmelix.db.entity;

public enum PhoneNumberType {
    CEL(0), HOM(1), WRK(2), CUS(3), EXT(4), AD(5), ADV(6), FAX(7),OTH(8);

    private int typeId;

    private PhoneNumberType(int typeId) {
        this.typeId = typeId;
    }

    public int getTypeId() {
        return typeId <= 3 ? typeId : 3;
    }

    public static PhoneNumberType getTypeFromString(String type) {
        for (PhoneNumberType number : PhoneNumberType.values()) {
            // Exact, case-sensitive match against the constant names.
            if (type.equals(number.toString())) {
                return number;
            }
        }
        return null;
    }

    public static String getNameFromPos(int pos) {

        for (PhoneNumberType number : PhoneNumberType.values()) {
            if (pos == number.getTypeId()) {
                return number.toString();
            }
        }
        return null;
    }
}
