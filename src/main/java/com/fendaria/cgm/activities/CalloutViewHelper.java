package com.fendaria.cgm.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.UserEventSubType;
import com.fendaria.cgm.model.enums.UserEventType;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * This class contains the methods that evaluate the given events and display them in the callout view.
 */
public class CalloutViewHelper
{
	/**
	 * Counts and the no-events flag live as long as this instance and nothing here resets them, so
	 * each doEvents call adds to any earlier call's totals.
	 */
	private LinearLayout m_calloutView;

	private Resources m_resources;

	private boolean m_noEvents = true;		/* Is there any event?  If yes, m_noEvents set to false, or else it's true. */

	private int	m_numberOfFastDoseEvents;
	private int	m_numberOfLongDoseEvents;
	private int	m_numberOfCarbsEvents;
	private int	m_numberOfHealthEvents;
	private int	m_numberOfExerciseEvents;

	public CalloutViewHelper(Context context, LinearLayout calloutView)
	{
		m_resources = context.getResources();
		m_calloutView = calloutView;
	}

	/**
	 * Evaluates the events and displays them.
	 *
	 * @param eventsList events list
	 * @param startTimeOfEventsList start time of the events list
	 * @param duration duration of event list
	 */
	public void doEvents(List<UserEvent> eventsList, long startTimeOfEventsList, int duration)
	{
		float fastDoseAmount = 0;
		float longDoseAmount = 0;
		int carbAmount = 0;
		TextView healthTextF = m_calloutView.findViewById(R.id.callout_health_text);

		for (UserEvent userEvent : eventsList)
		{
			// Exercise is tested before the time-window check because it uses its own window,
			// which includes the exercise's length. It can therefore count even when it starts
			// outside the plain window below.
			if(userEvent.getEventType() == UserEventType.Exercise)
			{
				setupExerciseEventsToDisplay(userEvent, startTimeOfEventsList, duration);
			}

			/* Only collect information if the event time is within the time window being displayed */
			boolean displayOKOnProblemJumping = userEvent.getEventTime().getTimeInSeconds() <= startTimeOfEventsList + duration &&
							  					userEvent.getEventTime().getTimeInSeconds() >= startTimeOfEventsList - duration;

			// The window is start ± duration, inclusive at both ends. For example, start 1000 and
			// duration 300 accept event times from 700 to 1300 seconds.
			if(displayOKOnProblemJumping)
			{
				if(userEvent.getEventType() == UserEventType.Carbs)
				{
					carbAmount = setupCarbEventsToDisplay(carbAmount, userEvent);             // Carb events
				}

				if(userEvent.getEventType() == UserEventType.Health)
				{
					setupHealthEventsToDisplay(healthTextF, userEvent);                       // Health events
				}

				if(userEvent.getEventType() == UserEventType.Insulin)
				{
					// Any insulin subtype other than fast is counted as long acting.
					m_noEvents = false;

					if(userEvent.getEventSubType() == UserEventSubType.InsulinSubTypeFast)     // Fast acting events
					{
						fastDoseAmount = getFastActingDoseTotal(fastDoseAmount, userEvent);
					}
					else                                                                       // Long acting events
					{
						longDoseAmount = getLongActingDoseTotal(longDoseAmount, userEvent);
					}
				}
			}
		}

		// The no-events text is only ever made visible here, never hidden.
		if(m_noEvents)
		{
			m_calloutView.findViewById(R.id.callout_no_events_text).setVisibility(View.VISIBLE);
		}
		else
		{
			//The following five methods add text to the callout view so that multiple events can be acknowledged.
			multipleCarbsEvents(m_numberOfCarbsEvents, carbAmount);
			// These must run after the loop because they overwrite the single-event text the loop
			// left behind with counts and totals.
			multipleFastDoseEvents(m_numberOfFastDoseEvents, fastDoseAmount);
			multipleLongDoseEvents(m_numberOfLongDoseEvents, longDoseAmount);
			multipleExerciseEvents(m_numberOfExerciseEvents);
			multipleHealthEvents(m_numberOfHealthEvents);
		}
	}

	/**
	 * Sets up long active events to be displayed in the callout view.
	 *
	 * @param longDoseAmount running total of long acting doses
	 * @param userEvent the insulin event
	 * @return the new running total
	 */
	private float getLongActingDoseTotal(float longDoseAmount, UserEvent userEvent)
	{
		// Each call overwrites the text with this event's amount, so with one event the text shows
		// that dose. With several, multipleLongDoseEvents later replaces it with the total.
		m_numberOfLongDoseEvents++;
		float lda = longDoseAmount + userEvent.getEventValue();
		m_calloutView.findViewById(R.id.callout_long_dose_layout).setVisibility(View.VISIBLE);
		m_calloutView.findViewById(R.id.long_dose_spacer).setVisibility(View.VISIBLE);
		((TextView)m_calloutView.findViewById(R.id.callout_long_dose_text)).setText(m_resources.getString(R.string.last_insulin_amount_text,
				  				 String.format(Locale.getDefault(), "%.1f", (float)userEvent.getEventValue() / 100)));
		return lda;
	}

	/**
	 * Sets up fast active events to be displayed in the callout view.
	 *
	 * @param fastDoseAmount running total of fast acting doses
	 * @param userEvent the insulin event
	 * @return the new running total
	 */
	private float getFastActingDoseTotal(float fastDoseAmount, UserEvent userEvent)
	{
		m_numberOfFastDoseEvents++;
		// Like the long-acting total, this is kept unscaled and divided by 100 only for display.
		float fda = fastDoseAmount + userEvent.getEventValue();
		m_calloutView.findViewById(R.id.callout_fast_dose_layout).setVisibility(View.VISIBLE);
		m_calloutView.findViewById(R.id.fast_dose_spacer).setVisibility(View.VISIBLE);
		((TextView)m_calloutView.findViewById(R.id.callout_fast_dose_text)).setText(m_resources.getString(R.string.last_insulin_amount_text,
 	   			 		 String.format(Locale.getDefault(), "%.1f", (float)userEvent.getEventValue() / 100)));
		return fda;
	}

	/**
	 * Sets up health events to be displayed in the callout view.
	 *
	 * @param healthTextF the health text view
	 * @param userEvent the health event
	 */
	private void setupHealthEventsToDisplay(TextView healthTextF, UserEvent userEvent)
	{
		m_noEvents = false;
		m_numberOfHealthEvents++;
		m_calloutView.findViewById(R.id.callout_health_layout).setVisibility(View.VISIBLE);

		// With several health events the text shows the last one's subtype. Unknown subtypes leave
		// the previous text but are still counted.
		switch(userEvent.getEventSubType())
		{
			case HealthSubTypeHighSymptoms:
				healthTextF.setText(m_resources.getString(R.string.dex_event_entry_health_feel_high));
				break;
			case HealthSubTypeLowSymptoms:
				healthTextF.setText(m_resources.getString(R.string.dex_event_entry_health_feel_low));
				break;
			case HealthSubTypeStress:
				healthTextF.setText(m_resources.getString(R.string.dex_event_entry_health_stress));
				break;
			case HealthSubTypeIllness:
				healthTextF.setText(m_resources.getString(R.string.dex_event_entry_health_illness));
				break;
			case HealthSubTypeCycle:
				healthTextF.setText(m_resources.getString(R.string.dex_event_entry_health_cycle));
				break;
			case HealthSubTypeAlcohol:
				healthTextF.setText(m_resources.getString(R.string.dex_event_entry_health_alcohol));
				break;
			default:
				break;
		}
	}

	/**
	 * Sets up carb events to be displayed in the callout view.
	 *
	 * @param carbAmount running total of carbs
	 * @param userEvent the carb event
	 * @return the new running total
	 */
	private int setupCarbEventsToDisplay(int carbAmount, UserEvent userEvent)
	{
		m_numberOfCarbsEvents++;
		// Carbs are summed and shown unscaled, unlike insulin.
		int ca = carbAmount + userEvent.getEventValue();
		m_noEvents = false;
		m_calloutView.findViewById(R.id.callout_carbs_layout).setVisibility(View.VISIBLE);
		m_calloutView.findViewById(R.id.carbs_spacer).setVisibility(View.VISIBLE);
		((TextView)m_calloutView.findViewById(R.id.callout_carbs_text)).setText(m_resources.getString(R.string.dex_landscape_callout_carbs,
				  				 String.format(Locale.getDefault(), "%1d", userEvent.getEventValue())));

		return ca;
	}

	/**
	 * Sets up exercise events to be displayed in the callout view.
	 *
	 * @param userEvent the exercise event
	 * @param startTimeOfEventsList start time of the events list
	 * @param duration duration of event list
	 */
	private void setupExerciseEventsToDisplay(UserEvent userEvent, long startTimeOfEventsList, int duration)
	{
		final TextView exerciseEvent = m_calloutView.findViewById(R.id.callout_exercise_text);

		boolean isTypeEvent = false;
		// The event value is the length in minutes: an event at 1000 s lasting 30 minutes ends at
		// 2800 s.
		long finalTime = userEvent.getEventTime().getTimeInSeconds() + TimeUnit.MINUTES.toSeconds(userEvent.getEventValue());

		// With zero length the exercise is a point in time and must lie within start ± duration.
		if(userEvent.getEventValue() == 0)
		{
			isTypeEvent = (startTimeOfEventsList + duration >= finalTime && startTimeOfEventsList - duration <= finalTime);
		}
		else
		{
			// Otherwise the window start must fall between event time − duration and the end.
			// Using the numbers above with duration 300, starts from 700 to 2800 count.
			isTypeEvent = startTimeOfEventsList <= finalTime && startTimeOfEventsList >= userEvent.getEventTime().getTimeInSeconds() - duration;
		}

		if(isTypeEvent)
		{
			m_numberOfExerciseEvents++;
			m_noEvents = false;
			m_calloutView.findViewById(R.id.callout_exercise_layout).setVisibility(View.VISIBLE);
			switch(userEvent.getEventSubType())
			{
				case ExerciseSubTypeLight:
					exerciseEvent.setText(m_resources.getString(R.string.dex_event_entry_exercise_intensity_light));
					break;
				case ExerciseSubTypeMedium:
					exerciseEvent.setText(m_resources.getString(R.string.dex_event_entry_exercise_intensity_medium));
					break;
				case ExerciseSubTypeHeavy:
					exerciseEvent.setText(m_resources.getString(R.string.dex_event_entry_exercise_intensity_heavy));
					break;
				default:
					break;
			}
		}
	}

	private void multipleCarbsEvents(int numberOfCarbsEvents, int carbAmount)
	{
		// With one event, the per-event text set in the loop stays.
		if (numberOfCarbsEvents > 1)
		{
			setTopNumber(numberOfCarbsEvents, R.id.callout_carbs_multiple_text);
			((TextView)m_calloutView.findViewById(R.id.callout_carbs_text)).setText(m_resources.getString(R.string.dex_landscape_callout_carbs_total,
										String.format(Locale.getDefault(), "%2d", carbAmount)));
			m_calloutView.findViewById(R.id.carbs_spacer).setVisibility(View.GONE);
		}
	}

	private void multipleFastDoseEvents(int numberOfFastDoseEvents, float fastDoseAmount)
	{
		if (numberOfFastDoseEvents > 1)
		{
			setTopNumber(numberOfFastDoseEvents, R.id.callout_fast_dose_multiple_text);
			TextView fastInsulinTotal = m_calloutView.findViewById(R.id.callout_fast_dose_text);
			fastInsulinTotal.setText(m_resources.getString(R.string.dex_callout_insulin_total,
									String.format(Locale.getDefault(), "%.1f", fastDoseAmount / 100)));
			fastInsulinTotal.setVisibility(View.VISIBLE);
			m_calloutView.findViewById(R.id.fast_dose_spacer).setVisibility(View.GONE);
		}
	}

	private void multipleLongDoseEvents(int numberOfLongDoseEvents, float longDoseAmount)
	{
		if (numberOfLongDoseEvents > 1)
		{
			setTopNumber(numberOfLongDoseEvents, R.id.callout_long_dose_multiple_text);
			TextView longInsulinTotal = m_calloutView.findViewById(R.id.callout_long_dose_text);
			longInsulinTotal.setText(m_resources.getString(R.string.dex_callout_insulin_total,
									String.format(Locale.getDefault(), "%.1f", longDoseAmount / 100)));
			longInsulinTotal.setVisibility(View.VISIBLE);
			m_calloutView.findViewById(R.id.long_dose_spacer).setVisibility(View.GONE);
		}
	}

	private void multipleExerciseEvents(int numberOfExerciseEvents)
	{
		if (numberOfExerciseEvents > 1)
		{
			final TextView exerciseText = m_calloutView.findViewById(R.id.callout_exercise_text);
			exerciseText.setText(m_resources.getString(R.string.dex_event_entry_exercise));
			setTopNumber(numberOfExerciseEvents, R.id.callout_exercise_multiple_text);
		}
	}

	private void multipleHealthEvents(int numberOfHealthEvents)
	{
		if (numberOfHealthEvents > 1)
		{
			final TextView healthText = m_calloutView.findViewById(R.id.callout_health_text);
			healthText.setText(m_resources.getString(R.string.dex_event_entry_health));
			setTopNumber(numberOfHealthEvents, R.id.callout_health_multiple_text);
		}
	}

	/**
	 * Sets up the text view whose ID was passed in with the "number" that was passed in.
	 *
	 * @param number the number to show
	 * @param viewID the ID of the text view
	 */
	private void setTopNumber(int number, int viewID)
	{
		final TextView textView = m_calloutView.findViewById(viewID);
		textView.setVisibility(View.VISIBLE);
		// Counts above 9 show a fixed string instead of the number.
		if (number > 9)
		{
			textView.setText(m_resources.getString(R.string.dex_landscape_callout_top_number_greater_than_nine));
		}
		else
		{
			textView.setText(Integer.toString(number));
		}
	}
}
