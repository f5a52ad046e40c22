/*
 * Records one user-entered quantity event (a fast-acting insulin dose, a long-acting insulin dose
 * or a carb amount) along with the time it happened. The mode read from the launching intent sets
 * the labels, the accepted range, the input type and the event factory used. A range watcher
 * switches the Add button on or off. The event time defaults to the current system time at each
 * resume, and the user can change it through a date dialog followed by a time dialog. Add
 * validates the amount and shows a confirmation dialog; confirming saves the event on an I/O
 * thread and finishes the activity once the save completes.
 */
package com.fendaria.cgm.activities.event_entry;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.DecimalDigitsInputFilter;
import com.fendaria.cgm.activities.ProgressBarCircularIndeterminate;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.model.enums.UserEventSubType;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.compat.days.AppCompatValidator;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class QuantityEventActivity extends Activity {

    /**
     * Chooses the mode for the whole screen; it is read once in onCreate and then drives every
     * switch in the class.
     */
    public enum QuantityEvent {
        FAST_ACTING_INSULIN,
        LONG_ACTING_INSULIN,
        CARBS
    }

    /**
     * Cleared only inside the delayed keyboard callback started from onResume, so it remains true
     * until that callback has run.
     */
    private boolean m_firstResume = true;

    /**
     * Never null after onCreate, because a missing mode falls back to CARBS.
     */
    private QuantityEvent m_mode;
    EditText m_doseAmountEditText;
    /**
     * The event time being edited. onResume resets it to now and onTimeSet changes it; the date
     * text, the dialog defaults and the saved event time all come from it.
     */
    Calendar m_calendar;
    /**
     * Holds the time of the latest resume and serves only as the date picker's upper bound, so
     * days after today can't be picked.
     */
    private Calendar m_todayCalendar;
    TextView m_unitText;
    private TextView m_addTextView;
    private TextView m_eventTimeTitle;
    private TextView m_eventAmountTitle;
    private TextView m_eventAmountSubText;
    private TextView m_eventTimeSubText;
    private ImageView m_cancelImageView;
    private TextView m_dateTextView;
    /**
     * Refreshed from SystemTime in onResume and again in onTimeSet. It is built from whole
     * seconds, so its millisecond part is always zero.
     */
    long m_currentTimeMillis;
    /**
     * Set on the first pause and never cleared, so from then on every resume focuses the field and
     * shows the keyboard again.
     */
    private boolean m_resumePostPause;
    /**
     * False between onPause and onResume; it suppresses the success toast when a save finishes
     * while the screen is hidden.
     */
    private boolean m_activityInForeground = true;
    /**
     * Holds only the latest save subscription, which onDestroy disposes.
     */
    private Disposable m_disposable;
    /**
     * Computed in setDateTextView by comparing the shown text with the new text; the Add handler
     * reads it to decide whether to truncate seconds.
     */
    private boolean m_hasTimeBeenChanged;
    /**
     * Filled by onDateSet and read by onTimeSet, so a date applies only once a time has also been
     * chosen.
     */
    private int m_pickedYear;
    private int m_pickedMonth;
    private int m_pickedDay;

    /**
     * The range watchers call into this callback, which turns Add on or off depending on whether
     * the amount field has text.
     */
    private RangeTextWatcher.EditTextEmptyCallback m_editTextEmptyCallback = new RangeTextWatcher.EditTextEmptyCallback() {
        @Override
        public void isEmpty() {
            setUpAddButton(false);
        }

        @Override
        public void isNotEmpty() {
            setUpAddButton(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quantity_event);
        m_cancelImageView = findViewById(R.id.id_cancel);
        m_addTextView = findViewById(R.id.id_add);
        m_dateTextView = findViewById(R.id.id_health_time);
        m_doseAmountEditText = findViewById(R.id.event_amount);
        TextView activityTitle = findViewById(R.id.id_navigation_title);
        m_eventAmountTitle = findViewById(R.id.event_amount_title);
        m_eventTimeTitle = findViewById(R.id.id_health_event_time);
        m_eventAmountSubText = findViewById(R.id.event_amount_subtext);
        m_eventTimeSubText = findViewById(R.id.id_footer_1);
        m_unitText = findViewById(R.id.event_unit);
        m_doseAmountEditText.requestFocus();

        m_calendar = Calendar.getInstance();
        m_todayCalendar = Calendar.getInstance();
        // getExtras() must be non-null here, so the launching intent has to carry extras; only a
        // missing or null "MODE" value falls back to CARBS.
        m_mode = (QuantityEvent) getIntent().getExtras().get("MODE");
        if (m_mode == null) {
            m_mode = QuantityEvent.CARBS;
        }
        switch (m_mode) {
            case FAST_ACTING_INSULIN:
                activityTitle.setText(getResources().getString(R.string.insulin_fast_dose));
                m_eventAmountTitle.setText(getResources().getString(R.string.dose_amount));
                m_unitText.setText(getResources().getString(R.string.unit));
                m_eventAmountSubText.setText(getResources().getString(R.string.fast_acting_amount_prompt));
                m_eventTimeTitle.setText(getResources().getString(R.string.dose_time));
                m_eventTimeSubText.setText(getResources().getString(R.string.fast_acting_time_prompt));
                // Fast-acting doses accept decimals from 0.1 to 50 units.
                // isEnteredInsulinValueValid checks the same bounds again when Add is pressed.
                final boolean shouldBeDecimal = true;
                final float MIN_FAST_ACTING_DOSE_INTERNATIONAL_UNITS = 0.1F;
                final float MAX_FAST_ACTING_DOSE_INTERNATIONAL_UNITS = 50F;
                m_doseAmountEditText.addTextChangedListener(new RangeTextWatcher(m_doseAmountEditText, MIN_FAST_ACTING_DOSE_INTERNATIONAL_UNITS, MAX_FAST_ACTING_DOSE_INTERNATIONAL_UNITS, m_editTextEmptyCallback, shouldBeDecimal));
                // setFilters replaces any filters already on the field, leaving only this
                // decimal-digits filter.
                m_doseAmountEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, 1)});
                break;

            case LONG_ACTING_INSULIN:
                activityTitle.setText(getResources().getString(R.string.insulin_long_dose));
                m_eventAmountTitle.setText(getResources().getString(R.string.dose_amount));
                m_unitText.setText(getResources().getString(R.string.unit));
                m_eventAmountSubText.setText(getResources().getString(R.string.long_acting_amount_prompt));
                m_eventTimeTitle.setText(getResources().getString(R.string.dose_time));
                m_eventTimeSubText.setText(getResources().getString(R.string.long_acting_time_prompt));
                // Long-acting doses accept 0.1 to 100 units and use a wider digits filter than
                // fast-acting doses.
                m_doseAmountEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 1)});
                final float MIN_LONG_ACTING_DOSE_INTERNATIONAL_UNITS = 0.1F;
                final float MAX_LONG_ACTING_DOSE_INTERNATIONAL_UNITS = 100F;
                m_doseAmountEditText.addTextChangedListener(new RangeTextWatcher(m_doseAmountEditText, MIN_LONG_ACTING_DOSE_INTERNATIONAL_UNITS, MAX_LONG_ACTING_DOSE_INTERNATIONAL_UNITS, m_editTextEmptyCallback, true));

                break;

            case CARBS:
                activityTitle.setText(getResources().getString(R.string.dex_event_entry_carbs));
                m_eventAmountTitle.setText(getResources().getString(R.string.dex_event_entry_carbs));
                m_unitText.setText(getResources().getString(R.string.gram));
                m_eventAmountSubText.setText(getResources().getString(R.string.carb_amount_entry_prompt));
                m_eventTimeTitle.setText(getResources().getString(R.string.event_time));
                m_eventTimeSubText.setText(getResources().getString(R.string.carb_time_entry_prompt));
                // Integer-only input lets the Add and confirm paths call Integer.parseInt on the
                // carb text; carbs range from 1 to 999 grams.
                m_doseAmountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                final float MIN_CARBS = 1F;
                final float MAX_CARBS = 999F;
                m_doseAmountEditText.addTextChangedListener(new RangeTextWatcher(m_doseAmountEditText, MIN_CARBS, MAX_CARBS, m_editTextEmptyCallback, false));
                break;
        }
        // Has to run after every findViewById above, since it changes view IDs and a later lookup
        // by the old ID would fail.
        setupAppiumIDs();
        setUpListeners();
        // Tapping the time row opens the date dialog, and the time dialog follows it in a chain.
        findViewById(R.id.event_time_layout).setOnClickListener(view -> openDateSelectionDialog());
    }

    /**
     * Gives the shared views different resource IDs depending on whether the screen shows insulin
     * or carbs; both insulin modes get the same IDs.
     */
    private void setupAppiumIDs() {
        switch (m_mode) {
            case FAST_ACTING_INSULIN:
            case LONG_ACTING_INSULIN:
                m_eventAmountTitle.setId(R.id.id_insulin_dose_amount);
                m_doseAmountEditText.setId(R.id.id_insulin_dose_units);
                m_eventAmountSubText.setId(R.id.id_footer_0);
                m_eventTimeTitle.setId(R.id.id_insulin_dose_time_text);
                m_dateTextView.setId(R.id.id_insulin_dose_time_value);
                m_eventTimeSubText.setId(R.id.id_footer_1);
                break;

            case CARBS:
                m_eventAmountTitle.setId(R.id.id_carbs_carbs);
                m_doseAmountEditText.setId(R.id.id_carbs_grams);
                m_eventAmountSubText.setId(R.id.id_footer_0);
                m_eventTimeTitle.setId(R.id.id_carbs_event_time);
                m_dateTextView.setId(R.id.id_carbs_time);
                m_eventTimeSubText.setId(R.id.id_footer_1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        m_activityInForeground = true;
        // SystemTime gives whole seconds, so the event time restarts at now with seconds
        // precision. Any time picked before a pause is replaced here.
        final SystemTime currentSystemTime = SystemTime.getCurrentSystemTime();
        final long seconds = currentSystemTime.getTimeInSeconds();
        m_currentTimeMillis = TimeUnit.SECONDS.toMillis(seconds);
        m_calendar.setTimeInMillis(m_currentTimeMillis);
        m_todayCalendar.setTimeInMillis(m_currentTimeMillis);
        setDateTextView();

        // Focus is requested again because a pause clears it. The keyboard is shown 100 ms later,
        // once the window can accept input; calling it right away may have no effect.
        if (m_firstResume || m_resumePostPause) {
            m_doseAmountEditText.setFocusable(true);
            m_doseAmountEditText.setFocusableInTouchMode(true);
            m_doseAmountEditText.requestFocus();
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(m_doseAmountEditText, InputMethodManager.SHOW_FORCED);
                m_firstResume = false;
            }, 100);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden so it does not stay up over whatever screen comes next.
        final InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_doseAmountEditText.getWindowToken(), 0);
        m_resumePostPause = true;
        m_activityInForeground = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing a pending save stops doOnComplete from calling finish and showing a toast on a
        // destroyed activity.
        if (m_disposable != null) {
            m_disposable.dispose();
        }
    }

    /**
     * Today's events show the today label plus the time; other days go through the date-time
     * formatter with the given flags. The comparison has to run before setText, because it reads
     * the text that is still on screen.
     */
    final void setDateTextView() {
        String dateText;
        final boolean isTimeFromToday = EventTimeUtil.isTimeFromToday(TimeUnit.MILLISECONDS.toSeconds(m_calendar.getTimeInMillis()));
        if (isTimeFromToday) {
            dateText = this.getResources().getString(R.string.today) + ", " + AppCompatValidator.formatTimeString(getApplicationContext(), TimeUnit.MILLISECONDS.toSeconds(m_calendar.getTimeInMillis()));
        } else {
            final int FORMAT_IGNORE_YEAR_IN_DATE = 32787;
            dateText = AppCompatValidator.formatDateTimeString(getApplicationContext(), TimeUnit.MILLISECONDS.toSeconds(m_calendar.getTimeInMillis()), FORMAT_IGNORE_YEAR_IN_DATE);
        }
        // A differing text means the user picked a time other than the one shown
        m_hasTimeBeenChanged = !m_dateTextView.getText().toString().equalsIgnoreCase(dateText);
        m_dateTextView.setText(dateText);
    }

    /**
     * The analytics log and setUserEvent both run on an I/O thread. Completion is delivered on the
     * main thread, and only then does the activity end.
     */
    private void saveEventToDatabase(final CgmService provider, final UserEvent eventToAdd) {
        m_disposable = Observable.create((ObservableOnSubscribe<SystemTime>) e -> {
            ActivitiesConnections.instance().getBusinessAnalytics().logEventAdded();
            provider.setUserEvent(eventToAdd);
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(this::endActivityOnSuccessfulEventEntry).subscribe();
    }

    /**
     * The screen finishes whether or not it is visible; only the toast depends on being in the
     * foreground.
     */
    private void endActivityOnSuccessfulEventEntry() {
        if (m_activityInForeground) {
            new ToastHelper(this).showGreenCheckToast(R.string.dex_event_add_success);
        }
        this.finish();
    }

    /**
     * Converts a comma decimal mark to a dot before parsing. Non-numeric text clears the field and
     * shows a toast. A numeric value must fall between 0.1 and 50 for the fast subtype or 0.1 and
     * 100 otherwise, and a dose out of range shows a mode-specific dialog.
     */
    private boolean isEnteredInsulinValueValid(final String eventSubType, final EditText editText) {
        boolean isValueValid = true;
        String eventText = editText.getText().toString().replace(",", ".");
        if (isNumericOrEmpty(eventText)) {
            double eventDose = 0;
            // Empty text leaves the dose at 0, which is below the 0.1 minimum and so fails the
            // check.
            if (eventText.length() > 0) {
                eventDose = Double.valueOf(eventText);
            }

            final int MAX_DOSE_TIME = 100;
            // For example, a fast dose of "60" fails because 60 is above 50, while a long dose of
            // "60" passes because 60 is within 100.
            int MAX_FAST_ACTING_DOSE_TIME = eventSubType.equalsIgnoreCase(UserEventSubType.InsulinSubTypeFast.getEventSubType()) ? 50 : MAX_DOSE_TIME;
            final double MIN_FAST_ACTING_DOSE = 0.1;
            // A value such as "0,05" becomes 0.05 and is rejected for being below 0.1; "0.1" is
            // accepted because the bound is inclusive.
            if (eventDose < MIN_FAST_ACTING_DOSE || eventDose > MAX_FAST_ACTING_DOSE_TIME) {
                isValueValid = false;
            }

            if (!isValueValid) {
                switch (m_mode) {

                    case FAST_ACTING_INSULIN:
                        new DexDialogBuilder(QuantityEventActivity.this).
                                setTitle(R.string.dex_event_entry_invalid_dose_error_title).
                                setContentText(R.string.dex_event_entry_fast_insulin_text).
                                setLoggingText(getString(R.string.dex_event_entry_insulin_fast)).
                                show();
                        break;

                    case LONG_ACTING_INSULIN:
                        new DexDialogBuilder(QuantityEventActivity.this).
                                setTitle(R.string.dex_event_entry_invalid_dose_error_title).
                                setContentText(R.string.dex_event_entry_long_insulin_text).
                                setLoggingText(getString(R.string.dex_event_entry_insulin_long)).
                                show();
                        break;
                    default:
                        break;
                }
            }
        } else {
            editText.setText("");
            Toast.makeText(QuantityEventActivity.this, R.string.toast_invalid_value, Toast.LENGTH_SHORT).show();
        }
        return isValueValid;
    }

    /**
     * Float.valueOf decides whether the text counts as numeric, so any form Java parses is
     * accepted, and the empty string is treated as acceptable.
     */
    private static Boolean isNumericOrEmpty(final String text) {
        if (text.isEmpty()) {
            return true;
        }
        try {
            Float.valueOf(text);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The dialog opens on the currently selected date. The allowed range runs from the shared
     * minimum date to the time of the latest resume.
     */
    private void openDateSelectionDialog() {
        final int year = m_calendar.get(Calendar.YEAR);
        final int month = m_calendar.get(Calendar.MONTH);
        final int day = m_calendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, m_datePickerListener, year, month, day);
        datePickerDialog.getDatePicker().setMinDate(ExerciseEntryActivity.getMinimumDateToDisplayInCalendar());
        datePickerDialog.getDatePicker().setMaxDate(m_todayCalendar.getTimeInMillis());
        datePickerDialog.show();
    }

    private DatePickerDialog.OnDateSetListener m_datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // Holds the picked date until a valid time is set; hour and minute from m_calendar
            // seed the time dialog opened next.
            m_pickedYear = year;
            m_pickedMonth = month;
            m_pickedDay = day;
            openTimeSelectionDialog();
        }
    };

    /**
     * Joins the stored date with the picked hour and minute. The result is accepted only if it is
     * not later than now, compared minute by minute.
     */
    private TimePickerDialog.OnTimeSetListener m_timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            // The current time is refreshed here because the dialog may have been open for a long
            // time since the last resume.
            final SystemTime currentSystemTime = SystemTime.getCurrentSystemTime();
            final long seconds = currentSystemTime.getTimeInSeconds();
            m_currentTimeMillis = TimeUnit.SECONDS.toMillis(seconds);
            final int year = m_pickedYear;
            final int month = m_pickedMonth;
            final int day = m_pickedDay;

            Calendar calendarTimeSelected = Calendar.getInstance();
            // Calendar.set leaves seconds and milliseconds at the values getInstance gave, which
            // is why the comparison below works in whole minutes.
            calendarTimeSelected.set(year, month, day, hour, minute);
            long selectedTimeToMinutes = TimeUnit.MILLISECONDS.toMinutes(calendarTimeSelected.getTimeInMillis());
            long currentTimeToMinutes = TimeUnit.MILLISECONDS.toMinutes(m_currentTimeMillis);
            // With now at 10:15:40, picking 10:15 gives equal minute counts and is accepted;
            // picking 10:16 is later and is rejected.
            if (selectedTimeToMinutes <= currentTimeToMinutes) {
                m_calendar.set(year, month, day, hour, minute);
            } else {
                // A future time opens an error dialog and leaves m_calendar as it was, so the
                // earlier event time is kept.
                final DexDialogBuilder dialog = new DexDialogBuilder(QuantityEventActivity.this);
                dialog.setCancelable();
                dialog.setTitle(R.string.dex_event_entry_invalid_time_error_title);
                dialog.setContentText(R.string.dex_event_entry_invalid_time_error_text);
                dialog.show();
            }
            // Runs in both branches, so the displayed text and m_hasTimeBeenChanged always match
            // m_calendar.
            setDateTextView();
        }
    };

    /**
     * The dialog opens on the current event time, and it uses 24-hour format when the system
     * setting asks for it.
     */
    final void openTimeSelectionDialog() {
        final boolean is24HourFormat = DateFormat.is24HourFormat(QuantityEventActivity.this);
        final int hour = m_calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = m_calendar.get(Calendar.MINUTE);
        final TimePickerDialog timePickerDialog = new TimePickerDialog(this, m_timePickerListener, hour, minute, is24HourFormat);
        timePickerDialog.show();
    }

    private void setUpListeners() {
        m_doseAmountEditText.setOnClickListener(v -> onClickEditTextLayout(null));
        // Enter is handled only on key down, and returning true consumes it there. It drops focus,
        // hides the keyboard and clears any amount that parses to zero, such as "0" or "0.0".
        m_doseAmountEditText.setOnKeyListener((view, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                m_doseAmountEditText.clearFocus();
                InputMethodManager imm = (InputMethodManager) QuantityEventActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_doseAmountEditText.getWindowToken(), 0);
                String dose = m_doseAmountEditText.getText().toString().replace(",", ".");

                // A lone "." is skipped because parseFloat would throw on it; empty text is
                // skipped so that no error appears.
                if (!dose.isEmpty() && !dose.equals(".") && Float.parseFloat(dose) == 0) {
                    m_doseAmountEditText.setText("");
                    showErrorTextDialog();
                }
                return true;
            }
            return false;
        });

        // The unit label turns grey while the field is empty and black once it has text.
        m_doseAmountEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newComment = m_doseAmountEditText.getText().toString();
                if (newComment.isEmpty()) {
                    m_unitText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_grey));
                } else {
                    m_unitText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dex_black));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The keyboard is hidden before the back action so it does not remain on screen after the
        // activity closes.
        m_cancelImageView.setOnClickListener(view -> {
            final InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_doseAmountEditText.getWindowToken(), 0);
            QuantityEventActivity.this.onBackPressed();
        });

        m_doseAmountEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                final InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_doseAmountEditText.getWindowToken(), 0);
            }
        });

    }

    /**
     * Shows the invalid-amount dialog for the current mode. The insulin dialogs have a title,
     * while the carbs dialog shows only content text.
     */
    private void showErrorTextDialog() {
        final String errorLoggingText;
        switch (m_mode) {
            case FAST_ACTING_INSULIN:
                errorLoggingText = this.getString(R.string.dex_event_entry_insulin_fast);
                new DexDialogBuilder(QuantityEventActivity.this).
                        setTitle(R.string.dex_event_entry_invalid_dose_error_title).
                        setContentText(R.string.dex_event_entry_fast_insulin_text).
                        setLoggingText(errorLoggingText).
                        show();
                break;

            case LONG_ACTING_INSULIN:
                errorLoggingText = this.getString(R.string.dex_event_entry_insulin_long);
                new DexDialogBuilder(QuantityEventActivity.this).
                        setTitle(R.string.dex_event_entry_invalid_dose_error_title).
                        setContentText(R.string.dex_event_entry_long_insulin_text).
                        setLoggingText(errorLoggingText).
                        show();
                break;
            case CARBS:
                errorLoggingText = this.getString(R.string.dex_event_entry_carbs_title);
                new DexDialogBuilder(QuantityEventActivity.this).
                        setContentText(R.string.dex_event_entry_carbs_text).
                        setLoggingText(errorLoggingText).
                        show();
                break;
            default:
                break;
        }
    }

    /**
     * Add looks enabled only by its color and its click listener; the disabled state removes the
     * listener, so taps then do nothing.
     */
    final void setUpAddButton(final boolean hasTextBeenEntered) {

        if (hasTextBeenEntered) {
            m_addTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dex_dark_blue));
            m_addTextView.setOnClickListener(view -> {
                // The event time is read when Add is clicked, so it reflects any time picked up to
                // that moment.
                final long eventTimeInMilliseconds = m_calendar.getTimeInMillis();
                long eventTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(eventTimeInMilliseconds);
                // For example, 3725 s has 3725 % 60 = 5 left over, so the time becomes 3720 s, an
                // exact minute.
                if (m_hasTimeBeenChanged) {
                    // A picked time has minute precision; drop the leftover seconds
                    eventTimeInSeconds -= eventTimeInSeconds % 60;
                }
                String doseText = m_doseAmountEditText.getText().toString().replace(",", ".");

                // Empty text or a lone decimal mark skips saving and shows the mode's error
                // dialog.
                if (!doseText.isEmpty() && !doseText.equals(".") && !doseText.equals(",")) {
                    switch (m_mode) {
                        case FAST_ACTING_INSULIN:
                            // Only a dose that passes the range check is built into an event; a
                            // rejected dose has already shown its own dialog.
                            if (isEnteredInsulinValueValid(UserEventSubType.InsulinSubTypeFast.getEventSubType(), m_doseAmountEditText)) {

                                double doseAmount = Double.valueOf(doseText);
                                final SystemTime eventTime = new SystemTime(eventTimeInSeconds);
                                final UserEvent fastActingInsulinEvent = UserEvent.createFastActingInsulinEvent(eventTime, doseAmount);
                                QuantityEventActivity.this.addEventAndFinish(fastActingInsulinEvent);
                            }
                            break;
                        case LONG_ACTING_INSULIN:
                            if (isEnteredInsulinValueValid(UserEventSubType.InsulinSubTypeLong.getEventSubType(), m_doseAmountEditText)) {
                                double doseAmount = Double.valueOf(doseText);
                                final SystemTime eventTime = new SystemTime(eventTimeInSeconds);
                                final UserEvent longActingInsulinEvent = UserEvent.createLongActingInsulinEvent(eventTime, doseAmount);
                                QuantityEventActivity.this.addEventAndFinish(longActingInsulinEvent);
                            }
                            break;
                        case CARBS:

                            // No range check is done here for carbs; the text has to be plain
                            // digits for parseInt to succeed.
                            final int carbAmount = Integer.parseInt(doseText);
                            // The glucose reading is logged when Add is tapped, before the
                            // confirmation dialog, so it is logged even if the user then cancels.
                            logGlucoseWhenEnteringCarbs(carbAmount);
                            final SystemTime carbTime = new SystemTime(eventTimeInSeconds);
                            final UserEvent carbEvent = UserEvent.createCarbsEvent(carbTime, carbAmount);
                            addEventAndFinish(carbEvent);
                            break;

                    }

                } else {
                    showErrorTextDialog();
                }

            });
        } else {
            m_addTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dex_light_gray));
            m_addTextView.setOnClickListener(null);

        }
    }

    /**
     * Despite its name, this only opens the confirmation dialog; finishing happens later, after a
     * confirmed save completes.
     */
    private void addEventAndFinish(final UserEvent event) {
        confirmEventEntry(event);
    }

    /**
     * The message is built from the field text, not from the event, then the event time line from
     * getDayAndDate is added. Confirming saves the event; cancelling leaves the screen as it is,
     * so Add can be pressed again.
     */
    private void confirmEventEntry(final UserEvent event) {
        String title;
        String message;
        switch (m_mode) {
            case FAST_ACTING_INSULIN:
                title = this.getString(R.string.dex_event_entry_fast_acting_insulin_confirm_title);
                float doseAmountFast = Float.parseFloat(m_doseAmountEditText.getText().toString().replace(",", "."));
                // For example, "2,5" becomes 2.5 and is shown with one decimal in the device
                // locale, as "2.5" or "2,5".
                String doseFastAmountString = String.format(Locale.getDefault(), "%.1f", doseAmountFast);
                message = getString(R.string.dose_amount) + ": " + doseFastAmountString + " " + this.getString(R.string.unit) + QuantityEventActivity.this.getDayAndDate(event);
                break;
            case LONG_ACTING_INSULIN:
                title = this.getString(R.string.dex_event_entry_long_acting_insulin_confirm_title);
                float doseAmountLong = Float.parseFloat(m_doseAmountEditText.getText().toString().replace(",", "."));
                String doseLongAmountString = String.format(Locale.getDefault(), "%.1f", doseAmountLong);
                message = getString(R.string.dose_amount) + ": " + doseLongAmountString + " " + this.getString(R.string.unit) + QuantityEventActivity.this.getDayAndDate(event);
                break;
            default:
                //Carbs case
                title = this.getString(R.string.dex_event_entry_carbs_confirm_title);
                // This branch parses integer text without replacing commas, which relies on the
                // number-only input type set for carbs.
                int carbAmount = Integer.parseInt(m_doseAmountEditText.getText().toString());
                message = getString(R.string.dex_event_entry_carbs) + ": " + carbAmount + " " + this.getString(R.string.gram) + QuantityEventActivity.this.getDayAndDate(event);
                break;
        }
        final DexDialogBuilder dialog = new DexDialogBuilder(QuantityEventActivity.this);
        dialog.setTitle(title);
        dialog.setContentText(message);
        // The progress view appears only for long-acting insulin; the other modes save without it.
        dialog.setPositiveButton(R.string.button_text_confirm, v -> {
            hideSoftKeyboard();
            if (m_mode == QuantityEvent.LONG_ACTING_INSULIN) {
                showProgressViews();
            }
            saveEventToDatabase(ActivitiesConnections.instance().getCGMProvider(), event);
        });
        dialog.setNegativeButton(R.string.button_text_cancel, null).show();
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) QuantityEventActivity.this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_doseAmountEditText.getWindowToken(), 0);
    }

    /**
     * Disabling Add stops further taps from reaching its click listener while the save runs.
     */
    private void showProgressViews() {
        final ProgressBarCircularIndeterminate progressBarCircularIndeterminate = findViewById(R.id.quantity_event_progressbar);
        progressBarCircularIndeterminate.setInnerCirclePaint(ContextCompat.getColor(this, R.color.dex_lighter_gray));
        progressBarCircularIndeterminate.setVisibility(View.VISIBLE);
        m_addTextView.setEnabled(false);
        m_addTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dex_light_gray));
    }

    /**
     * Starts with a newline so the time appears on its own line under the amount. It uses the
     * event's stored time, which may have had its seconds truncated, and the same today or date
     * rule as setDateTextView.
     */
    private String getDayAndDate(UserEvent event) {
        final boolean isTimeFromToday = EventTimeUtil.isTimeFromToday(event.getEventTime().getTimeInSeconds());
        if (isTimeFromToday) {
            return "\n" + getString(R.string.event_time) + ": " + QuantityEventActivity.this.getString(R.string.today) + ", " + AppCompatValidator.formatTimeString(getApplicationContext(), event.getEventTime().getTimeInSeconds());
        } else {
            final int FORMAT_IGNORE_YEAR_IN_DATE = 32787;
            return "\n" + getString(R.string.event_time) + ": " + AppCompatValidator.formatDateTimeString(getApplicationContext(), event.getEventTime().getTimeInSeconds(), FORMAT_IGNORE_YEAR_IN_DATE);
        }
    }

    /**
     * The view argument is not used; the method forces focus onto the amount field and shows the
     * keyboard.
     */
    public void onClickEditTextLayout(View view) {
        m_doseAmountEditText.setFocusable(true);
        m_doseAmountEditText.setFocusableInTouchMode(true);
        m_doseAmountEditText.requestFocus();
        final InputMethodManager inputManager = (InputMethodManager) QuantityEventActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(m_doseAmountEditText, InputMethodManager.SHOW_FORCED);

    }

    /**
     * Reads the current display glucose record. When its egv is 0, the trend is reported as
     * NotComputable instead of the record's arrow, and the carb amount, egv and trend are then
     * sent to analytics.
     */
    private void logGlucoseWhenEnteringCarbs(final int carbAmount) {
        CgmService projectGlucoseProvider = ActivitiesConnections.instance().getCGMProvider();
        int egv = projectGlucoseProvider.getCurrentDisplayGlucoseRecord().getEgv();
        TrendArrow trendArrow = TrendArrow.NotComputable;
        if (egv != 0) {
            trendArrow = projectGlucoseProvider.getCurrentDisplayGlucoseRecord().getTrendArrow();
        }

        ActivitiesConnections.instance().getBusinessAnalytics().logCarbsEvent(carbAmount, egv, trendArrow);
    }
}
