/*
 * Holds one postal-code row: city, province, time zone, daylight-saving flag and last-update text.
 * fromCursor fills the fields from a cursor that must be non-null and already positioned on the
 * wanted row; with zero rows it returns an instance whose fields are all null. toString leaves out
 * lastUpdate and both ids.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

public class ZipCode  extends BaseEntity {
    private static final long serialVersionUID = 293127869200816396L;
    private String zipCode;
    private String city;
    private String province;
    private String timeZone;
    private String lastUpdate;
    private Boolean daylightSaving;

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String postalCode) {
        this.zipCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Boolean getDaylightSaving() {
        return daylightSaving;
    }

    public void setDaylightSaving(Boolean daylightSaving) {
        this.daylightSaving = daylightSaving;
    }

    @Override
    public String toString() {
        return "ZipCode{" +
                "zipCode=" + zipCode +
                ", city=" + city +
                ", province=" + province +
                ", timeZone=" + timeZone +
                ", daylightSaving=" + daylightSaving +
                '}';
    }

    /**
     * Reads by fixed position: column 0 is the local id, 1 the id, 4 to 8 the text fields and 2
     * the daylight flag. Column 3 is not read, so the query's column order must match.
     */
    public static ZipCode fromCursor(Cursor cursor) {
        ZipCode zipCode = new ZipCode();
        if (cursor.getCount() > 0) {
            zipCode.set_id(cursor.getInt(0));
            zipCode.setId(cursor.getString(1));
            zipCode.setZipCode(cursor.getString(4));
            zipCode.setCity(cursor.getString(5));
            zipCode.setProvince(cursor.getString(6));
            zipCode.setTimeZone(cursor.getString(7));
            zipCode.setLastUpdate(cursor.getString(8));
            // Only the integer 1 maps to true, and any other value, including 0, maps to false.
            zipCode.setDaylightSaving(cursor.getInt(2) == 1 ? true : false);
        }
        return zipCode;
    }
}
