/*
 * Shows a date picker that opens on today and allows no date after now, and passes the picked date
 * to a listener. The listener is looked up when the dialog is created: first the target fragment,
 * then the parent fragment, then the activity. If none of them implements OnDatePickedListener,
 * the pick is ignored.
 */
package com.zentarel;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.bridebex.arayan.cia.engelle.R;

import java.util.Calendar;

@SuppressLint("ValidFragment")
public class DatePickerFragment extends DialogFragment
		implements DatePickerDialog.OnDateSetListener {

	private OnDatePickedListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		if (getTargetFragment() instanceof OnDatePickedListener) {
			listener = (OnDatePickedListener) getTargetFragment();
		} else if (getParentFragment() instanceof OnDatePickedListener) {
			listener = (OnDatePickedListener) getParentFragment();
		} else if (getActivity() instanceof OnDatePickedListener) {
			listener = (OnDatePickedListener) getActivity();
		}

		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar months are zero-based and passed on unchanged, so January reaches onDatePicked
		// as 0.
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, this, year, month, day);
    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

		return datePickerDialog;
	}


	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
	                      int dayOfMonth) {
		if (listener != null) {
			// The arguments go out as day, month, year, the reverse of the order onDateSet
			// receives them in.
			listener.onDatePicked(dayOfMonth, monthOfYear, year);
		}
	}

	public interface OnDatePickedListener {
		void onDatePicked(int day, int month, int year);
	}
}
