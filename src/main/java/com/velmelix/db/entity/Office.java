/*
 * Holds one office record loaded from the local database: identity numbers, manager, competitive
 * region, district, division and office names and numbers, time zone, CPO counts, address and
 * commission program. The static fromCursor factory moves the cursor to its first row and copies
 * column 1 and columns 3 through 29, except 24, into the fields through the setters. The rest of
 * the class is plain getters and setters over private fields, with no checks or defaults.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

public class Office extends BaseEntity {
	private static final long serialVersionUID = 1958413780349395828L;

	private String companyNumber;
	private String officeNumber;
	private String name;
	private String phoneNumber;
	private String managerNumber;
	private String managerName;

	/**
	 * The eight competitive fields keep names and numbers for region, district, division and
	 * office as separate strings. fromCursor fills them from columns 4 to 11, with the name before
	 * the number at each level.
	 */
	private String competitiveRegionNumber;
	private String competitiveRegionName;
	private String competitiveDistrictNumber;
	private String competitiveDistrictName;
	private String competitiveDivisionNumber;
	private String competitiveDivisionName;
	private String competitiveOfficeName;
	private String competitiveOfficeNumber;

	/**
	 * Boxed, so it can be null on an Office built by hand. fromCursor always sets it from a
	 * primitive getInt, so an Office built there never has it null.
	 */
	private Integer type;

	private String timeZone;
	/**
	 * Kept as the raw text from column 15 and not parsed into a boolean, so callers must interpret
	 * the stored string themselves.
	 */
	private String observesDaylightSavings;

	/**
	 * The four CPO counters are boxed Integers that stay null until set; fromCursor fills them
	 * from columns 20 (campaign), 21 (month), 22 (week) and 23 (YTD).
	 */
	private Integer cpoCampaign;
	private Integer cpoMonth;
	private Integer cpoWeek;
	private Integer cpoYTD;
	
	/**
	 * fromCursor fills the address and commission fields from columns 25 to 29. Column 24 sits
	 * between them and the CPO counts and is not read.
	 */
	private String city;
	private String state;
	private String streetAddress;
	private String zip;
	private String commissionProgram;

	/**
	 * @param c
	 * @return office entity object from cursor
	 */
	public static Office fromCursor(Cursor c) {
		Office o = new Office();
		// Always rewinds to the first row, so any row the caller had moved to is ignored and each
		// call builds one Office. There is no count check, so the cursor must hold at least one
		// row.
		c.moveToFirst();
		
		// The id comes from column 1; nothing is read from columns 0 and 2.
		o.setId(c.getString(1));
		o.setCompanyNumber(c.getString(3));
		o.setCompetitiveDistrictName(c.getString(4));
		o.setCompetitiveDistrictNumber(c.getString(5));
		o.setCompetitiveDivisionName(c.getString(6));
		o.setCompetitiveDivisionNumber(c.getString(7));
		o.setCompetitiveOfficeName(c.getString(8));
		o.setCompetitiveOfficeNumber(c.getString(9));
		o.setCompetitiveRegionName(c.getString(10));
		o.setCompetitiveRegionNumber(c.getString(11));
		o.setManagerName(c.getString(12));
		o.setManagerNumber(c.getString(13));
		o.setName(c.getString(14));
		o.setObservesDaylightSavings(c.getString(15));
		o.setOfficeNumber(c.getString(16));
		o.setPhoneNumber(c.getString(17));
		o.setTimeZone(c.getString(18));
		// The CPO setters run in the order week, month, campaign, YTD, which is not column order.
		// Each reads its own fixed column, so the order has no effect; only the indexes matter if
		// the query's column list changes.
		o.setCpoWeek(c.getInt(22));
		o.setCpoMonth(c.getInt(21));
		o.setCpoCampaign(c.getInt(20));
		o.setCpoYTD(c.getInt(23));
		// Type comes from column 19, between the time zone in column 18 and the CPO counts in
		// columns 20 to 23.
		o.setType(c.getInt(19));
		o.setCity(c.getString(25));
		o.setState(c.getString(26));
		o.setStreetAddress(c.getString(27));
		o.setZip(c.getString(28));
		o.setCommissionProgram(c.getString(29));
		return o;
	}

	/**
	 * @return company number
	 */
	public String getCompanyNumber() {
		return companyNumber;
	}

	/**
	 * @param companyNumber
	 */
	public void setCompanyNumber(String companyNumber) {
		this.companyNumber = companyNumber;
	}

	/**
	 * @return office number
	 */
	public String getOfficeNumber() {
		return officeNumber;
	}

	/**
	 * @param officeNumber
	 */
	public void setOfficeNumber(String officeNumber) {
		this.officeNumber = officeNumber;
	}

	/**
	 * @return Name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return phone number
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * @param phoneNumber
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * @return manager number
	 */
	public String getManagerNumber() {
		return managerNumber;
	}

	/**
	 * @param managerNumber
	 */
	public void setManagerNumber(String managerNumber) {
		this.managerNumber = managerNumber;
	}

	/**
	 * @return manager name
	 */
	public String getManagerName() {
		return managerName;
	}

	/**
	 * @param managerName
	 */
	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	/**
	 * @return office type
	 */
	public Integer getType() {
		return type;
	}

	/**
	 * @param type
	 */
	public void setType(Integer type) {
		this.type = type;
	}

	/**
	 * @return competitive region number
	 */
	public String getCompetitiveRegionNumber() {
		return competitiveRegionNumber;
	}

	/**
	 * @param competitiveRegionNumber
	 */
	public void setCompetitiveRegionNumber(String competitiveRegionNumber) {
		this.competitiveRegionNumber = competitiveRegionNumber;
	}

	/**
	 * @return competitive region name
	 */
	public String getCompetitiveRegionName() {
		return competitiveRegionName;
	}

	/**
	 * @param competitiveRegionName
	 */
	public void setCompetitiveRegionName(String competitiveRegionName) {
		this.competitiveRegionName = competitiveRegionName;
	}

	/**
	 * @return competitive district name
	 */
	public String getCompetitiveDistrictName() {
		return competitiveDistrictName;
	}

	/**
	 * @param competitiveDistrictName
	 */
	public void setCompetitiveDistrictName(String competitiveDistrictName) {
		this.competitiveDistrictName = competitiveDistrictName;
	}

	/**
	 * @return competitive district number
	 */
	public String getCompetitiveDistrictNumber() {
		return competitiveDistrictNumber;
	}

	/**
	 * @param competitiveDistrictNumber
	 */
	public void setCompetitiveDistrictNumber(String competitiveDistrictNumber) {
		this.competitiveDistrictNumber = competitiveDistrictNumber;
	}

	/**
	 * @return competitive division number
	 */
	public String getCompetitiveDivisionNumber() {
		return competitiveDivisionNumber;
	}

	/**
	 * @param competitiveDivisionNumber
	 */
	public void setCompetitiveDivisionNumber(String competitiveDivisionNumber) {
		this.competitiveDivisionNumber = competitiveDivisionNumber;
	}

	/**
	 * @return competitive division Name
	 */
	public String getCompetitiveDivisionName() {
		return competitiveDivisionName;
	}

	/**
	 * @param competitiveDivisionName
	 */
	public void setCompetitiveDivisionName(String competitiveDivisionName) {
		this.competitiveDivisionName = competitiveDivisionName;
	}

	/**
	 * @return competitive office number
	 */
	public String getCompetitiveOfficeNumber() {
		return competitiveOfficeNumber;
	}

	/**
	 * @param competitiveOfficeNumber
	 */
	public void setCompetitiveOfficeNumber(String competitiveOfficeNumber) {
		this.competitiveOfficeNumber = competitiveOfficeNumber;
	}

	/**
	 * @return competitive office name
	 */
	public String getCompetitiveOfficeName() {
		return competitiveOfficeName;
	}

	/**
	 * @param competitiveOfficeName
	 */
	public void setCompetitiveOfficeName(String competitiveOfficeName) {
		this.competitiveOfficeName = competitiveOfficeName;
	}

	/**
	 * @return Time zone
	 */
	public String getTimeZone() {
		// Returned exactly as read from column 18; this class does no time zone parsing or
		// validation.
		return timeZone;
	}

	/**
	 * @param timeZone
	 */
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * @return Observes day light savings
	 */
	public String getObservesDaylightSavings() {
		// Returns the stored text as is; no boolean conversion happens anywhere in this class.
		return observesDaylightSavings;
	}

	/**
	 * @param observesDaylightSavings
	 */
	public void setObservesDaylightSavings(String observesDaylightSavings) {
		this.observesDaylightSavings = observesDaylightSavings;
	}

	/**
	 * @return Cpo campaign
	 */
	public Integer getCpoCampaign() {
		// Null unless a setter or fromCursor filled it, so unboxing the result into an int on such
		// an instance throws NullPointerException.
		return cpoCampaign;
	}

	/**
	 * @param cpoCampaign
	 */
	public void setCpoCampaign(Integer cpoCampaign) {
		this.cpoCampaign = cpoCampaign;
	}

	/**
	 * @return Cpo month
	 */
	public Integer getCpoMonth() {
		return cpoMonth;
	}

	/**
	 * @param cpoMonth
	 */
	public void setCpoMonth(Integer cpoMonth) {
		this.cpoMonth = cpoMonth;
	}

	/**
	 * @return Cpo week
	 */
	public Integer getCpoWeek() {
		return cpoWeek;
	}

	/**
	 * @param cpoWeek
	 */
	public void setCpoWeek(Integer cpoWeek) {
		this.cpoWeek = cpoWeek;
	}

	/**
	 * @return cpo YTD
	 */
	public Integer getCpoYTD() {
		return cpoYTD;
	}

	/**
	 * @param cpoYTD
	 */
	public void setCpoYTD(Integer cpoYTD) {
		this.cpoYTD = cpoYTD;
	}
	
	/**
	 * @return City
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @param city
	 */
	public void setCity(String city) {
		this.city = city;
	}
	
	/**
	 * @return state
	 */
	public String getState() {
		return state;
	}

	/**
	 * @param state
	 */
	public void setState(String state) {
		this.state = state;
	}
	
	/**
	 * @return address
	 */
	public String getStreetAddress() {
		return streetAddress;
	}

	/**
	 * @param streetAddress
	 */
	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	/**
	 * @return Zip
	 */
	
	public String getZip() {
		return zip;
	}

	/**
	 * @param zip
	 */
	
	public void setZip(String zip) {
		this.zip = zip;
	}
	
	/**
	 * @return Commission Program
	 */
		
	public String getCommissionProgram() {
		return commissionProgram;
	}

	/**
	 * @param commissionProgram
	 */
	
	public void setCommissionProgram(String commissionProgram) {
		this.commissionProgram = commissionProgram;
	}
}
