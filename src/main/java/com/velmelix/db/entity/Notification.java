package com.velmelix.db.entity;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * database category for notification
 */
public class Notification extends BaseEntity {

	private static final long serialVersionUID = -4081579830999104138L;

	private String        profileId;

	private String        senderProfileId;

	/**
	 * Built from the first and last name columns in fromCursor and skipped in content values, so
	 * it is display-only and never stored.
	 */
	@SkipFieldInContentValues
	private transient String senderName;

	private String        dateTime;

	private String        message;

	private String        linkType;

	private String        linkedItemId;

	private String        linkText;

	private String        receiverRole;

	private Boolean       notificationRead;

	/**
	 * Transient, so Java serialization does not carry the tags. New instances start with an empty
	 * list rather than null.
	 */
	private transient ArrayList<Tag>   tagsList = new ArrayList<Tag>();
	
	private Boolean       done;

	/**
	 * @return User_id in String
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
	 * @return sender profile id
	 */
	public String getSenderProfileId() {
		return senderProfileId;
	}

	/**
	 * @param senderProfileId
	 */
	public void setSenderProfileId(String senderProfileId) {
		this.senderProfileId = senderProfileId;
	}

	/**
	 * @return sender name
	 */
	public String getSenderName() {
		return senderName;
	}

	/**
	 * @param senderName
	 */
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	/**
	 * @return DateTime
	 */
	public String getDateTime() {
		return dateTime;
	}

	/**
	 * @param dateTime
	 */
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	/**
	 * @return Message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Set message
	 *
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Get link type
	 *
	 * @return String link type
	 *
	 */
	public String getLinkType() {
		return linkType;
	}

	/**
	 * Set link type
	 *
	 * @param linkType
	 */
	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	/**
	 * Get linked item Id
	 *
	 * @return String Item id
	 *
	 */
	public String getLinkedItemId() {
		return linkedItemId;
	}

	/**
	 * Set linked item id
	 *
	 * @param linkedItemId
	 */
	public void setLinkedItemId(String linkedItemId) {
		this.linkedItemId = linkedItemId;
	}

	/**
	 * Get link text
	 *
	 * @return String link text, empty if not set
	 *
	 */
	public String getLinkText() {
		return linkText != null ? linkText : "";
	}

	/**
	 * Set link text
	 *
	 * @param linkText
	 */
	public void setLinkText(String linkText) {
		this.linkText = linkText;
	}

	/**
	 * @return Boolean Notification
	 */
	public Boolean getNotificationRead() {
		return notificationRead;
	}

	/**
	 * @param notificationRead
	 */
	public void setNotificationRead(Boolean notificationRead) {
		this.notificationRead = notificationRead;
	}

	/**
	 * @return Tag list
	 */
	public ArrayList<Tag> getTagsList() {
		return tagsList;
	}

	/**
	 * @param tagsList
	 */
	public void setTagsList(ArrayList<Tag> tagsList) {
		this.tagsList = tagsList;
	}

	/**
	 * @return Receiver role
	 */
	public String getReceiverRole() {
		return receiverRole;
	}

	/**
	 * @param receiverRole
	 */
	public void setReceiverRole(String receiverRole) {
		this.receiverRole = receiverRole;
	}

	/**
	 * @param c
	 * @return object of Notification entity
	 */
	public static Notification fromCursor(Cursor c) {
		Notification notification = new Notification();
		// The cursor is not moved here, so the caller must position it on the wanted row. An empty
		// cursor gives a Notification with every field unset.
		if (c.getCount() > 0) {
			notification.set_id(c.getInt(0));
			notification.setId(c.getString(1));
			notification.setProfileId(c.getString(8));
			notification.setSenderProfileId(c.getString(9));
			String firstName = c.getString(10);
			String lastName = c.getString(11);
			// Example: "Ann" and "Lee" give "Ann Lee". "Ann" alone gives "Ann " with a trailing
			// space. With no names the result is "".
			String senderName = "";
			if (!TextUtils.isEmpty(firstName)) {
				senderName += (firstName + " ");
			}
			if (!TextUtils.isEmpty(lastName)) {
				senderName += lastName;
			}
			notification.setSenderName(senderName);
			notification.setDateTime(c.getString(2));
			notification.setMessage(c.getString(6));
			notification.setLinkType(c.getString(4));
			notification.setLinkedItemId(c.getString(5));
			notification.setLinkText(c.getString(3));
			// Any nonzero value counts as read. Columns 12 and 13 are not read. Column 14 holds
			// the done flag.
			notification.setNotificationRead(c.getInt(7) == 0 ? false : true);
			notification.setDone(c.getInt(14) == 0 ? false : true);
		}
		return notification;
	}

	public Boolean getDone() {
		return done;
	}

	public void setDone(Boolean done) {
		this.done = done;
	}

	/**
	 * Notification link type categorized list
	 * Lead - Lead notification
	 * Qpr - QPR notification
	 * Profile - profile notification
	 * RepWeeklyCPOGoal - Rep weekly CPO goal notification
	 * RepDailyDemoGoal - Rep daily demo goal notification
	 * ProfileWeekTab - profile weekly tab
	 * NoCheckIn2Days - No checked in notification
	 */
	public enum NotificationLinkType {
		Lead, Qpr, Profile,RepWeeklyCPOGoal,RepDailyDemoGoal,ProfileWeekTab,NoCheckIn2Days
	}
}
