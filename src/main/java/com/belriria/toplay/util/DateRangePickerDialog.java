/*
 * The constructor turns both day texts into Calendars. show builds a vertical layout with a
 * labelled DatePicker for each Calendar, start above end. Confirming writes the picked days back
 * into the same Calendars and then into the target, so showing the same instance again starts from
 * the last confirmed days. Cancelling changes neither the Calendars nor the target.
 */
package com.belriria.toplay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a range of days and writes it into an EditText as "yyyy-MM-dd,yyyy-MM-dd" (start,end).
 */
public class DateRangePickerDialog {

	private static final String FORMAT = "yyyy-MM-dd";

	private final Activity activity;
	private final Calendar start;
	private final Calendar end;

	/**
	 * @param startDay the first day shown, "yyyy-MM-dd" (today when empty or not a date)
	 * @param endDay   the last day shown, "yyyy-MM-dd" (today when empty or not a date)
	 */
	public DateRangePickerDialog(Activity activity, String startDay, String endDay) {
		this.activity = activity;
		this.start = parse(startDay);
		this.end = parse(endDay);
	}

	private static Calendar parse(String day) {
		// The result starts at the current moment, and only a successful parse replaces it.
		Calendar calendar = Calendar.getInstance();
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range text rolls over instead
			// of failing; "2016-13-01" becomes 2017-01-01.
			calendar.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(day));
		} catch (ParseException e) {
			// keeps today
		}
		return calendar;
	}

	public void show(final EditText target) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker startPicker = addPicker(layout, "开始日期", start);
		final DatePicker endPicker = addPicker(layout, "结束日期", end);

		new AlertDialog.Builder(activity)
				.setTitle("选择活动日期")
				.setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DatePicker months are 0-based like Calendar's, so they pass through
						// unchanged. The time of day stays as it was, but only the date is
						// formatted.
						start.set(startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth());
						end.set(endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth());
						SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.CHINA);
						// For example, the target gets "2016-05-01,2016-05-03", start first.
						target.setText(format.format(start.getTime()) + "," + format.format(end.getTime()));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private DatePicker addPicker(LinearLayout layout, String label, Calendar day) {
		TextView labelView = new TextView(activity);
		labelView.setText(label);
		DatePicker picker = new DatePicker(activity);
		// Only the spinners are shown, without the calendar view.
		picker.setCalendarViewShown(false);
		// No change listener is set; the picker's values are read only when the user confirms.
		picker.init(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), null);
		layout.addView(labelView);
		layout.addView(picker);
		return picker;
	}
}
