/*
 * Holds one office's CPO goal and total rep goal for a week, built by fromCursor from the first
 * row of a cursor. The two goal getters turn a missing value into 0.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

public class OfficeWeeklyCPOGoal extends BaseEntity {
	private static final long	serialVersionUID    = -2162567456257841628L;

	private String            officeId;
	private String            week;
	private Integer           cpoGoal;
	private Integer           cpoTotalRepGoal;

	public String getOfficeId() {
		return officeId;
	}

	public void setOfficeId(String officeId) {
		this.officeId = officeId;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	/**
	 * Returns 0 when no goal was set, so callers can unbox the result without a null check. A goal
	 * stored as 0 looks the same.
	 */
	public Integer getCpoGoal() {
		return cpoGoal == null ? 0 : cpoGoal.intValue();
	}

	public void setCpoGoal(Integer cpoGoal) {
		this.cpoGoal = cpoGoal;
	}

	public Integer getCpoTotalRepGoal() {
		return cpoTotalRepGoal == null ? 0 : cpoTotalRepGoal.intValue();
	}

	public void setCpoTotalRepGoal(Integer cpoTotalRepGoal) {
		this.cpoTotalRepGoal = cpoTotalRepGoal;
	}

	/**
	 * Convert given cursor object to getting entity object
	 * @param cursor
	 * @return converted entity
	 */
	public static OfficeWeeklyCPOGoal fromCursor(Cursor cursor) {
		OfficeWeeklyCPOGoal officeWeeklyCPOGoal = new OfficeWeeklyCPOGoal();
		// A null or empty cursor yields an entity with every field unset rather than null.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			officeWeeklyCPOGoal.set_id(cursor.getInt(0));
			officeWeeklyCPOGoal.setId(cursor.getString(1));
			// Only the integer 1 marks the row deleted; 0, 2 or any other value reads as not
			// deleted.
			officeWeeklyCPOGoal.setDeleted(cursor.getInt(2) == 1 ? true : false);
			officeWeeklyCPOGoal.setCpoGoal(cursor.getInt(3));
			officeWeeklyCPOGoal.setCpoTotalRepGoal(cursor.getInt(4));
			officeWeeklyCPOGoal.setOfficeId(cursor.getString(5));
			officeWeeklyCPOGoal.setWeek(cursor.getString(6));
		}
		return officeWeeklyCPOGoal;
	}
}
