/*
 * Holds a recruit contact that was already submitted (name, email and two labelled phones) and
 * checks whether a Recruit matches it. fromCursor fills the fields from the cursor's current row
 * and keeps the labels raw, while setPhoneLabelType1 and setPhoneLabelType2 map type codes to
 * "cell", "home", "work" or "other". Both matching methods try email, then cell phones, then first
 * name plus either phone, and return true on the first hit. Their cell checks run only when a
 * stored label is exactly "cell".
 */
package com.velmelix.db.entity;

import android.database.Cursor;

public class PersonalRecruitsSubmitted extends BaseEntity {
	private String firstName;
	private String lastName;
	private String emailAddress;

	private String phoneName1;
	private String phone1;

	private String phoneName2;
	private String phone2;

	/**
	 * @return first name
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * @param firstName
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * @return last name
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * @param lastName
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * @return email address
	 */
	public String getEmail() {
		return emailAddress;
	}

	/**
	 * @param email
	 */
	public void setEmail(String email) {
		this.emailAddress = email;
	}

	/**
	 * @return phone number1
	 */
	public String getPhoneNumber1() {
		return phone1;
	}

	/**
	 * @param phoneNumber1
	 */
	public void setPhoneNumber1(String phoneNumber1) {
		this.phone1 = phoneNumber1;
	}

	/**
	 * @return phone label
	 */
	public String getPhoneLabel1() {
		return phoneName1;
	}

	/**
	 * @param phoneLabel1
	 */
	public void setPhoneLabelType1(String phoneLabel1) {
		// Stores the mapped word, not the code passed in, so getPhoneLabel1 then returns a word
		// such as "cell" rather than the PhoneNumberType text.
		this.phoneName1 = getPhoneType(phoneLabel1);
	}

	/**
	 * @param phoneLabel1
	 */
	public void setPhoneLabel1(String phoneLabel1) {
		this.phoneName1 = phoneLabel1;
	}

	/**
	 * @return Phone number 2
	 */
	public String getPhoneNumber2() {
		return phone2;
	}

	/**
	 * @param phoneNumber2
	 */
	public void setPhoneNumber2(String phoneNumber2) {
		this.phone2 = phoneNumber2;
	}

	/**
	 * @return phone label 2
	 */
	public String getPhoneLabel2() {
		return phoneName2;
	}

	/**
	 * @param phoneLabel2
	 */
	public void setPhoneLabelType2(String phoneLabel2) {
		this.phoneName2 = getPhoneType(phoneLabel2);
	}

	/**
	 * @param phoneLabel2
	 */
	public void setPhoneLabel2(String phoneLabel2) {
		this.phoneName2 = phoneLabel2;
	}

	/**
	 * @param phoneType
	 * @return Phone Type
	 */
	private String getPhoneType(String phoneType) {
		// Null input gives the empty string, while any non-null text that matches none of the
		// three types gives "other".
		if (PhoneNumberType.CEL.toString().equals(phoneType)) {
			return "cell";
		} else if (PhoneNumberType.HOM.toString().equals(phoneType)) {
			return "home";
		} else if (PhoneNumberType.WRK.toString().equals(phoneType)) {
			return "work";
		} else if (phoneType != null) {
			return "other";
		}
		return "";
	}

	/**
	 * @param c
	 * @return object of PersonalRecruitsSubmitted entity
	 */
	public static PersonalRecruitsSubmitted fromCursor(Cursor c) {
		PersonalRecruitsSubmitted ps = new PersonalRecruitsSubmitted();
		// Reads whatever row the cursor is on without moving it, so the caller must position it
		// first. Columns 0 and 1 are skipped.
		if (c.getCount() > 0) {
			ps.setFirstName(c.getString(3));
			ps.setLastName(c.getString(4));
			ps.setEmail(c.getString(2));
			ps.setPhoneNumber1(c.getString(7));
			ps.setPhoneNumber2(c.getString(8));
			// Uses the raw setters, so the labels are stored exactly as read from columns 5 and 6.
			// The cell checks below match them only if that text is exactly "cell".
			ps.setPhoneLabel1(c.getString(5));
			ps.setPhoneLabel2(c.getString(6));
		}
		return ps;
	}

	/**
	 * @param r
	 * @return true if email or phone number or both is found in Recruit object else false
	 */
	public boolean isContactSubmitted(Recruit r) {
		if (emailAddress != null) {
			EmailAddress e = new EmailAddress();
			e.setEmail(emailAddress);
			// Matching goes through List.contains, so EmailAddress equality decides whether the
			// two addresses count as the same.
			if (r.getEmails() != null && r.getEmails().contains(e)) {
				return true;
			}
		}

		if ("cell".equals(phoneName1)) {
			PhoneNumber n = new PhoneNumber();
			n.setPhoneNumber(phone1);
			for (PhoneNumber num : r.getNumbers()) {
				// A submitted cell number matches only a Recruit number that is equal to it and is
				// itself typed CEL.
				if (n.equals(num) && PhoneNumberType.CEL.equals(num.getPhoneNumberTypeEnum())) {
					return true;
				}
			}
		}

		if ("cell".equals(phoneName2)) {
			PhoneNumber n = new PhoneNumber();
			n.setPhoneNumber(phone2);
			for (PhoneNumber num : r.getNumbers()) {
				if (n.equals(num) && PhoneNumberType.CEL.equals(num.getPhoneNumberTypeEnum())) {
					return true;
				}
			}
		}

		if (firstName != null) {
			// This rule needs an exact, case-sensitive first-name match plus either stored phone
			// among the Recruit's numbers, whatever their type.
			if (r.getFirstName() != null && firstName.equals(r.getFirstName())) {
				if (phone1 != null) {
					PhoneNumber n = new PhoneNumber();
					n.setPhoneNumber(phone1);
					if (r.getNumbers() != null && r.getNumbers().contains(n)) {
						return true;
					}
				}
				if (phone2 != null) {
					PhoneNumber n = new PhoneNumber();
					n.setPhoneNumber(phone2);
					if (r.getNumbers() != null && r.getNumbers().contains(n)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * @param r
	 * @return true if email or phone number or both is found in Recruit object else false
	 */
	public boolean isRecruitSubmitted(Recruit r) {
		// Applies the same rules in the same order as isContactSubmitted, but against the
		// Recruit's single email and two phone fields. Email and phones are compared ignoring
		// case; the first name is not.
		return ((emailAddress != null && emailAddress.equalsIgnoreCase(r.getEmail()))
				|| ("cell".equals(phoneName1) && phone1.equalsIgnoreCase(r.getPhoneNumber1()))
				|| ("cell".equals(phoneName2) && phone2.equalsIgnoreCase(r.getPhoneNumber2()))
				|| (firstName != null
						&& r.getFirstName() != null
						&& firstName.equals(r.getFirstName())
						&& ((phone1 != null && phone1.equalsIgnoreCase(r
								.getPhoneNumber1())) || (phone2 != null && phone2
									.equalsIgnoreCase(r.getPhoneNumber2())))));
	}
}
