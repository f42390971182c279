/*
 * Models one user profile and loads it from a database row. fromCursor copies the cursor's current
 * row into a new Profile by fixed column positions, and getters and setters expose each field.
 * Several getters turn null into a default: an empty string for names and office id, 0 for the cpo
 * counts, and false for the later boolean flags. The other getters return null when a field is
 * unset. The role is stored as a String and compared through the nested Role enum, and getId is
 * tied to profileId.
 */
package com.velmelix.db.entity;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.UUID;

public class Profile extends BaseEntity {
	/**
	 * Fixes the Java serialization version of this class, so changing it makes previously
	 * serialized Profile instances unreadable.
	 */
	private static final long serialVersionUID = 7513213683604091776L;

	private String profileId;
	private String divisionNumber;
	private String streetAddress;
	private String streetAddress2;
	private String city;
	private String province;
	private String zipCode;
	private Boolean active;
	private Boolean forgetMissingSampleKit;
	private Boolean basePayEnabled;
	private Boolean trainingShowDay1;
	private Boolean trainingShowDay2;
	private Boolean trainingShowDay3;
	private Boolean trainingLaunched;
	private String photoS3Bucket;
	private String photoS3Path;
	private String photoS3Uri;
	private String photoS3UriExpires;
	private Boolean trainee;
	private Boolean needsVCAuth;
	private String passwordHash;
	private String passwordSalt;
	/**
	 * Unlike the other flags this is a String, and fromCursor reads it with getString rather than
	 * as a 0/1 integer.
	 */
	private String vcActive;
	private String companyNumber;
	private String officeId;
	private String repNumber;
	private String recruitID;
	private String name;
	private String lastName;
	private String birthDate;
	private String contractDate;
	private Integer basePayAmount;
	private String lastOrderDate;
	private String collegeName;
	private Integer cpoAverage;
	private Integer cpoFastStart;
	private Integer cpoCareer;
	private Integer cpoCampaign;
	private Integer cpoWeek;
	private Integer cpoMonth;
	private Integer cpoYTD;
	private String sampleText;
	private Boolean firstLogin;
	private String salesLevelCommissionsCode;
	private String role;
	/**
	 * Transient, so Java serialization skips it and a deserialized Profile has 0 here; fromCursor
	 * never assigns it either.
	 */
	transient int demoCount;
	private String officeNumber;
	private Boolean triedToCheckIn;
	private Boolean importedContacts;
	private Boolean loginBlocked;
	private String officeName;
	private String commissionProgram;
	private Boolean noCheckIn2PlusDays;
	private Boolean isWaitingCpoProcessing;
	private Boolean didImportPhoneContacts;
	private Boolean didImportGmailContacts;

	/**
	 * Each constant's name string equals its identifier, so getName and toString both give the
	 * same text, for example "ROLE_ADMIN".
	 */
	public enum Role {
		ROLE_REP("ROLE_REP"),
		ROLE_TRAINEE("ROLE_TRAINEE"),
		ROLE_ASSISTANT("ROLE_ASSISTANT"),
		ROLE_MANAGER("ROLE_MANAGER"),
		ROLE_ADMIN("ROLE_ADMIN");
		
		private String name;
		
		private Role(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
		
		@Override
		public String toString() {
			return name;
		}
		
		/**
		 * Overloads equals rather than overriding it, so it runs only when the argument's static
		 * type is String. It matches against the stored role text, for example
		 * Role.ROLE_ADMIN.equals(profile.getRole()). A null argument yields false.
		 */
		public boolean equals(String name){
			return this.name.equals(name);
		}
	}

	/**
	 * Generates two separate UUIDs, so the inherited id and profileId receive different values;
	 * getId below reports profileId.
	 */
	@Override
	public void setRandomUuid() {
		setId(UUID.randomUUID().toString());
		setProfileId(UUID.randomUUID().toString());
	}

	public String getDivisionNumber() {
		return divisionNumber;
	}

	public void setDivisionNumber(String divisionNumber) {
		this.divisionNumber = divisionNumber;
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public String getStreetAddress2() {
		return streetAddress2;
	}

	public void setStreetAddress2(String streetAddress2) {
		this.streetAddress2 = streetAddress2;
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

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Boolean getForgetMissingSampleKit() {
		return forgetMissingSampleKit;
	}

	public void setForgetMissingSampleKit(Boolean forgetMissingSampleKit) {
		this.forgetMissingSampleKit = forgetMissingSampleKit;
	}

	public Boolean getBasePayEnabled() {
		return basePayEnabled;
	}

	public void setBasePayEnabled(Boolean basePayEnabled) {
		this.basePayEnabled = basePayEnabled;
	}

	public Boolean getTrainingShowDay1() {
		return trainingShowDay1;
	}

	public void setTrainingShowDay1(Boolean trainingShowDay1) {
		this.trainingShowDay1 = trainingShowDay1;
	}

	public Boolean getTrainingShowDay2() {
		return trainingShowDay2;
	}

	public void setTrainingShowDay2(Boolean trainingShowDay2) {
		this.trainingShowDay2 = trainingShowDay2;
	}

	public Boolean getTrainingShowDay3() {
		return trainingShowDay3;
	}

	public void setTrainingShowDay3(Boolean trainingShowDay3) {
		this.trainingShowDay3 = trainingShowDay3;
	}

	public Boolean getTrainingLaunched() {
		return trainingLaunched;
	}

	public void setTrainingLaunched(Boolean trainingLaunched) {
		this.trainingLaunched = trainingLaunched;
	}

	public String getPhotoS3Bucket() {
		return photoS3Bucket;
	}

	public void setPhotoS3Bucket(String photoS3Bucket) {
		this.photoS3Bucket = photoS3Bucket;
	}

	public String getPhotoS3Path() {
		return photoS3Path;
	}

	public void setPhotoS3Path(String photoS3Path) {
		this.photoS3Path = photoS3Path;
	}

	public String getPhotoS3Uri() {
		return photoS3Uri;
	}

	public void setPhotoS3Uri(String photoS3Uri) {
		this.photoS3Uri = photoS3Uri;
	}

	public String getPhotoS3UriExpires() {
		return photoS3UriExpires;
	}

	public void setPhotoS3UriExpires(String photoS3UriExpires) {
		this.photoS3UriExpires = photoS3UriExpires;
	}

	public Boolean getTrainee() {
		return trainee;
	}

	public void setTrainee(Boolean trainee) {
		this.trainee = trainee;
	}

	public Boolean getNeedsVCAuth() {
		return needsVCAuth;
	}

	public void setNeedsVCAuth(Boolean needsVCAuth) {
		this.needsVCAuth = needsVCAuth;
	}

	public String getPasswordHash() {
		return passwordHash;
	}

	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
	}

	public String getPasswordSalt() {
		return passwordSalt;
	}

	public void setPasswordSalt(String passwordSalt) {
		this.passwordSalt = passwordSalt;
	}

	public String getVcActive() {
		return vcActive;
	}

	public void setVcActive(String vcActive) {
		this.vcActive = vcActive;
	}

	public String getCompanyNumber() {
		return companyNumber;
	}

	public void setCompanyNumber(String companyNumber) {
		this.companyNumber = companyNumber;
	}

	public String getOfficeId() {
		// Null becomes an empty string, so callers can compare or concatenate without a null
		// check.
		return officeId == null ? "" : officeId;
	}

	public void setOfficeId(String officeId) {
		this.officeId = officeId;
	}

	public String getRepNumber() {
		return repNumber;
	}

	public void setRepNumber(String repNumber) {
		this.repNumber = repNumber;
	}

	public String getRecruitID() {
		return recruitID;
	}

	public void setRecruitID(String recruitID) {
		this.recruitID = recruitID;
	}

	public String getName() {
		// Returns an empty string instead of null; getFullName and toString rely on this when
		// testing and joining names.
		return name == null ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getContractDate() {
		return contractDate;
	}

	public void setContractDate(String contractDate) {
		this.contractDate = contractDate;
	}

	public Integer getBasePayAmount() {
		return basePayAmount;
	}

	public void setBasePayAmount(Integer basePayAmount) {
		this.basePayAmount = basePayAmount;
	}

	public String getLastOrderDate() {
		return lastOrderDate;
	}

	public void setLastOrderDate(String lastOrderDate) {
		this.lastOrderDate = lastOrderDate;
	}

	public String getCollegeName() {
		return collegeName;
	}

	public void setCollegeName(String collegeName) {
		this.collegeName = collegeName;
	}

	public Integer getCpoAverage() {
		// Null becomes 0 here and in the other cpo getters, so unboxing the result into an int
		// cannot throw even before the value is set.
		return cpoAverage == null ? 0 : cpoAverage;
	}

	public void setCpoAverage(Integer cpoAverage) {
		this.cpoAverage = cpoAverage;
	}

	public Integer getCpoFastStart() {
		return cpoFastStart == null ? 0 : cpoFastStart;
	}

	public void setCpoFastStart(Integer cpoFastStart) {
		this.cpoFastStart = cpoFastStart;
	}

	public Integer getCpoWeek() {
		return cpoWeek == null ? 0 : cpoWeek;
	}

	public void setCpoWeek(Integer cpoWeek) {
		this.cpoWeek = cpoWeek;
	}

	public Integer getCpoMonth() {
		return cpoMonth == null ? 0 : cpoMonth;
	}

	public void setCpoMonth(Integer cpoMonth) {
		this.cpoMonth = cpoMonth;
	}

	public Integer getCpoCampaign() {
		return cpoCampaign == null ? 0 : cpoCampaign;
	}

	public void setCpoCampaign(Integer cpoCampaign) {
		this.cpoCampaign = cpoCampaign;
	}

	public Integer getCpoYTD() {
		return cpoYTD == null ? 0 : cpoYTD;
	}

	public void setCpoYTD(Integer cpoYTD) {
		this.cpoYTD = cpoYTD;
	}

	public Integer getCpoCareer() {
		return cpoCareer == null ? 0 : cpoCareer;
	}

	public void setCpoCareer(Integer cpoCareer) {
		this.cpoCareer = cpoCareer;
	}

	public String getSampleText() {
		return sampleText;
	}

	public void setSampleText(String sampleText) {
		this.sampleText = sampleText;
	}

	public Boolean getFirstLogin() {
		return firstLogin;
	}

	public void setFirstLogin(Boolean firstLogin) {
		this.firstLogin = firstLogin;
	}

	public String getSalesLevelCommissionsCode() {
		return salesLevelCommissionsCode;
	}

	public void setSalesLevelCommissionsCode(String salesLevelCommissionsCode) {
		this.salesLevelCommissionsCode = salesLevelCommissionsCode;
	}

	public String getLastName() {
		return lastName == null ? "" : lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@Override
	public String toString() {
		// Null-safe for both names but not for repNumber: lastName "Lee", name "Ann" and repNumber
		// null give "Lee Ann [null]".
		return this.getLastName() + " " + this.getName() + " [" + this.getRepNumber() +"]";
	}

	/**
	 * Overrides the inherited id accessor to return profileId, so any value stored through setId
	 * is not what this returns.
	 */
	@Override
	@Deprecated
	public String getId() {
		return profileId;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	/**
	 * @return first name and last name, separated by a space
	 */
	public String getFullName() {
		// Adds each non-empty part in turn. For example, "Ann" and "Lee" give "Ann Lee", only
		// "Lee" gives "Lee", and only "Ann" gives "Ann " with a trailing space.
		String fullName = "";
		if (!TextUtils.isEmpty(getName()))
			fullName = fullName.concat(getName() + " ");
		if (!TextUtils.isEmpty(getLastName()))
			fullName = fullName.concat(getLastName());
		return fullName;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public int getDemoCount() {
		return demoCount;
	}

	public void setDemoCount(int demoCount) {
		this.demoCount = demoCount;
	}

	public String getOfficeNumber() {
		return officeNumber;
	}

	public void setOfficeNumber(String officeNumber) {
		this.officeNumber = officeNumber;
	}

	public Boolean getTriedToCheckIn() {
		return triedToCheckIn;
	}

	public void setTriedToCheckIn(Boolean triedToCheckIn) {
		this.triedToCheckIn = triedToCheckIn;
	}

	/**
	 * Reads whichever row the cursor currently points at and does not move it, so the caller must
	 * position the cursor first. Every value is taken by column index, so the query's column order
	 * must match these positions exactly. Reordering or adding table columns requires updating the
	 * indices here.
	 */
	public static Profile fromCursor(Cursor cursor) {
		Profile profile = new Profile();
		// With an empty result set no column is read and a blank Profile is returned whose fields
		// are all null, apart from what the null-defaulting getters report.
		if (cursor.getCount() > 0) {
			// Column 0 is the local row key, kept apart from the string identifier.
			profile.set_id(cursor.getInt(0));
			// Both id and profileId come from the same column, so for loaded rows they hold the
			// same value.
			profile.setId(cursor.getString(31));
			profile.setProfileId(cursor.getString(31));
			// Boolean columns are stored as integers; any nonzero value becomes true and 0 becomes
			// false.
			profile.setForgetMissingSampleKit(cursor.getInt(19) != 0);
			profile.setBasePayEnabled(cursor.getInt(4) != 0);
			profile.setTrainingShowDay1(cursor.getInt(42) != 0);
			profile.setTrainingShowDay2(cursor.getInt(43) != 0);
			profile.setTrainingShowDay3(cursor.getInt(44) != 0);
			profile.setTrainingLaunched(cursor.getInt(41) != 0);
			profile.setPhotoS3Bucket(cursor.getString(27));
			profile.setPhotoS3Path(cursor.getString(28));
			profile.setPhotoS3Uri(cursor.getString(29));
			profile.setPhotoS3UriExpires(cursor.getString(30));
			profile.setTrainee(cursor.getInt(40) != 0);
			profile.setNeedsVCAuth(cursor.getInt(23) != 0);
			profile.setPasswordHash(cursor.getString(25));
			profile.setPasswordSalt(cursor.getString(26));
			// Read as text, matching the String type of vcActive.
			profile.setVcActive(cursor.getString(45));
			profile.setRole(cursor.getString(35));
			profile.setActive(cursor.getInt(2) != 0);
			profile.setCompanyNumber(cursor.getString(8));
			profile.setOfficeId(cursor.getString(24));
			profile.setRepNumber(cursor.getString(34));
			profile.setRecruitID(cursor.getString(33));
			profile.setName(cursor.getString(22));
			profile.setLastName(cursor.getString(20));
			profile.setSalesLevelCommissionsCode(cursor.getString(36));
			profile.setDivisionNumber(cursor.getString(17));
			profile.setBirthDate(cursor.getString(5));
			profile.setContractDate(cursor.getString(9));
			// Integer columns are boxed into the Integer fields, so after loading the cpo and base
			// pay values are never null.
			profile.setBasePayAmount(cursor.getInt(3));
			profile.setLastOrderDate(cursor.getString(21));
			profile.setCollegeName(cursor.getString(7));
			profile.setCpoAverage(cursor.getInt(10));
			profile.setCpoFastStart(cursor.getInt(13));
			profile.setCpoWeek(cursor.getInt(15));
			profile.setCpoMonth(cursor.getInt(14));
			profile.setCpoCampaign(cursor.getInt(11));
			profile.setCpoYTD(cursor.getInt(16));
			profile.setCpoCareer(cursor.getInt(12));
			profile.setBasePayAmount(cursor.getInt(3));
			profile.setSampleText(cursor.getString(37));
			profile.setStreetAddress(cursor.getString(38));
			profile.setStreetAddress2(cursor.getString(39));
			profile.setCity(cursor.getString(6));
			profile.setProvince(cursor.getString(32));
			profile.setZipCode(cursor.getString(46));
			profile.setFirstLogin(cursor.getInt(18) != 0);
			// The flags from column 48 onward are set through setters whose getters also default
			// null to false, so a profile that was never loaded behaves as if they were false.
			profile.setTriedToCheckIn(cursor.getInt(48) != 0);
			profile.setImportedContacts(cursor.getInt(49) != 0);
			profile.setLoginBlocked(cursor.getInt(50) != 0);
			profile.setCommissionProgram(cursor.getString(51));
			profile.setNoCheckIn2PlusDays(cursor.getInt(52) != 0);
			profile.setIsWaitingCpoProcessing(cursor.getInt(53) != 0);
		}
		return profile;
	}

	public Boolean getImportedContacts() {
		// Null becomes false, so a profile built without fromCursor reads as not having imported
		// contacts.
		return importedContacts == null ? false : importedContacts;
	}

	public void setImportedContacts(Boolean importedContacts) {
		this.importedContacts = importedContacts;
	}

	public Boolean getLoginBlocked() {
		return loginBlocked == null ? false : loginBlocked;
	}

	public void setLoginBlocked(Boolean loginBlocked) {
		this.loginBlocked = loginBlocked;
	}

	public String getOfficeName() {
		return officeName;
	}

	public void setOfficeName(String officeName) {
		this.officeName = officeName;
	}

	public String getCommissionProgram() {
		return commissionProgram;
	}

	public void setCommissionProgram(String commissionProgram) {
		this.commissionProgram = commissionProgram;
	}

	public Boolean getNoCheckIn2PlusDays() {
		// The null check runs first and short-circuits, so comparing with false never unboxes
		// null. A stored true yields true, while false or null yield false.
		return noCheckIn2PlusDays == null || noCheckIn2PlusDays == false ? false : true;
	}

	public void setNoCheckIn2PlusDays(Boolean noCheckIn2PlusDays) {
		this.noCheckIn2PlusDays = noCheckIn2PlusDays;
	}

	public Boolean getIsWaitingCpoProcessing() {
		// Same null-to-false rule as the neighbouring flag getters.
		return isWaitingCpoProcessing == null ? false : isWaitingCpoProcessing;
	}

	public void setIsWaitingCpoProcessing(Boolean isWaitingCpoProcessing) {
		this.isWaitingCpoProcessing = isWaitingCpoProcessing;
	}

	public Boolean getDidImportPhoneContacts(){
		// Returns false when the field was never set.
		return didImportPhoneContacts == null ? false : didImportPhoneContacts;
	}

	public void setDidImportPhoneContacts(Boolean didImportPhoneContacts){
		this.didImportPhoneContacts = didImportPhoneContacts;
	}

	public Boolean getDidImportGmailContacts(){
		// Returns false when the field was never set.
		return didImportGmailContacts == null ? false : didImportGmailContacts;
	}

	public void setDidImportGmailContacts(Boolean didImportGmailContacts) {
		this.didImportGmailContacts = didImportGmailContacts;
	}
}
