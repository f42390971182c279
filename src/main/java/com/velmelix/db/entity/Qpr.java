/*
 * Models one Qpr record for a profile and week. fromCursor fills a new instance from the cursor's
 * current row by fixed column indices, mostly in column order. Integer and float columns are boxed
 * and 0/1 columns become Booleans. The getters return the stored values unchanged, so fields are
 * null until set or loaded.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

public class Qpr extends BaseEntity {
	/**
	 * Serialization version for this class; changing it breaks reading previously serialized
	 * instances.
	 */
	private static final long serialVersionUID = -3301897745240441820L;

	private String profileId;
	private Integer week;
	private Integer careerCPO;
	private Integer cpo;
	private Float commission;
	private Integer guarantedBasePay;
	private Float basePayOwed;
	private String finalizedAt;
	private String approvedByProfileId;
	private String approvedAt;
	private Boolean callOffice;
	private String sentToVCDate;
	private String updatedBy;
	private Boolean pause;

	/**
	 * Does not move the cursor, so the caller must position it on the wanted row. The column order
	 * must match these indices.
	 */
	public static Qpr fromCursor(Cursor cursor) {
		Qpr qpr = new Qpr();
		// An empty result skips all reads and returns a Qpr with every field null.
		if (cursor.getCount() > 0) {
			qpr.set_id(cursor.getInt(0));
			qpr.setId(cursor.getString(1));
			qpr.setProfileId(cursor.getString(2));
			qpr.setWeek(cursor.getInt(3));
			qpr.setCareerCPO(cursor.getInt(4));
			qpr.setCpo(cursor.getInt(5));
			// Floats are read with getFloat, while the base pay in column 7 is read as an int.
			qpr.setCommission(cursor.getFloat(6));
			qpr.setGuarantedBasePay(cursor.getInt(7));
			qpr.setFinalizedAt(cursor.getString(8));
			qpr.setApprovedByProfileId(cursor.getString(9));
			// basePayOwed sits at column 10, after finalizedAt and approvedByProfileId, so these
			// indices do not follow the field declaration order.
			qpr.setBasePayOwed(cursor.getFloat(10));
			qpr.setApprovedAt(cursor.getString(11));
			qpr.setCallOffice(cursor.getInt(12) != 0);
			qpr.setSentToVCDate(cursor.getString(13));
			// The deleted flag from column 14 is stored on the inherited entity state rather than
			// in a field of this class.
			qpr.setDeleted(cursor.getInt(14) != 0);
			qpr.setUpdatedBy(cursor.getString(15));
			qpr.setPause(cursor.getInt(16) != 0);
		}
		return qpr;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public Integer getWeek() {
		return week;
	}

	public void setWeek(Integer week) {
		this.week = week;
	}

	public Integer getCareerCPO() {
		return careerCPO;
	}

	public void setCareerCPO(Integer careerCPO) {
		this.careerCPO = careerCPO;
	}

	public Integer getCpo() {
		return cpo;
	}

	public void setCpo(Integer cpo) {
		this.cpo = cpo;
	}

	public Float getCommission() {
		return commission;
	}

	public void setCommission(Float commission) {
		this.commission = commission;
	}

	public Integer getGuarantedBasePay() {
		return guarantedBasePay;
	}

	public void setGuarantedBasePay(Integer guarantedBasePay) {
		this.guarantedBasePay = guarantedBasePay;
	}

	public Float getBasePayOwed() {
		return basePayOwed;
	}

	public void setBasePayOwed(Float basePayOwed) {
		this.basePayOwed = basePayOwed;
	}

	public String getFinalizedAt() {
		return finalizedAt;
	}

	public void setFinalizedAt(String finalizedAt) {
		this.finalizedAt = finalizedAt;
	}

	public String getApprovedByProfileId() {
		return approvedByProfileId;
	}

	public void setApprovedByProfileId(String approvedByProfileId) {
		this.approvedByProfileId = approvedByProfileId;
	}

	public String getApprovedAt() {
		return approvedAt;
	}

	public void setApprovedAt(String approvedAt) {
		this.approvedAt = approvedAt;
	}

	public Boolean getCallOffice() {
		return callOffice;
	}

	public void setCallOffice(Boolean callOffice) {
		this.callOffice = callOffice;
	}

	public String getSentToVCDate() {
		return sentToVCDate;
	}

	public void setSentToVCDate(String sentToVCDate) {
		this.sentToVCDate = sentToVCDate;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	public Boolean getPause() {
		return pause;
	}

	public void setPause(Boolean pause) {
		this.pause = pause;
	}

}
