/*
 * Lets the user log an exercise event with an intensity, a start time and a duration, and stores
 * it after a confirmation dialog. onCreate finds views and wires the start-time and duration rows.
 * onResume resets both calendars to the current system time, attaches the add, cancel and
 * intensity listeners, and refreshes both labels. Choosing a start time runs a date dialog and
 * then a time dialog; they pass the picked day through fields, and times later than now are
 * rejected. The duration dialog fills hour and minute pickers through EventsNumberPickerUtil and
 * stores the total minutes in m_exerciseDuration, which the add button reads when it builds the
 * event.
 */
package com.fendaria.cgm.activities.event_entry;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.UserEventSubType;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.compat.days.AppCompatValidator;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ExerciseEntryActivity extends Activity
{


	/**
	 * Stays null until an intensity radio button is checked, and while null the add button does
	 * nothing.
	 */
	UserEventSubType m_eventSubType;
	private ImageView m_eventCancel;
	/**
	 * Total minutes; the first resume shows 30 as 0 hours, 30 minutes.
	 */
	int m_exerciseDuration = 30;

	private RadioButton m_lightNav;
	private RadioButton m_mediumNav;
	private RadioButton m_heavyNav;

	private TextView m_eventAdd;
	private TextView m_dateTextView;
	private TextView m_durationTextView;

	/**
	 * Holds the chosen start time; m_todayCalendar keeps the resume moment and caps the date
	 * picker's latest day.
	 */
	Calendar m_calendar;
	private int m_pickedYear;
	private int m_pickedMonth;
	private int m_pickedDay;
	/**
	 * True when the last setDateTextView call changed the label text; the add button then drops
	 * the seconds from the event time.
	 */
	boolean m_hasTimeBeenChanged;
	private int[] m_hourValues;
	private int[] m_minuteValues;
	private Calendar m_todayCalendar;

	/**
	 * Built from whole seconds of system time, so it never carries a sub-second part.
	 */
	long m_currentTimeMillis;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exercise_entry);

		m_eventCancel = findViewById(R.id.id_cancel);
		m_eventAdd = findViewById(R.id.id_add);

		// Hour choices where index equals value; 6 is also passed as the limit that locks the
		// minute picker.
		m_hourValues = new int[] {0, 1, 2, 3, 4, 5, 6};
		m_minuteValues = getResources().getIntArray(R.array.time_duration_minute_values);

		m_calendar = Calendar.getInstance();
		m_todayCalendar = Calendar.getInstance();

		m_dateTextView = findViewById(R.id.id_exercise_time);
		m_durationTextView = findViewById(R.id.id_exercise_hours);

		m_lightNav = findViewById(R.id.id_cell_0_0);
		m_lightNav.setSelected(false);
		m_mediumNav = findViewById(R.id.id_cell_0_1);
		m_mediumNav.setSelected(false);
		m_heavyNav = findViewById(R.id.id_cell_0_2);
		m_heavyNav.setSelected(false);

		findViewById(R.id.start_time_layout).setOnClickListener(view->openDateSelectionDialog());
		findViewById(R.id.duration_layout).setOnClickListener(view -> this.onClickDuration(view));
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Each resume reseeds both calendars with the current time, so a start time chosen before
		// the activity paused is replaced by now.
		m_currentTimeMillis = TimeUnit.SECONDS.toMillis(SystemTime.getCurrentSystemTime().getTimeInSeconds());

		m_calendar.setTimeInMillis(m_currentTimeMillis);
		m_todayCalendar.setTimeInMillis(m_currentTimeMillis);

		m_eventAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_eventSubType != null)
				{
					// m_calendar keeps the seconds from its last full reset, because the time
					// dialog sets only year through minute.
					long eventTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(m_calendar.getTimeInMillis());
					if(m_hasTimeBeenChanged)
					{
						// For example, 1000 seconds becomes 1000 - 40 = 960.
						eventTimeInSeconds = eventTimeInSeconds - eventTimeInSeconds % 60; 	//truncate to the minute
					}
					UserEvent userEvent = UserEvent.createExerciseEvent(
							new SystemTime(eventTimeInSeconds), m_eventSubType, m_exerciseDuration);
					confirmEventEntry(userEvent);
					// Logged on each valid tap, before the user confirms or cancels.
					ActivitiesConnections.instance().getBusinessAnalytics().logEventAdded();
				}
			}

			private void confirmEventEntry(UserEvent userEvent)
			{
				DexDialogBuilder builder = new DexDialogBuilder(ExerciseEntryActivity.this);
				builder.setTitle(getString(R.string.dex_event_entry_exercise_confirm_title));
				builder.setContentText(getExerciseIntensity(userEvent)
										+ getDateTime(userEvent)
										+ getExerciseDuration(userEvent));
				builder.setPositiveButton(R.string.button_text_confirm, view ->
				{
					// The event reaches the provider only on confirm, after which the screen
					// closes.
					ActivitiesConnections.instance().getCGMProvider().setUserEvent(userEvent);
					ToastHelper helper = new ToastHelper(ExerciseEntryActivity.this);
					helper.showGreenCheckToast(R.string.dex_event_add_success);

					ExerciseEntryActivity.this.finish();
				});
				// Canceling only dismisses the dialog, so the event is not stored and the entry
				// screen stays open.
				builder.setNegativeButton(R.string.button_text_cancel, null);
				builder.show();
			}

			private String getExerciseIntensity(UserEvent userEvent)
			{
				String exerciseIntensity = "";
				// A subtype outside the three exercise cases leaves the intensity text empty.
				switch (userEvent.getEventSubType())
				{
					case ExerciseSubTypeLight:
						exerciseIntensity =getString(R.string.dex_event_entry_exercise_intensity_light);
						break;
					case ExerciseSubTypeMedium:
						exerciseIntensity = getString(R.string.dex_event_entry_exercise_intensity_medium);
						break;
					case ExerciseSubTypeHeavy:
						exerciseIntensity = getString(R.string.dex_event_entry_exercise_intensity_heavy);
						break;
				}
				return "\n" + getString(R.string.dex_event_entry_exercise_intensity) + ": " + exerciseIntensity;
			}

			private String getDateTime(UserEvent userEvent)
			{
				// Events from today show "today" plus a time; older ones use the full date-time
				// formatter with the same flag value as setDateTextView.
				if (EventTimeUtil.isTimeFromToday(userEvent.getEventTime().getTimeInSeconds()))
				{
					return "\n" + getString(R.string.start) + ": " + getString(R.string.today) + ", "
							+ AppCompatValidator.formatTimeString(getApplicationContext(), userEvent.getEventTime().getTimeInSeconds());
				}
				else
				{
					return "\n" + getString(R.string.start) + ": " + AppCompatValidator.formatDateTimeString(getApplicationContext(),
							userEvent.getEventTime().getTimeInSeconds(), 32787);
				}
			}

			private String getExerciseDuration(UserEvent userEvent)
			{
				// For example, 95 minutes gives 1 hour, 35 minutes.
				int totalDuration = userEvent.getEventValue();
				int hours = totalDuration / 60;
				int minutes = totalDuration % 60;

				return "\n" + getString(R.string.duration_title) + ": " + hours + " " + getString(R.string.share_screen_text_51)
						+ ", " + minutes + " " + getString(R.string.share_screen_text_52);
			}
		});
		m_eventCancel.setOnClickListener(view -> finish());

		// Only checked events act: each handler sets the subtype and turns the add text to the
		// active color.
		m_lightNav.setOnCheckedChangeListener((view, isChecked)->
		{
			if(isChecked)
			{
				m_eventSubType = UserEventSubType.ExerciseSubTypeLight;
				m_eventAdd.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dex_dark_blue));
			}
		});
		m_mediumNav.setOnCheckedChangeListener((view, isChecked)->
		{
			if(isChecked)
			{
				m_eventSubType = UserEventSubType.ExerciseSubTypeMedium;
				m_eventAdd.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dex_dark_blue));
			}
		});
		m_heavyNav.setOnCheckedChangeListener((view, isChecked)->
		{
			if(isChecked)
			{
				m_eventSubType = UserEventSubType.ExerciseSubTypeHeavy;
				m_eventAdd.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dex_dark_blue));
			}
		});

		setDateTextView();
		// Passes the whole duration as minutes, so 30 shows as 0 hours, 30 minutes and stores 30
		// again.
		updateExerciseDuration(0, m_exerciseDuration);
	}

	private void onClickDuration(View view)
	{
		// The layout callback must configure the hour picker before the minute picker, because
		// configureSlave reads the master value to decide whether minutes start locked.
		new DexDialogBuilder(this).setContentLayout(R.layout.dialog_time_duration
			, inflatedView -> {
					// Helper class to setup pickers
					EventsNumberPickerUtil helper = new EventsNumberPickerUtil();

					// For example, 90 minutes selects hour 1 here, and configureSlave then selects
					// the minute entry 30.
					if (m_exerciseDuration < 60)
					{
						//For duration less than 1hr, start the hour picker at 0
						helper.configureMaster(inflatedView, R.id.hour_picker, m_hourValues, 0);
					}

					else
					{
						//Update the default hour values
						helper.configureMaster(inflatedView, R.id.hour_picker, m_hourValues, m_exerciseDuration / 60);
					}
					// limit the slave values if hour value is max
					helper.configureSlave(inflatedView, R.id.minute_picker, m_minuteValues, true, 6, m_exerciseDuration);
				}
			)
			.setPositiveButton(getString(R.string.button_text_save),inflatedView ->
				{
					// Both pickers are found from the button's root view, and values are read by
					// index into the same arrays used to fill them. At hour 6 the minute picker is
					// locked, so the result is m_minuteValues[0].
					NumberPicker picker = inflatedView.getRootView().findViewById(R.id.hour_picker);
					int hours = m_hourValues[picker.getValue()];
					picker = inflatedView.getRootView().findViewById(R.id.minute_picker);
					int minutes = m_minuteValues[picker.getValue()];
					updateExerciseDuration(hours, minutes);
				}
			)
			.setNegativeButton(getString(R.string.button_text_cancel),inflatedView ->
			{})
			.setLoggingText(getString(R.string.dex_event_entry_exercise_title))
			.setTitle(getString(R.string.dex_event_entry_exercise_duration))
			.show();


	}

	/**
	 * Writes the label and the stored duration together; for example, 1 and 30 give 90 minutes.
	 */
	private void updateExerciseDuration(int hours, int minutes)
	{
		String exerciseDuration = hours + " " + getString(R.string.share_screen_text_51)
				+ ", " + minutes + " " + getString(R.string.share_screen_text_52);
		m_durationTextView.setText(exerciseDuration);
		m_exerciseDuration = (hours * 60) + minutes;
	}

	final void setDateTextView()
	{
		String resultText;
		// The calendar time is converted to whole seconds, which is the unit EventTimeUtil and the
		// formatters take.
		if(EventTimeUtil.isTimeFromToday(TimeUnit.MILLISECONDS.toSeconds(m_calendar.getTimeInMillis())))
		{
			resultText = getResources().getString(R.string.today) + ", "
					+ AppCompatValidator.formatTimeString(getApplicationContext(), TimeUnit.MILLISECONDS.toSeconds(m_calendar.getTimeInMillis()));
		}
		else
		{
			resultText = AppCompatValidator.formatDateTimeString(getApplicationContext(),
					TimeUnit.MILLISECONDS.toSeconds(m_calendar.getTimeInMillis()), 32787);
		}
		// Compares against the old label, ignoring case, before overwriting it; an unchanged label
		// leaves the flag false.
		m_hasTimeBeenChanged = !m_dateTextView.getText().toString().equalsIgnoreCase(resultText);
		m_dateTextView.setText(resultText);
	}

	private DatePickerDialog.OnDateSetListener m_datePickerListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// The picked date is held until the time dialog that follows gives a valid time.
			m_pickedYear = year;
			m_pickedMonth = monthOfYear;
			m_pickedDay = dayOfMonth;
			openTimeSelectionDialog();
		}
	};

	private TimePickerDialog.OnTimeSetListener m_timePickerListener = new TimePickerDialog.OnTimeSetListener()
	{

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			// Refreshed on each pick, so "now" is measured when the time is chosen rather than at
			// resume.
			m_currentTimeMillis = TimeUnit.SECONDS.toMillis(SystemTime.getCurrentSystemTime().getTimeInSeconds());
			int year = m_pickedYear;
			int month = m_pickedMonth;
			int day = m_pickedDay;
			// A fresh Calendar keeps the current seconds and milliseconds; comparing in whole
			// minutes ignores them, so the current minute is accepted.
			Calendar newEventTime = Calendar.getInstance();
			newEventTime.set(year, month, day, hourOfDay, minute);

			if (TimeUnit.MILLISECONDS.toMinutes(newEventTime.getTimeInMillis()) <= TimeUnit.MILLISECONDS.toMinutes(m_currentTimeMillis))
			{
				// Only a time at or before the current minute replaces the start time.
				m_calendar.set(year, month, day, hourOfDay, minute);
			}
			else
			{
				// A later time shows an error dialog and leaves m_calendar as it was.
				DexDialogBuilder dexDialog = new DexDialogBuilder(ExerciseEntryActivity.this);
				dexDialog.setCancelable();
				dexDialog.setTitle(R.string.dex_event_entry_invalid_time_error_title);
				dexDialog.setContentText(R.string.dex_event_entry_invalid_time_error_text);
				dexDialog.show();
			}

			// Runs on both branches; after a rejection the label is normally unchanged, so the
			// truncation flag becomes false.
			setDateTextView();
		}
	};

	private void openDateSelectionDialog()
	{
		int year = m_calendar.get(Calendar.YEAR);
		int month = m_calendar.get(Calendar.MONTH);
		int day = m_calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datePickerDialog = new DatePickerDialog(ExerciseEntryActivity.this,
				m_datePickerListener, year, month, day);
		// Limits choices to the 30 days before the current system time, up to the day of the last
		// resume.
		datePickerDialog.getDatePicker().setMinDate(getMinimumDateToDisplayInCalendar());
		datePickerDialog.getDatePicker().setMaxDate(m_todayCalendar.getTimeInMillis());
		datePickerDialog.show();
	}

	/**
	 * Milliseconds of the current system time minus 30 days.
	 */
	public static long getMinimumDateToDisplayInCalendar()
	{
		return (TimeUnit.SECONDS.toMillis(SystemTime.getCurrentSystemTime().getTimeInSeconds()) - TimeUnit.DAYS.toMillis(30));
	}

	final void openTimeSelectionDialog()
	{
		// The dialog follows the device's 12/24-hour setting and opens at the start time's current
		// hour and minute.
		boolean is24Hrs = DateFormat.is24HourFormat(ExerciseEntryActivity.this);
		int hour = m_calendar.get(Calendar.HOUR_OF_DAY);
		int minute = m_calendar.get(Calendar.MINUTE);
		TimePickerDialog mTimePicker = new TimePickerDialog(ExerciseEntryActivity.this, m_timePickerListener, hour, minute,
				is24Hrs);
		mTimePicker.show();
	}
}
