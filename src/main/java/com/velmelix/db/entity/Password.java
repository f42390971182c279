package com.velmelix.db.entity;

/**
 * database category for password
 */
public class Password extends BaseEntity {
	
	/* company number of the user */
	private String companyNumber;
	/**
	 * This class keeps the value exactly as set and applies no checks or encoding. Setters accept
	 * null.
	 */
	private String password; // user password
	private String repNumber; // user repnumber

	
	/**
	 * @return Company number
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
	 * @return password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return Repnumber
	 */
	public String getRepNumber() {
		return repNumber;
	}

	/**
	 * @param repNumber
	 */
	public void setRepNumber(String repNumber) {
		this.repNumber = repNumber;
	}
}
