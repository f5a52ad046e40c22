/*
 * Feeds a ListView with a flat, mixed list of date headers, user events and other text rows, and
 * picks one of three row layouts by the exact class of each item. setEventsList stores that list
 * and sorts its events into today, yesterday and older buckets. Those buckets are used only to
 * compute per-day indexed view IDs while binding. getView inflates a layout and fills a ViewHolder
 * once per recycled view, then reassigns IDs for event rows and binds content by type on every
 * call. remove rebuilds the list through EventHistoryListCreator, and toggleShowDeleteButtons
 * shows or hides the delete icons on every event row.
 */
package com.fendaria.cgm.activities.event_entry;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.UserEventSubType;
import com.fendaria.compat.days.AppCompatValidator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class EventHistoryListAdapter extends BaseAdapter
{
    /**
     * Rows in display order; it starts empty, so getCount is 0 until setEventsList is called.
     */
    private ArrayList<Object> m_eventList = new ArrayList<>();

    /**
     * Event buckets filled by setEventsList and read only by updateAppiumIDs to number an event
     * within its day; they stay null until setEventsList runs.
     */
    private ArrayList<UserEvent> m_todayEvents;
    private ArrayList<UserEvent> m_yesterdayEvents;
    private ArrayList<UserEvent> m_twoDaysAgoEvents;

    private static final String DOSE_UNIT = " U";
    private static final String GRAMS = " g";
    private static final String BULLET = "\u2022";

    private LayoutInflater m_inflater;
    private boolean m_showDeleteButtons;
    private View.OnClickListener m_onClickListener;

    /**
     * Maps an item's exact runtime class to its view type; a subclass of a mapped class finds no
     * entry, so every item in the list must be exactly one of these three classes.
     */
    private static HashMap<Class, Integer> s_itemViewTypeToIntMap;

    /**
     * Type values run from 0 to 2 with no gap, as BaseAdapter requires each value to be below
     * getViewTypeCount.
     */
    private static final int USEREVENT_ITEMVIEWTYPE = 0;
    private static final int DATE_HEADER_ITEMVIEWTYPE = 1;
    private static final int OTHER_ITEMVIEWTYPE = 2;

    static
    {
        s_itemViewTypeToIntMap = new HashMap<>();
        s_itemViewTypeToIntMap.put(UserEvent.class, USEREVENT_ITEMVIEWTYPE);
        s_itemViewTypeToIntMap.put(EventHistoryDateHeader.class, DATE_HEADER_ITEMVIEWTYPE);
        s_itemViewTypeToIntMap.put(EventHistoryOtherRow.class, OTHER_ITEMVIEWTYPE);
    }

    /**
     * Delete buttons start hidden; the listener is attached to each event row's delete icon when
     * that row is first inflated.
     */
    public EventHistoryListAdapter(Context context, View.OnClickListener onClickListener)
    {
        m_showDeleteButtons = false;
        m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_onClickListener = onClickListener;
    }

    public void setEventsList(ArrayList<Object> eventsList)
    {
        // Keeps the caller's list object itself and does not notify observers; remove follows this
        // call with notifyDataSetChanged.
        m_eventList = eventsList;
        m_todayEvents = new ArrayList<>();
        m_yesterdayEvents = new ArrayList<>();
        m_twoDaysAgoEvents = new ArrayList<>();

        // Convert Object list into UserEvent object list and separate
        // the events by day.
        for (Object eventObject : eventsList)
        {
            // Headers and other rows are skipped; only events are bucketed.
            if (eventObject instanceof UserEvent)
            {
                UserEvent userEvent = (UserEvent) eventObject;

                // Event time is in seconds while DateUtils.isToday takes milliseconds, e.g. 1,500
                // s becomes 1,500,000 ms.
                long eventTimeMillis = TimeUnit.SECONDS.toMillis(userEvent.getEventTime().getTimeInSeconds());
                if (DateUtils.isToday(eventTimeMillis))
                {
                    m_todayEvents.add(userEvent);
                }
                else if (DateUtils.isToday(eventTimeMillis + TimeUnit.DAYS.toMillis(1)))
                {
                    // Reached when the time plus one day falls today, meaning the event happened
                    // yesterday.
                    m_yesterdayEvents.add(userEvent);
                }
                else
                {
                    // Any other event lands here, whatever its age, even one dated in the future.
                    m_twoDaysAgoEvents.add(userEvent);
                }
            }
        }
    }

    @Override
    public int getCount()
    {
        return m_eventList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return m_eventList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Events take their event time's hash, so an event keeps its ID when rows shift after a
        // removal; other rows fall back to their position, as does any subclass of UserEvent
        // because the class test is exact.
        if (getItem(position).getClass() == UserEvent.class)
        {
            return ((UserEvent) getItem(position)).getEventTime().hashCode();
        }
        else
        {
            return position;
        }
    }

    @Override
    public int getViewTypeCount()
    {
        // Three, one for each mapped class.
        return s_itemViewTypeToIntMap.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        Class objectClass = getItem(position).getClass();

        // Unboxing the map lookup throws NullPointerException for a class with no entry.
        return s_itemViewTypeToIntMap.get(objectClass);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Class objectClass = getItem(position).getClass();

        ViewHolder holder;
        // ListView hands back a recycled view only of the same view type, so the tagged holder
        // already has the fields this item's type needs.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = prepareViewHolderAndConvertView(parent, holder, objectClass);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        if (objectClass == UserEvent.class)
        {
            // The getView method in this adapter will be constantly called when scrolling down the list
            // because this is a list view and the maximum number of items in the list that can be displayed
            // at a time is limited. When an item scrolls off the view port and a new one is scrolled into view,
            // they will share the same view holder. Since it is possible that the items on the list won't appear
            // in the same position, we have to re-assign the Appium IDs on the view that corresponds to that item,
            // because the old appium values were only good for the previous item. We don't do this in
            // prepareViewHolderAndConvertView because that method only gets called the first time an item appears
            // on the view. We also don't have to do this for the date header/other rows because those
            // Appium IDs get updated dynamically.
            updateAppiumIDs(position, holder);
        }

        // Binding runs on every call, for new and recycled views alike, so every field a previous
        // item set has to be overwritten here.
        populateViewHolder(position, holder, objectClass);

        return convertView;
    }

    private void populateViewHolder(int position, ViewHolder holder, Class objectClass)
    {
        switch (s_itemViewTypeToIntMap.get(objectClass))
        {

            case USEREVENT_ITEMVIEWTYPE:
                // Set on every bind because a recycled row keeps the visibility from its previous
                // item; toggleShowDeleteButtons relies on this after notifyDataSetChanged.
                holder.m_imgRowDelete.setVisibility((m_showDeleteButtons) ? View.VISIBLE : View.GONE);
                setViewHolderForUserEvent(position, holder);
                break;

            case DATE_HEADER_ITEMVIEWTYPE:
                setViewHolderForHeader(position, holder);
                break;

            case OTHER_ITEMVIEWTYPE:
                setViewHolderForOther(position, holder);
                break;
        }
    }

    private View prepareViewHolderAndConvertView(ViewGroup parent, ViewHolder holder, Class objectClass)
    {
        View convertView = null;

        switch (s_itemViewTypeToIntMap.get(objectClass))
        {

            case USEREVENT_ITEMVIEWTYPE:
                // attachToRoot is false because ListView adds the row itself; parent only supplies
                // layout params.
                convertView = m_inflater.inflate(R.layout.activity_event_history_row, parent, false);
                holder.m_rowEventContainer = convertView.findViewById(R.id.row_event_container);
                holder.m_imgRowEvent = convertView.findViewById(R.id.img_row_event);
                holder.m_txtRowEventTitle = convertView.findViewById(R.id.txt_row_event_title);
                holder.m_txtRowEventDescription = convertView.findViewById(R.id.txt_row_event_description);
                holder.m_txtRowEventTime = convertView.findViewById(R.id.txt_row_event_time);
                holder.m_imgRowDelete = convertView.findViewById(R.id.img_row_delete);
                // One shared listener for all rows' delete icons, attached once per inflated view
                // rather than on each bind.
                holder.m_imgRowDelete.setOnClickListener(m_onClickListener);
                break;

            case DATE_HEADER_ITEMVIEWTYPE:
                convertView = m_inflater.inflate(R.layout.activity_event_history_header_row, parent, false);
                holder.m_txtRowHeaderTime = convertView.findViewById(R.id.txt_row_header_date);
                break;

            case OTHER_ITEMVIEWTYPE:
                convertView = m_inflater.inflate(R.layout.activity_event_history_other_row, parent, false);
                holder.m_txtRowOtherText = convertView.findViewById(R.id.txt_row_other);
                holder.m_txtRowOtherTextDivider = convertView.findViewById(R.id.row_divider);
                break;

            // Logs when the mapped type matches no case; convertView stays null and no tag is set.
            default:
                Log2.error("EventHistoryListAdapter", "Unknown itemview type=" + objectClass);
                break;
        }

        if (convertView != null)
        {
            convertView.setTag(holder);
        }

        return convertView;
    }

    private void updateAppiumIDs(int position, ViewHolder holder)
    {
        Object object = getItem(position);
        if (!(object instanceof UserEvent))
        {
            return;
        }

        UserEvent userEvent = (UserEvent) object;
        int groupNum;
        int cellNum;
        // contains and indexOf use equals, so two equal events get the index of the first; an
        // event found in no bucket ends up in group 2 with cell -1.
        if (m_todayEvents.contains(userEvent))
        {
            groupNum = 0;
            cellNum = m_todayEvents.indexOf(userEvent);
        }
        else if (m_yesterdayEvents.contains(userEvent))
        {
            groupNum = 1;
            cellNum = m_yesterdayEvents.indexOf(userEvent);
        }
        else
        {
            groupNum = 2;
            cellNum = m_twoDaysAgoEvents.indexOf(userEvent);
        }

        // Example: the third event of yesterday gets group 1 and cell 2, so its title view gets
        // the ID named id_title_1.2.
        holder.m_rowEventContainer.setId(getIndexedAppiumID("id_cell_", groupNum, cellNum));
        holder.m_txtRowEventTitle.setId(getIndexedAppiumID("id_title_", groupNum, cellNum));
        holder.m_txtRowEventDescription.setId(getIndexedAppiumID("id_description_", groupNum, cellNum));
        holder.m_txtRowEventTime.setId(getIndexedAppiumID("id_detail_", groupNum, cellNum));
        holder.m_imgRowDelete.setId(getIndexedAppiumID("id_delete_", groupNum, cellNum));
        holder.m_imgRowEvent.setId(getIndexedAppiumID("id_image_", groupNum, cellNum));
    }

    private int getIndexedAppiumID(String prePartID, int groupNum, int cellNum)
    {
        // Builds names such as id_cell_0.3 and resolves them as id resources of the app package;
        // getIdentifier returns 0 when no such resource exists.
        String appiumID = prePartID + groupNum + "." + cellNum;
        Context appContext = TheApplicationContext.getApplicationContext();
        return appContext.getResources().getIdentifier(appiumID, "id", TheApplicationContext.getApplicationContext().getPackageName());
    }

    private void setViewHolderForHeader(int position, ViewHolder holder)
    {
        // Relies on populateViewHolder dispatching here only for header items.
        EventHistoryDateHeader dateHeader = (EventHistoryDateHeader) getItem(position);
        holder.m_txtRowHeaderTime.setText(dateHeader.getDate());
        // Header IDs come fixed from the header object, which is why getView does not renumber
        // header rows.
        holder.m_txtRowHeaderTime.setId(dateHeader.getAppiumID());
    }

    private void setViewHolderForOther(int position, ViewHolder holder)
    {
        EventHistoryOtherRow otherRow = (EventHistoryOtherRow) getItem(position);
        holder.m_txtRowOtherText.setText(otherRow.getText());
        holder.m_txtRowOtherText.setId(otherRow.getAppiumID());

        // Special condition for the divider of the second to last row: give it a white
        // background and no elevation.
        if (position == getCount() - 2)
        {
            // Applied only when this row is second to last, e.g. position 6 in a list of 8 rows.
            holder.m_txtRowOtherTextDivider.setBackgroundColor(ContextCompat.getColor(TheApplicationContext.getApplicationContext(), R.color.dex_white));
            holder.m_txtRowOtherTextDivider.setElevation(0);
        }
    }

    private void setViewHolderForUserEvent(int position, ViewHolder holder)
    {
        UserEvent userEvent = (UserEvent) getItem(position);
        // Formatted once here for carbs and insulin; the exercise and health handlers format the
        // time themselves.
        String eventTime = AppCompatValidator.formatTimeString(TheApplicationContext.getApplicationContext(), userEvent.getEventTime().getTimeInSeconds());

        switch (userEvent.getEventType())
        {
            case Carbs:
                // The value is shown as is in grams, e.g. 45 becomes 45 g.
                populateEventFields(holder, R.drawable.ic_carbs_gray_24_dp, R.string.carbs_text, userEvent.getEventValue() + GRAMS, eventTime);
                break;

            case Insulin:
            {
                int gliderPosition;
                int stringResId;
                // Any insulin subtype other than fast gets the long-acting icon and text.
                if (userEvent.getEventSubType() == UserEventSubType.InsulinSubTypeFast)
                {
                    gliderPosition = R.drawable.ic_fast_dose_gray_24_dp;
                    stringResId = R.string.insulin_fast_dose;
                }
                else
                {
                    gliderPosition = R.drawable.ic_long_acting_dose;
                    stringResId = R.string.insulin_long_dose;
                }

                // The event value is an integer with implied 2 decimal places, so we need to move
                // the decimal point two places before formatting the string.
                String description = String.format(Locale.getDefault(), "%.1f", userEvent.getEventValue() / 100.0f)
                        + " " + TheApplicationContext.getApplicationContext().getString(R.string.unit);

                // Example: a stored value of 1050 divided by 100 gives 10.5, which is formatted
                // with one decimal in the default locale and followed by the unit string.
                populateEventFields(holder, gliderPosition, stringResId, description, eventTime);
            }
            break;

            case Exercise:
                // Exercise and health fill all four fields themselves instead of going through
                // populateEventFields.
                handleExerciseEvent(holder, userEvent);
                break;

            case Health:
                handleHealthEvent(holder, userEvent);
                break;

            default:
                // An unhandled type sets nothing, so the row keeps the image and texts of whatever
                // item used the view before.
                Log2.error("EventHistoryListAdapter", "Unsupported user event=" + userEvent);
                break;
        }
    }

    private void handleHealthEvent(ViewHolder holder, UserEvent userEvent)
    {
        holder.m_imgRowEvent.setImageResource(R.drawable.ic_health_gray_24_dp);
        holder.m_txtRowEventTitle.setText(R.string.dex_event_entry_health);

        // Subtypes not listed here show an empty description.
        switch (userEvent.getEventSubType())
        {
            case HealthSubTypeAlcohol:
                holder.m_txtRowEventDescription.setText(R.string.dex_event_entry_health_alcohol);
                break;
            case HealthSubTypeCycle:
                holder.m_txtRowEventDescription.setText(R.string.dex_event_entry_health_cycle);
                break;
            case HealthSubTypeIllness:
                holder.m_txtRowEventDescription.setText(R.string.dex_event_entry_health_illness);
                break;
            case HealthSubTypeStress:
                holder.m_txtRowEventDescription.setText(R.string.dex_event_entry_health_stress);
                break;
            case HealthSubTypeHighSymptoms:
                holder.m_txtRowEventDescription.setText(R.string.dex_event_entry_health_feel_high);
                break;
            case HealthSubTypeLowSymptoms:
                holder.m_txtRowEventDescription.setText(R.string.dex_event_entry_health_feel_low);
                break;
            default:
                holder.m_txtRowEventDescription.setText("");
                break;
        }

        String eventTime = AppCompatValidator.formatTimeString(TheApplicationContext.getApplicationContext(), userEvent.getEventTime().getTimeInSeconds());
        holder.m_txtRowEventTime.setText(eventTime);
    }

    private void handleExerciseEvent(ViewHolder holder, UserEvent userEvent)
    {
        holder.m_imgRowEvent.setImageResource(R.drawable.ic_exercise_gray_24_dp);
        holder.m_txtRowEventTitle.setText(R.string.dex_event_entry_exercise);

        switch (userEvent.getEventSubType())
        {
            case ExerciseSubTypeLight:
                holder.m_txtRowEventDescription.setText(R.string.dex_event_entry_exercise_intensity_light);
                break;
            case ExerciseSubTypeMedium:
                holder.m_txtRowEventDescription.setText(R.string.dex_event_entry_exercise_intensity_medium);
                break;
            case ExerciseSubTypeHeavy:
                holder.m_txtRowEventDescription.setText(R.string.dex_event_entry_exercise_intensity_heavy);
                break;
            default:
                // Unknown intensities clear the text, so a recycled row shows no stale
                // description.
                holder.m_txtRowEventDescription.setText("");
                break;
        }

        String eventTime = AppCompatValidator.formatTimeString(TheApplicationContext.getApplicationContext(), userEvent.getEventTime().getTimeInSeconds());
        String durationTime = getExerciseDurationTime(userEvent);

        // A duration of 0 yields an empty string and leaves only the start time; otherwise the
        // time, a bullet and the duration are joined with spaces.
        if (!durationTime.isEmpty())
        {
            eventTime += (" " + BULLET + " ") + durationTime;
        }

        holder.m_txtRowEventTime.setText(eventTime);
    }

    private String getExerciseDurationTime(UserEvent userEvent)
    {
        Context context = TheApplicationContext.getApplicationContext();

        String hoursString = "";
        String minutesString = "";

        // The event value is read as minutes: 90 gives 1 hour and 30 minutes.
        int numHours = userEvent.getEventValue() / 60;
        int numMins = userEvent.getEventValue() % 60;

        if (numHours == 0)
        {
            hoursString = "";
        }
        else
        {
            // getQuantityString picks the plural form for the count and also formats the count
            // into it.
            hoursString = context.getResources().getQuantityString(R.plurals.hours, numHours, numHours);
        }

        if (numMins == 0)
        {
            minutesString = "";
        }
        else
        {
            minutesString = context.getResources().getQuantityString(R.plurals.minutes, numMins, numMins);
        }

        String durationString = context.getString(R.string.dex_event_entry_exercise_duration_text);

        String durationText = "";
        // Three cases: both parts, minutes only, or hours only; zero or negative totals match none
        // of them and return the empty string.
        if (numHours > 0 && numMins > 0)
        {
            durationText = hoursString + " " + minutesString + " " + durationString;
        }
        else if (numHours == 0 && numMins > 0)
        {
            durationText = minutesString + " " + durationString;
        }
        else if (numHours > 0 && numMins == 0)
        {
            durationText = hoursString + " " + durationString;
        }

        return durationText;
    }

    /**
     * Shared by carbs and insulin: sets icon, title resource, description and time in one step.
     */
    private void populateEventFields(ViewHolder holder, int imgResId, int eventTitleResId, String eventDescription, String eventTime)
    {
        holder.m_imgRowEvent.setImageResource(imgResId);
        holder.m_txtRowEventTitle.setText(eventTitleResId);
        holder.m_txtRowEventDescription.setText(eventDescription);
        holder.m_txtRowEventTime.setText(eventTime);
    }

    public void toggleShowDeleteButtons()
    {
        // notifyDataSetChanged rebinds the visible rows so populateViewHolder applies the new
        // visibility.
        m_showDeleteButtons = !m_showDeleteButtons;
        notifyDataSetChanged();
    }

    public boolean isDeleteButtonVisible()
    {
        return m_showDeleteButtons;
    }

    /**
     * position indexes the flat list, including headers and other rows.
     */
    public void remove(int position)
    {
        m_eventList.remove(position);
        // Rebuilt from scratch: the creator supplies fresh headers and no-events or footer rows,
        // so only events are carried over.
        EventHistoryListCreator historyListCreator = new EventHistoryListCreator();
        for (Object object : m_eventList)
        {
            if (object.getClass() == UserEvent.class)
            {
                UserEvent userEvent = (UserEvent) object;
                // Day of year from the event's date; the creator moves a number above today's into
                // the previous year and drops days outside today and the two days before it.
                int dayNumber = userEvent.getEventTime().getDate().get(Calendar.DAY_OF_YEAR);
                historyListCreator.addEvent(dayNumber, object);
            }
        }
        // Re-splitting also refreshes the day buckets, so the indexed IDs follow the new order.
        setEventsList(historyListCreator.getEventList());
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds()
    {
        // True because getItemId derives event IDs from event times rather than positions.
        return true;
    }
}
