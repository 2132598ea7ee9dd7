/*
 * Keeps one Calendar that starts at the parsed text and is updated when the user confirms. show2
 * fills a DatePicker and a 24-hour TimePicker from that Calendar, stacked vertically. Confirming
 * writes their values back into it and into the target in the same pattern, so passing the
 * target's text to a new dialog reopens it at that choice. Cancelling changes nothing.
 */
package com.belriria.toplay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date and a time ("yyyy-MM-dd HH:mm"), starting at the given text (now when it is empty
 * or not a date), and writes the choice into a TextView.
 */
public class DateTimePickerDialog {

	private static final String FORMAT = "yyyy-MM-dd HH:mm";

	private final Activity activity;
	private final Calendar calendar = Calendar.getInstance();

	public DateTimePickerDialog(Activity activity, String initDateTime) {
		this.activity = activity;
		try {
			// For example, "2016-05-01 18:30"; text that doesn't parse leaves the Calendar at the
			// current moment.
			calendar.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(initDateTime));
		} catch (ParseException e) {
			// keeps now
		}
	}

	public void show2(final TextView target) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(activity);
		datePicker.setCalendarViewShown(false);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		// HOUR_OF_DAY runs from 0 to 23, which matches the 24-hour view set just above.
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
		layout.addView(datePicker);
		layout.addView(timePicker);

		new AlertDialog.Builder(activity)
				.setTitle("选择时间")
				.setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Seconds and milliseconds keep their old values, but the format below
						// drops them.
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getHour(), timePicker.getMinute());
						target.setText(new SimpleDateFormat(FORMAT, Locale.CHINA).format(calendar.getTime()));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
