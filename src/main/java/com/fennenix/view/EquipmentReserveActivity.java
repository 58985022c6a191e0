/*
 * Lets the user pick a reservation date for one piece of equipment and send it. onCreate fills the
 * date field with tomorrow's date and reads the equipment id from the starting Intent. Tapping the
 * date opens a picker through showDialog and onCreateDialog. That method sets the currentYear,
 * currentMonth and currentDay fields, and the listener checks each pick against them, writing
 * accepted dates back in dd-MM-yyyy form. Done passes the equipment id and the date field's text
 * to EquipmentReserveTask.
 */
package com.fennenix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.util.EquipmentReserveTask;
import com.fennenix.util.NKLTButton;
import com.fennenix.util.Util;
import com.fennenix.webservice.WebService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EquipmentReserveActivity extends Activity implements View.OnClickListener {

	/** TextView use to show date */
	private TextView txtDate;

	/** TextView use to show Date Lable */
	private TextView txtLableDate;

	/** Button to submit date */
	private NKLTButton btnDone;

	/** Button to back Activity */
	private NKLTButton btnBack;

	/** Current Activity root RelativeLayout */
	private RelativeLayout relParent;

	/** equipment id */
	private String equipmentId;

	/** date picker dialog id */
	public static final int DATE_DIALOG_ID = 0;

	/** year */
	public int year;

	/** month */
	public int month;

	/** day */
	public int day;

	/** selected year */
	private int selectedYear;

	/** selected month */
	private int selectedMonth;

	/** selected day */
	private int selectedDay;

	/** current year */
	private int currentYear;

	/** current month */
	private int currentMonth;

	/** current day */
	private int currentDay;

	/** isDateSet used detect date is set or not */
	private Boolean isDateSet = false;

	/** Initialize all elements of Activity */
	private void init() {
		txtDate = (TextView) findViewById(R.id.activity_equipment_reserve_txt_date);
		txtLableDate = (TextView) findViewById(R.id.activity_equipment_reserve_date);
		btnDone = (NKLTButton) findViewById(R.id.activity_equipment_reserve_btn_Next);
		btnBack = (NKLTButton) findViewById(R.id.activity_equipment_reserve_btn_Back);
		relParent = (RelativeLayout) findViewById(R.id.activity_equipment_reserve_rel);
		txtDate.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equipment_reserve);
		init();
		displayCurrentDateAndTime();
		Intent intentEquipmentId = getIntent();
		if (intentEquipmentId != null) {
			// Stays null when the extra is missing, and Done then does nothing.
			equipmentId = intentEquipmentId
					.getStringExtra(getString(R.string.intent_equip_id));
			Log.v("ID", "" + equipmentId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied on every resume, so a theme changed on another screen shows when the user comes
		// back here.
		setTheme();
	}

	/** Set Theme as per your selection of black and white theme */
	private void setTheme() {
		NKLTApplication mNkltApplication = (NKLTApplication) getApplicationContext();
		// A stored value of "0", in any letter case, gives a white background with a black label.
		// Any other value, or no stored value (read as the empty default), gives black with white.
		if (mNkltApplication.getPreferences()
				.getString(getString(R.string.pref_key_theme), "")
				.equalsIgnoreCase("0")) {
			relParent.setBackgroundColor(getResources().getColor(R.color.white));
			txtLableDate.setTextAppearance(this,
					R.style.AppTextSize_Normal_black);
		} else {
			relParent.setBackgroundColor(getResources().getColor(R.color.black));
			txtLableDate.setTextAppearance(this,
					R.style.AppTextSize_Normal_white);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == txtDate) {
			showDialog(DATE_DIALOG_ID);
		} else if (v == btnBack) {
			finish();
		} else if (v == btnDone) {
			if (equipmentId != null) {
				if (WebService.isNetworkAvailable(this)) {
					// The date sent is the displayed text in dd-MM-yyyy form: either tomorrow's
					// default or the last accepted pick.
					new EquipmentReserveTask(this, equipmentId,
							txtDate.getText().toString()).execute();
				} else {
					Util.displayDialog(this,
							getString(R.string.val_internet_connection), false);
				}
			}
		}
	}

	/** display tomorrow's date as the default date */
	private void displayCurrentDateAndTime() {
		Calendar calendar = Calendar.getInstance();
		// Calendar is lenient by default, so adding one to day 31 of a 31-day month rolls over to
		// day 1 of the next month.
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.get(Calendar.DAY_OF_MONTH) + 1);
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		String formattedDate = dateFormat.format(calendar.getTime());
		txtDate.setText(formattedDate);
		// The formatted text is parsed back into numbers, so selectedMonth is 1-based here, as it
		// is after an accepted pick.
		String arrDate[] = formattedDate.trim().split("-");
		selectedDay = Integer.parseInt(arrDate[0]);
		selectedMonth = Integer.parseInt(arrDate[1]);
		selectedYear = Integer.parseInt(arrDate[2]);
		isDateSet = true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Calendar cal = Calendar.getInstance();
		switch (id) {
		case DATE_DIALOG_ID:
			try {

				currentYear = cal.get(Calendar.YEAR);
				currentMonth = cal.get(Calendar.MONTH);
				// currentDay is tomorrow's day number, so the listener rejects today and any
				// earlier date. currentMonth stays 0-based, like the picker's month.
				currentDay = cal.get(Calendar.DATE) + 1;
				// show date picker starting at tomorrow's date
				new DatePickerDialog(this, mDateSetListener,
						currentYear, currentMonth, currentDay).show();
				break;
			} catch (Exception e) {
				break;
			}
		default:
			break;
		}
		// Returning null leaves no managed dialog for this id. Each showDialog call therefore runs
		// this method again and builds a fresh picker at tomorrow's date, not at the last pick.
		return null;
	}

	/** Listener used to set date */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			selectedYear = year;
			int pickedMonth = monthOfYear;
			selectedDay = dayOfMonth;

			final boolean valid;

			// A later year is accepted. In the current year a later month is accepted, and in the
			// current month a day at or after currentDay. For example, with currentDay 11, picking
			// 10 in the current month is rejected and 11 is accepted.
			if (selectedYear >= currentYear) {
				if (selectedYear == currentYear) {
					if (pickedMonth < currentMonth) {
						valid = false;
					} else if (pickedMonth == currentMonth) {
						if (selectedDay < currentDay) {
							valid = false;
						} else {
							valid = true;
						}
					} else {
						valid = true;
					}
				} else {
					valid = true;
				}
			} else {
				valid = false;
			}

			if (valid) {
				// The picker's month is 0-based, so one is added before it is shown.
				selectedMonth = pickedMonth + 1;
				// Numbers below 10 get a leading zero through string concatenation, so day 5 and
				// month 3 give "05-03-" before the year, the same layout as the default.
				String date = (selectedDay > 9 ? selectedDay : 0 + ""
						+ selectedDay)
						+ "-"
						+ (selectedMonth > 9 ? selectedMonth : 0 + ""
								+ selectedMonth) + "-" + selectedYear;
				txtDate.setText(date);
				isDateSet = true;
			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(
						EquipmentReserveActivity.this);
				final AlertDialog a = b.create();
				a.setMessage(getString(R.string.message_datenotvalid));
				// OK reopens the picker, so the user keeps choosing until a valid date is picked
				// or the picker is dismissed.
				a.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						showDialog(DATE_DIALOG_ID);
					}
				});
				a.show();
			}
		}
	};
}
