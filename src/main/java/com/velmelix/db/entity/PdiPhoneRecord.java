package com.velmelix.db.entity;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Calendar;

/**
 * database category PDI Phone record
 */
public class PdiPhoneRecord extends BaseEntity {

	private String profileId;
	private String repId;
	private String recordDate; // time in milliseconds
	private String created;

	/**
	 * @return Profile id in String
	 */
	public String getProfileId() {
		return profileId;
	}

	/**
	 * @param profileId
	 */
	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	/**
	 * @return Rep id in String
	 */
	public String getRepId() {
		return repId;
	}

	/**
	 * @param repId
	 */
	public void setRepId(String repId) {
		this.repId = repId;
	}

	/**
	 * @return Record date
	 */
	public String getRecordDate() {
		return recordDate;
	}

	/**
	 * @param recordDate
	 */
	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	/**
	 * @return Created
	 */
	public String getCreated() {
		return created;
	}

	/**
	 * @param created
	 */
	public void setCreated(String created) {
		this.created = created;
	}

	/**
	 * Convert cursor into PdiPhone record entity
	 * @param cursor
	 * @return entity  - PdiPhoneRecord
	 */
	public static PdiPhoneRecord fromCursor(Cursor cursor) {
		PdiPhoneRecord pdiPhoneRecord = new PdiPhoneRecord();
		// Only null is guarded. The cursor is not moved, so the caller must position it on a row
		// first.
		if (cursor != null) {
			pdiPhoneRecord.set_id(cursor.getInt(0));
			pdiPhoneRecord.setId(cursor.getString(1));
			pdiPhoneRecord.setCreated(cursor.getString(2));
			pdiPhoneRecord.setProfileId(cursor.getString(3));
			pdiPhoneRecord.setRecordDate(cursor.getString(4));
			pdiPhoneRecord.setRepId(cursor.getString(5));
			pdiPhoneRecord.setDeleted(cursor.getInt(6) == 1 ? true : false);
		}
		return pdiPhoneRecord;
	}

	/**
	 * @return true if the record date is not older than the start of the following day
	 */
	public boolean isNotExpired() {
		boolean isNotExpired = false;

		// A null or empty date counts as expired. A non-numeric date makes Long.valueOf throw
		// NumberFormatException.
		if (!TextUtils.isEmpty(getRecordDate())) {
			long callCheckedInAt = Long.valueOf(getRecordDate());
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(callCheckedInAt);
			// Hour 24 rolls over to midnight of the next day in the default time zone. Minute 1
			// then makes the cutoff 00:01. Example: a record at 15:30 stays valid until
			// 00:01:00.000 the next day.
			cal.set(Calendar.HOUR_OF_DAY, 24);
			cal.set(Calendar.MINUTE, 1);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			long nextDayStart = cal.getTimeInMillis();
			// Equal to the cutoff still counts as not expired.
			if (System.currentTimeMillis() <= nextDayStart) {
				isNotExpired = true;
			}
		}
		return isNotExpired;
	}
}
