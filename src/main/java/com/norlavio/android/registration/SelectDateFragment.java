/*
 * Shows a date picker dialog for the birthday and sorts the chosen date into one of three listener
 * calls: younger than eighteen, a year at or before the threshold, or accepted. The listener must
 * be set before a date is picked, and initDefault must run before the dialog is created for its
 * date to be preselected.
 */
package com.norlavio.android.registration;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.joda.time.LocalDate;

public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public static final String TAG = SelectDateFragment.class.getSimpleName();
	/**
	 * Counts onDateSet calls for this instance and is never reset, so any later pick on the same
	 * instance is ignored.
	 */
	private int numberOfTimesCalled = 0;

	DateSetListener dateSetListener;
	LocalDate defaultDate;

	public static SelectDateFragment newInstance() {
		SelectDateFragment selectDateFragment = new SelectDateFragment();
		Bundle args = new Bundle();
		selectDateFragment.setArguments(args);

		return selectDateFragment;
	}

	public void initDefault(LocalDate localDate) {
		defaultDate = localDate;
	}

	public void setDateSetListener(DateSetListener listener) {
		dateSetListener = listener;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DatePickerDialog datePickerDialog;

		if (defaultDate != null) {
			// Joda months run from 1 to 12 and the picker's from 0 to 11, hence the minus one;
			// Joda month 5 opens the picker at index 4.
			datePickerDialog = new DatePickerDialog(getActivity(), this, defaultDate.getYear(), defaultDate.getMonthOfYear() - 1, defaultDate.getDayOfMonth());
		} else {
			datePickerDialog = new DatePickerDialog(getActivity(), this, 1980, 0, 1);
		}

		return datePickerDialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		boolean dateIsBeforeTreshold = true;
		int tresholdYear = 1919;

		// only the first call of this callback is handled
		this.numberOfTimesCalled++;
		if (this.numberOfTimesCalled <= 1) {
			Calendar userAge = new GregorianCalendar(year, month, day);

			// the date 18 years (216 months) before today
			Calendar minimumDate = new GregorianCalendar();
			int yearsToSubtract = -216;
			minimumDate.add(Calendar.MONTH, yearsToSubtract);

			// The picker's month is 0-based, so one is added before building the "MM/dd/yyyy"
			// text; index 4 becomes "5". formatDateString then rewrites the text as day,
			// abbreviated month and year.
			String dateString = formatDateString(month + 1 + "/" + day + "/" + year);
			// True when the picked midnight falls after the moment 216 months before now, meaning
			// younger than eighteen. A birthday exactly 216 months ago starts at midnight, which
			// is before that moment, so it counts as old enough.
			boolean dateIsNotLaterThanEighteenYears = minimumDate.before(userAge);

			if (year > tresholdYear) {
				dateIsBeforeTreshold = false;
			}

			// The age check is tested first. A year of 1919 or earlier reaches
			// onDateSetLowerThanTreshold only after passing the age check.
			if (dateIsNotLaterThanEighteenYears) {
				dateSetListener.onDateSetLowerThanEqualEighteen(dateString);
			} else if (dateIsBeforeTreshold) {
				dateSetListener.onDateSetLowerThanTreshold();
			} else {
				dateSetListener.onDateSet(dateString);
			}
		}
	}

	private String formatDateString (String dateStr) {
		String formattedDate = "";
		// A parse failure returns the empty string.
		SimpleDateFormat sourceFormat = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat destinationFormat = new SimpleDateFormat("dd MMM yyyy");

		try {
			Date date = sourceFormat.parse(dateStr);
			formattedDate = destinationFormat.format(date);

		} catch (ParseException e) {
		}

		return formattedDate;
	}
}
