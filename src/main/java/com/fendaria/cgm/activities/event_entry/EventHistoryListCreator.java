package com.fendaria.cgm.activities.event_entry;

import android.content.Context;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.time.SystemTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Builds the display list for today and the two previous days. Each day starts with its header and
 * gets a "no events" row when empty, and a footer is added after the last day.
 */
public class EventHistoryListCreator
{
    private Map<Integer, ArrayList<Object>> m_dayNumberToUserEventsMap;

    public EventHistoryListCreator()
    {
        this.m_dayNumberToUserEventsMap = new HashMap<>();
        initDayNumberToUserEventsMap();
    }

    /**
     * Days are day-of-year numbers compared with today's. Anything later than today or more than
     * two days back is ignored. Events are appended in call order.
     */
    public void addEvent(int eventDayNumber, Object eventToAdd)
    {
        int todayNumber = getDayNumberOfToday();

        // A day number above today's belongs to the previous year, so count it back from today
        if (eventDayNumber > todayNumber)
        {
            GregorianCalendar calendar = new GregorianCalendar();
            eventDayNumber -= calendar.isLeapYear(calendar.get(Calendar.YEAR) - 1) ? 366 : 365;
        }

        // If the day of the event is greater than today or
        // if the day of the event is older than two days ago, return
        if (eventDayNumber > todayNumber || eventDayNumber < todayNumber - 2)
        {
            return;
        }
        else
        {
            // The list always exists here, because the map was seeded for exactly these three
            // days.
            ArrayList<Object> dayList = m_dayNumberToUserEventsMap.get(eventDayNumber);
            dayList.add(eventToAdd);
            m_dayNumberToUserEventsMap.put(eventDayNumber, dayList);
        }
    }

    public ArrayList<Object> getEventList()
    {
        ArrayList<Object> events = new ArrayList<>();
        // Rows come out newest day first, each day's rows in insertion order.
        int dayNumToView = getDayNumberOfToday();

        // Walk from today back to two days ago
        while (dayNumToView >= getDayNumberOfToday() - 2)
        {
            // For this date, if the number of events is 1, that means there are no events for
            // this date.
            events.addAll(m_dayNumberToUserEventsMap.get(dayNumToView));
            if (m_dayNumberToUserEventsMap.get(dayNumToView).size() == 1)
            {
                Context context = TheApplicationContext.getApplicationContext();
                events.add(new EventHistoryOtherRow(context.getString(R.string.dex_landscape_callout_no_events), getNoEventsLoggedAppiumID(dayNumToView)));
            }

            dayNumToView--;
        }

        // Append the footer message when the number of
        // objects in the list is greater than 3.
        if (events.size() > 3)
        {
            Context context = TheApplicationContext.getApplicationContext();
            events.add(new EventHistoryOtherRow(context.getString(R.string.activity_event_history_footer_message), R.id.id_event_history_previous_text));
        }

        return events;
    }

    /**
     * Seeds each day with its header row, so every day's list begins with a header and has size 1
     * when it holds no events.
     */
    private void initDayNumberToUserEventsMap()
    {
        int todayDayNumber = getDayNumberOfToday();

        // Initialize Today
        Context context = TheApplicationContext.getApplicationContext();
        String today = context.getString(R.string.event_history_today);
        m_dayNumberToUserEventsMap.put(todayDayNumber, new ArrayList<>());
        m_dayNumberToUserEventsMap.get(todayDayNumber).add(new EventHistoryDateHeader(today, R.id.id_header_0));

        // Initialize Yesterday
        String yesterday = context.getString(R.string.event_history_yesterday);
        m_dayNumberToUserEventsMap.put(todayDayNumber - 1, new ArrayList<>());
        m_dayNumberToUserEventsMap.get(todayDayNumber - 1).add(new EventHistoryDateHeader(yesterday, R.id.id_header_1));

        // Initialize Two Days Ago
        m_dayNumberToUserEventsMap.put(todayDayNumber - 2, new ArrayList<>());
        // The third header is dated from the current system time minus 48 hours.
        long twoDaysAgoTime = SystemTime.getCurrentSystemTime().getTimeInSeconds() - TimeUnit.DAYS.toSeconds(2);
        String twoDaysAgo = EventHistoryActivity.getDateString(twoDaysAgoTime);
        m_dayNumberToUserEventsMap.get(todayDayNumber - 2).add(new EventHistoryDateHeader(twoDaysAgo, R.id.id_header_2));
    }

    private int getDayNumberOfToday()
    {
        // Uses the device's default time zone and locale.
        GregorianCalendar calendar = new GregorianCalendar();
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    private int getNoEventsLoggedAppiumID(int dayNumber)
    {
        if (dayNumber == getDayNumberOfToday())
        {
            return R.id.id_event_history_no_event_text_today;
        }
        else if (dayNumber == getDayNumberOfToday() - 1)
        {
            return R.id.id_event_history_no_event_text_yesterday;
        }
        else
        {
            // Any day other than today or yesterday gets the two-days-ago id.
            return R.id.id_event_history_no_event_text_two_days_ago;
        }
    }
}
