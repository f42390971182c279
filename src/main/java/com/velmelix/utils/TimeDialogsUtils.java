/*
 * Builds and shows date and time picker dialogs preset from a Calendar, with the picked value
 * delivered to the caller's listener. Both builders follow one rule: from API 11 they use the Holo
 * dialog theme, but on API 18 with the one manufacturer matched in the code, and below API 11,
 * they use the constructor without a theme.
 */
package com.velmelix.utils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;

import java.util.Calendar;

public class TimeDialogsUtils {
	/**
	 * Every dialog is built with this context.
	 */
	private final Context context;

	public TimeDialogsUtils(Context context) {
		this.context = context;
	}


	public void showDatePicker(final DatePickerDialog.OnDateSetListener dateCallback, final Calendar when) {

		final DatePickerDialog datePickerDialog = getDatePickerDialog(dateCallback, when);

		// A new dialog is built on each call, so no state carries over between pickers.
		datePickerDialog.show();
	}

	public void showTimePicker(final TimePickerDialog.OnTimeSetListener timeCallback, final Calendar when) {

		final TimePickerDialog timePickerDialog = getTimePickerDialog(timeCallback, when);

		timePickerDialog.show();
	}

	private DatePickerDialog getDatePickerDialog(DatePickerDialog.OnDateSetListener dateCallback, Calendar when) {
		DatePickerDialog datePickerDialog = null;
		// Checking API 11 first keeps the themed constructor, which takes a style argument, off
		// older API levels.
		if (Build.VERSION.SDK_INT >= 11) {
			if (Build.VERSION.SDK_INT == 18 && "samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
				// Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so no
				// adjustment is made.
				datePickerDialog = new DatePickerDialog(context, dateCallback,
						when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
			} else {
				datePickerDialog = new DatePickerDialog(context, android.R.style.Theme_Holo_Dialog,
						dateCallback, when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
			}
		} else {
			datePickerDialog = new DatePickerDialog(context, dateCallback, when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		}
		return datePickerDialog;
	}

	private TimePickerDialog getTimePickerDialog(TimePickerDialog.OnTimeSetListener timeCallback, Calendar when) {
		TimePickerDialog timePickerDialog = null;
		if (Build.VERSION.SDK_INT >= 11) {
			if (Build.VERSION.SDK_INT == 18 && "samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
				// The false argument selects a 12-hour display whatever the device setting.
				timePickerDialog = new TimePickerDialog(context, timeCallback,
						when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), false);
			} else {
				timePickerDialog = new TimePickerDialog(context, android.R.style.Theme_Holo_Dialog,
						timeCallback, when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), false);
			}
		} else {
			timePickerDialog = new TimePickerDialog(context, timeCallback, when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), false);
		}
		return timePickerDialog;
	}
}
