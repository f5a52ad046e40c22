/*
 * Lets the user record a health event: a radio button picks the subtype, and the event time starts
 * at the current system time unless replaced through a date dialog followed by a time dialog.
 * onCreate binds the views, and onResume loads the current time into both calendars and attaches
 * the listeners, so the add button and time label work only after onResume has run. m_calendar is
 * the shared event time: the pickers start from it, onTimeSet writes it only for a minute that is
 * not in the future, and setDateTextView displays it and sets m_hasTimeBeenChanged. Tapping add
 * builds a UserEvent and shows a confirmation dialog whose confirm button stores it and closes the
 * activity.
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fendaria.compat.days.AppCompatValidator;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.UserEventSubType;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/*
* Activity for handling Health entries.
* User selects health type (Illness, Stress, etc).
* User inputs time of health event.
* */
public class HealthEntryActivity extends Activity
{
    private ImageView m_eventCancel;
    private TextView m_eventAdd;
    private TextView m_dateTextView;

    private RadioButton m_illness;
    private RadioButton m_stress;
    private RadioButton m_feelHigh;
    private RadioButton m_feelLow;
    private RadioButton m_cycle;
    private RadioButton m_alcohol;
    /**
     * Null until one of the radio buttons is checked; while it is null, the add button does
     * nothing.
     */
    UserEventSubType m_eventSubType;
    /**
     * Written only by setDateTextView and read when the event is built, to decide whether to drop
     * the seconds.
     */
    boolean m_hasTimeBeenChanged;

    /**
     * The event time being edited; each onResume reloads it with the current time, replacing any
     * time picked before.
     */
    Calendar m_calendar;
    /**
     * Set by the date dialog and held here until the time dialog that follows supplies the hour
     * and minute.
     */
    private int m_pickedYear;
    private int m_pickedMonth;
    private int m_pickedDay;
    /**
     * Fixed at the onResume time and used as the date picker's latest selectable day.
     */
    private Calendar m_todayCalendar;
    /**
     * Whole seconds only, because it is built from a seconds-based SystemTime.
     */
    long m_currentTimeMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_entry);
        m_eventCancel = findViewById(R.id.id_cancel);
        m_eventAdd = findViewById(R.id.id_add);
        m_calendar = Calendar.getInstance();
        m_todayCalendar = Calendar.getInstance();
        m_dateTextView = findViewById(R.id.id_health_time);

        m_illness = findViewById(R.id.id_cell_0_0);
        m_illness.setSelected(false);
        m_stress = findViewById(R.id.id_cell_0_1);
        m_stress.setSelected(false);
        m_feelHigh = findViewById(R.id.id_cell_0_2);
        m_feelHigh.setSelected(false);
        m_feelLow = findViewById(R.id.id_cell_0_3);
        m_feelLow.setSelected(false);
        m_cycle = findViewById(R.id.id_cell_0_4);
        m_cycle.setSelected(false);
        m_alcohol = findViewById(R.id.id_cell_0_5);
        m_alcohol.setSelected(false);

        // Tapping the whole time row starts the date-then-time dialog sequence.
        findViewById(R.id.event_time_layout).setOnClickListener(v -> openDateSelectionDialog());
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // SystemTime gives whole seconds, so both calendars hold a time with zero milliseconds,
        // e.g. 1700 s becomes 1 700 000 ms.
        m_currentTimeMillis = TimeUnit.SECONDS.toMillis(SystemTime.getCurrentSystemTime().getTimeInSeconds());
        m_calendar.setTimeInMillis(m_currentTimeMillis);
        m_todayCalendar.setTimeInMillis(m_currentTimeMillis);

        // Listeners are attached here rather than in onCreate, so they are set again on each
        // resume.
        m_eventCancel.setOnClickListener(view -> finish());
        m_eventAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_eventSubType != null)
                {
                    // m_calendar holds whole seconds plus zero milliseconds, so this division
                    // loses nothing.
                    long timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(m_calendar.getTimeInMillis());
                    // If time is modified, need to zero out seconds on event entry. If current time is used, event will use current seconds.
                    if (m_hasTimeBeenChanged)
                    {
                        // Calendar.set with hour and minute keeps the seconds loaded in onResume,
                        // so a picked time still carries them; e.g. 3725 s minus 3725 % 60 = 5
                        // gives 3720, the start of the picked minute.
                        timeInSeconds = timeInSeconds - (timeInSeconds % 60);
                    }

                    SystemTime eventTime = new SystemTime(timeInSeconds);
                    UserEvent userEvent= UserEvent.createHealthEvent(eventTime, m_eventSubType);
                    // Logged when the confirmation dialog is about to open, before the user
                    // confirms or cancels.
                    ActivitiesConnections.instance().getBusinessAnalytics().logEventAdded();
                    confirmHealthEntry(userEvent);
                }
            }

            private void confirmHealthEntry(final UserEvent _userEvent)
            {
                DexDialogBuilder dexDialog = new DexDialogBuilder(HealthEntryActivity.this);
                dexDialog.setTitle(getString(R.string.dex_event_entry_health_confirm_title));
                // The subtype label and the line from getDateTime are joined directly; getDateTime
                // supplies the leading newline.
                dexDialog.setContentText(getHealthSubType(_userEvent) + getDateTime(_userEvent));
                dexDialog.setPositiveButton(R.string.button_text_confirm, v -> {
                    // This button is the only place the event is handed to the provider, after
                    // which a success toast is shown and the activity finishes.
                    ActivitiesConnections.instance().getCGMProvider().setUserEvent(_userEvent);
                    ToastHelper toast = new ToastHelper(HealthEntryActivity.this);
                    toast.showGreenCheckToast(R.string.dex_event_add_success);
                    finish();
                });
                dexDialog.setNegativeButton(R.string.button_text_cancel, null);
                dexDialog.show();
            }

            private String getHealthSubType(UserEvent _userEvent)
            {
                // Maps each of the six health subtypes to its label; any other subtype gives an
                // empty label, so the dialog shows only the time line.
                switch (_userEvent.getEventSubType())
                {
                    case HealthSubTypeIllness:
                        return getString(R.string.dex_event_entry_health_illness);
                    case HealthSubTypeStress:
                        return getString(R.string.dex_event_entry_health_stress);
                    case HealthSubTypeHighSymptoms:
                        return getString(R.string.dex_event_entry_health_feel_high);
                    case HealthSubTypeLowSymptoms:
                        return getString(R.string.dex_event_entry_health_feel_low);
                    case HealthSubTypeCycle:
                        return getString(R.string.dex_event_entry_health_cycle);
                    case HealthSubTypeAlcohol:
                        return getString(R.string.dex_event_entry_health_alcohol);
                    default:
                        return "";
                }
            }

            private String getDateTime(UserEvent _userEvent)
            {
                // Uses the same today test and the same format flags as setDateTextView, so the
                // dialog text matches the label on screen.
                if (EventTimeUtil.isTimeFromToday(_userEvent.getEventTime().getTimeInSeconds()))
                {
                    return "\n" + getString(R.string.event_time) + ": " + getString(R.string.today) + ", " + AppCompatValidator.formatTimeString(getApplicationContext(), _userEvent.getEventTime().getTimeInSeconds());
                }
                return "\n" + getString(R.string.event_time) + ": " + AppCompatValidator.formatDateTimeString(getApplicationContext(), _userEvent.getEventTime().getTimeInSeconds(), 32787);
            }
        });

        // Each radio listener reacts only to becoming checked, so the most recently checked button
        // sets the subtype; it also recolors the add button to show that an entry can now be
        // added.
        m_illness.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if (isChecked)
            {
                m_eventSubType = UserEventSubType.HealthSubTypeIllness;
                m_eventAdd.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dex_dark_blue));
            }
        });
        m_stress.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if (isChecked)
            {
                m_eventSubType = UserEventSubType.HealthSubTypeStress;
                m_eventAdd.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dex_dark_blue));
            }
        });
        m_feelHigh.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if (isChecked)
            {
                m_eventSubType = UserEventSubType.HealthSubTypeHighSymptoms;
                m_eventAdd.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dex_dark_blue));
            }
        });
        m_feelLow.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if (isChecked)
            {
                m_eventSubType = UserEventSubType.HealthSubTypeLowSymptoms;
                m_eventAdd.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dex_dark_blue));
            }
        });
        m_cycle.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if (isChecked)
            {
                m_eventSubType = UserEventSubType.HealthSubTypeCycle;
                m_eventAdd.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dex_dark_blue));
            }
        });
        m_alcohol.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if (isChecked)
            {
                m_eventSubType = UserEventSubType.HealthSubTypeAlcohol;
                m_eventAdd.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dex_dark_blue));
            }
        });

        // Fills the label from the freshly loaded current time.
        setDateTextView();
    }

    // Sets text in the Date text view to match the entered date/time.
    final void setDateTextView()
    {
        // Built as "Today, <time>" for today's date, otherwise as a full date and time.
        final String EVENT_DATE_TEXT;
        if (EventTimeUtil.isTimeFromToday(TimeUnit.MILLISECONDS.toSeconds(m_calendar.getTimeInMillis())))
        {
            EVENT_DATE_TEXT = getResources().getString(R.string.today) +  ", " + AppCompatValidator.formatTimeString(getApplicationContext(), TimeUnit.MILLISECONDS.toSeconds(m_calendar.getTimeInMillis()));
        }
        else
        {
            EVENT_DATE_TEXT = AppCompatValidator.formatDateTimeString(this.getApplicationContext(), TimeUnit.MILLISECONDS.toSeconds(m_calendar.getTimeInMillis()), 32787);
        }

        // The flag is true only when the new label differs from the one already shown, so a pick
        // that leaves the label unchanged keeps the current seconds when the event is built.
        m_hasTimeBeenChanged = !m_dateTextView.getText().toString().equalsIgnoreCase(EVENT_DATE_TEXT);

        m_dateTextView.setText(EVENT_DATE_TEXT);
    }


    // Date selection dialog for changing the event date.
    private void openDateSelectionDialog()
    {
        // The date dialog opens on the event's current date.
        final int year = m_calendar.get(Calendar.YEAR);
        final int monthOfYear = m_calendar.get(Calendar.MONTH);
        final int dayOfMonth = m_calendar.get(Calendar.DAY_OF_MONTH);

        // Open the date picker.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, m_datePickerListener, year, monthOfYear, dayOfMonth);
        // Limit calendar view to the earliest allowed date.
        datePickerDialog.getDatePicker().setMinDate(ExerciseEntryActivity.getMinimumDateToDisplayInCalendar());
        // Limit calendar view to today.
        datePickerDialog.getDatePicker().setMaxDate(m_todayCalendar.getTimeInMillis());
        // The chosen date goes to m_datePickerListener, which then opens the time dialog.
        datePickerDialog.show();
    }

    // Listener called once date is set in date selection dialog.
    // After date is set, open time selection dialog.
    private DatePickerDialog.OnDateSetListener m_datePickerListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
        {
            // DatePicker months are 0-based like Calendar.MONTH, so they pass straight through.
            // The date is held until the time dialog that follows gives a valid time.
            m_pickedYear = year;
            m_pickedMonth = month;
            m_pickedDay = dayOfMonth;
            // The time dialog is opened only from here, so the picked date fields are always set
            // before onTimeSet reads them.
            openTimeSelectionDialog();
        }
    };


    // Time selection dialog.
    final void openTimeSelectionDialog()
    {
        // The time dialog follows the device's 12/24-hour setting.
        final boolean IS_24_HOUR_VIEW_CONSTANT = DateFormat.is24HourFormat(this);
        // The time dialog starts from the event's current hour and minute.
        int currentHour = m_calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = m_calendar.get(Calendar.MINUTE);

        new TimePickerDialog(this, m_timePickerListener, currentHour, currentMinute, IS_24_HOUR_VIEW_CONSTANT).show();
    }


    // Listener called once time is set in time selection dialog.
    private TimePickerDialog.OnTimeSetListener m_timePickerListener = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute)
        {
            // Refreshed here so the future check compares against the moment the time is set, not
            // the onResume time; m_todayCalendar is left as it was.
            m_currentTimeMillis = TimeUnit.SECONDS.toMillis(SystemTime.getCurrentSystemTime().getTimeInSeconds());
            int year = m_pickedYear;
            int month = m_pickedMonth;
            int day = m_pickedDay;
            /*
            * If time selected is within current minute, the calendar object will have a timestamp
            * milliseconds after the current time millis. To get around this we check if minutes of
            * each calendar is equal.
            * */
            Calendar pickedTime = Calendar.getInstance();
            // Calendar.getInstance keeps the present seconds and milliseconds, which set() does
            // not clear.
            pickedTime.set(year, month, day, hourOfDay, minute);
            // Both sides are floored to whole minutes since the epoch; e.g. at 10:15:30, picking
            // 10:15 gives the same minute and is accepted even if pickedTime is a few milliseconds
            // later, while 10:16 is larger and is rejected.
            if(TimeUnit.MILLISECONDS.toMinutes(pickedTime.getTimeInMillis()) <= TimeUnit.MILLISECONDS.toMinutes(m_currentTimeMillis))
            {
                // Only an accepted time is written to m_calendar; its seconds stay from the
                // previous value and are dropped when the event is built.
                m_calendar.set(year, month, day, hourOfDay, minute);
            }
            else
            {
                // A rejected time shows a cancelable error dialog instead of changing the event
                // time.
                final DexDialogBuilder dexDialog = new DexDialogBuilder(HealthEntryActivity.this);
                dexDialog.setCancelable();
                dexDialog.setTitle(R.string.dex_event_entry_invalid_time_error_title);
                dexDialog.setContentText(R.string.dex_event_entry_invalid_time_error_text);
                dexDialog.show();
            }
            // This runs after a rejection too, which leaves m_calendar as it was.
            setDateTextView();
        }
    };
}
