/*
 * Writes events into the device calendar and lists its calendars through the calendar content
 * provider. createCalendarEvent forwards to makeNewCalendarEntry. That method inserts the event at
 * the base URI found by getCalendarUriBase, then adds two reminders to the new event.
 * listSelectedCalendars reads the calendars table directly under the com.android.calendar
 * authority.
 */
package com.velmelix.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.velmelix.formatter.PhoneFormatter;

import java.util.HashMap;
import java.util.TimeZone;

public class CalendarUtils {
	private static final String DEBUG_TAG = "CalendarUtils";
	
	/**
	 * Shared by every call to format the phone number put into an event description.
	 */
	private static final PhoneFormatter formatter = new PhoneFormatter();
	
	/**
	 * The id argument is stored as the event's calendar_id.
	 */
	public static void createCalendarEvent(Activity activity, long startTimeMillis, long endTimeMillis, String title,
			String address, String id, String phone, String phoneType) {
		makeNewCalendarEntry(activity, id, startTimeMillis, endTimeMillis, title, address, phone, phoneType);
	}

	/**
	 * Returns a map from calendar _id to name. It is empty if the query gives no rows, and a
	 * duplicate id keeps the last name read.
	 */
	public static HashMap<String, String> listSelectedCalendars(Activity activity) {

		HashMap<String, String> result = new HashMap<String, String>();
		
		String[] projection = new String[] { "_id", "name" };
		Uri calendars = Uri.parse("content://com.android.calendar/calendars");
		String calName;
		String calId;
		
		// All columns are queried, but only the two projection names are read.
		Cursor managedCursor = activity.getContentResolver().query(calendars, null, null, null, null);

		if (managedCursor.moveToFirst()) { // loop through the row of info
			int nameCol = managedCursor.getColumnIndex(projection[1]);
			int idCol = managedCursor.getColumnIndex(projection[0]);
			do {
				calName = managedCursor.getString(nameCol);
				calId = managedCursor.getString(idCol);
				if (calName == null) {
					calName = "Default Calendar";
				}
				result.put(calId, calName);
			} while (managedCursor.moveToNext());
		}

		managedCursor.close();
		return result;
	}

	/**
	 * The event is inserted first, because both reminder rows need the row id from the returned
	 * URI.
	 */
	private static Uri makeNewCalendarEntry(Activity activity, String calId,
			long startTimeMillis, long endTimeMillis, String title,
			String address, String phone, String phoneType) {
		ContentValues values = new ContentValues();

		values.put("calendar_id", calId);
		values.put("title", title);
		values.put("dtstart", startTimeMillis);
		values.put("dtend", endTimeMillis);
		values.put("eventLocation", address);
		values.put("eventTimezone", TimeZone.getDefault().getID());
		
		// A description is added only when both phone and phoneType are present. For example,
		// title "Demo Smith" with type "WRK" gives "Demo,  Smith, Work: " followed by the
		// formatted number.
		if (phone != null && phoneType != null) {
			if (phoneType.equals("HOM")) { //home
				values.put("description", "Demo, " + title.replace("Demo", "") + ", Home: " + formatter.format(phone));
			} else if (phoneType.equals("WRK")) { //work
				values.put("description", "Demo, " + title.replace("Demo", "") + ", Work: " + formatter.format(phone));
			} else if (phoneType.equals("CEL")) { //cell
				values.put("description", "Demo, " + title.replace("Demo", "") + ", Cell Phone: " + formatter.format(phone));
			} else { // other
				values.put("description", "Demo, " + title.replace("Demo", "") + ", Other: " + formatter.format(phone));
			}
		}
		
		values.put("eventStatus", 1);
		values.put("hasAlarm", 1);

		Uri eventsUri = Uri.parse(CalendarUtils.getCalendarUriBase(activity) + "events");
		ContentResolver cr = activity.getContentResolver();
		Uri insertedUri = cr.insert(eventsUri, values);
		
		Uri REMINDERS_URI = Uri.parse(CalendarUtils.getCalendarUriBase(activity) + "reminders");

		values = new ContentValues();
		ContentValues fiveMinutesReminder = new ContentValues();
		
		// If the event insert returns no URI, no reminders are written and null is returned.
		if(insertedUri != null) {
		    // The event id is the URI's last segment, so ".../events/42" gives 42.
		    values.put("event_id", Long.parseLong(insertedUri.getLastPathSegment()));
		    values.put("method", 1);
		    // This reminder is set 60 minutes before the event; the second one is set 5 minutes
		    // before.
		    values.put("minutes", 60);
		    
		    fiveMinutesReminder.put("event_id", Long.parseLong(insertedUri.getLastPathSegment()));
		    fiveMinutesReminder.put("method", 1);
		    fiveMinutesReminder.put("minutes", 5);
		    
		    try { 
		        cr.insert(REMINDERS_URI, values);
		        cr.insert(REMINDERS_URI, fiveMinutesReminder);
		    } catch (SQLiteException e) { }
		}

		return insertedUri;
	}
    
	private static String getCalendarUriBase(Activity act) {

	    String calendarUriBase = null;
	    Uri calendars = Uri.parse("content://calendar/calendars");
	    Cursor managedCursor = null;
	    try {
	        managedCursor = act.managedQuery(calendars, null, null, null, null);
	    } catch (Exception e) {
	    }
	    if (managedCursor != null) {
	        calendarUriBase = "content://calendar/";
	    } else {
	        calendars = Uri.parse("content://com.android.calendar/calendars");
	        try {
	            managedCursor = act.managedQuery(calendars, null, null, null, null);
	        } catch (Exception e) {
	        }
	        if (managedCursor != null) {
	            calendarUriBase = "content://com.android.calendar/";
	        }
	    }
	    return calendarUriBase;
	}	
}
