/*
 * Postal code entity holding its city, province, time zone and whether daylight saving applies.
 */
package com.velmelix.db.entity;

public class PostalCode extends BaseEntity {

    private static final long serialVersionUID = -8918275566636464992L;

    private String postalCode;
    private String city;
    private String province;
    private String timeZone;
    private Boolean daylightSaving;
}
