/*
 * Shows carb, exercise and health events from the host activity's trend window as three horizontal
 * swim lanes, and hands touches on the fragment to the host activity. onCreateView inflates the
 * layout and stores the host activity cast to LandscapeTrendActivity before calling refreshUI,
 * because refreshUI and the methods it calls read both m_view and m_activity. refreshUI loads
 * events through getEvents, sets the empty-state view, installs the touch listener and then calls
 * setupSwimLanes, which configures each lane and feeds it the matching events.
 */
package com.fendaria.cgm.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.UserEventType;
import com.fendaria.retrospective.SwimLaneView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class LandscapeEventsFragment extends Fragment
{
    private LandscapeTrendActivity m_activity;
    private View m_view;
    /**
     * Replaced on every refreshUI call and read by setupSwimLanes, so it is null until the first
     * refresh.
     */
    private List<UserEvent> m_events = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        m_view = inflater.inflate(R.layout.fragment_landscape_events, container, false);
        m_activity = (LandscapeTrendActivity) getActivity();
        refreshUI();
        return m_view;
    }

    public void refreshUI()
    {
        m_events = getEvents();
        // The empty-state message follows the activity's own check, not whether the list fetched
        // just above is empty.
        if (m_activity.isAnyOtherEvents())
        {
            m_view.findViewById(R.id.no_events).setVisibility(View.GONE);
        }
        else
        {
            m_view.findViewById(R.id.no_events).setVisibility(View.VISIBLE);
        }
        m_view.setOnTouchListener((view, event) ->{
            // Returning true for down, move and up consumes the gesture so later events of it keep
            // arriving, while other actions such as cancel return false.
            if ((event.getAction() == MotionEvent.ACTION_DOWN) ||
                    (event.getAction() == MotionEvent.ACTION_UP) ||
                    (event.getAction() == MotionEvent.ACTION_MOVE))
                {
                    LandscapeTrendActivity activity = (LandscapeTrendActivity) getActivity();
                    activity.onScreenTouch(event);
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        // Calling performClick on release keeps the click and accessibility path
                        // working for a view that handles touches itself.
                        view.performClick();
                    }
                    return true;
                }
                return false;
            }
        );
        setupSwimLanes();
    }

    private void setupSwimLanes()
    {
        SwimLaneView carbSwimLaneView = m_view.findViewById(R.id.carb_lane);
        SwimLaneView exerciseSwimLaneView = m_view.findViewById(R.id.exercise_lane);
        SwimLaneView healthSwimLaneView = m_view.findViewById(R.id.health_lane);
        // Whole hours are passed, and toHours truncates, so a window of 5.5 hours in milliseconds
        // becomes 5.
        carbSwimLaneView.setTrendHours((int) TimeUnit.MILLISECONDS.toHours(m_activity.getNumberOfTrendHoursInMillis()));
        exerciseSwimLaneView.setTrendHours((int) TimeUnit.MILLISECONDS.toHours(m_activity.getNumberOfTrendHoursInMillis()));
        healthSwimLaneView.setTrendHours((int) TimeUnit.MILLISECONDS.toHours(m_activity.getNumberOfTrendHoursInMillis()));
        carbSwimLaneView.setCurrentTimeInSeconds(SystemTime.getCurrentSystemTime().getTimeInSeconds());
        exerciseSwimLaneView.setCurrentTimeInSeconds(SystemTime.getCurrentSystemTime().getTimeInSeconds());
        healthSwimLaneView.setCurrentTimeInSeconds(SystemTime.getCurrentSystemTime().getTimeInSeconds());
        carbSwimLaneView.setEventBackgroundDrawable(ContextCompat.getDrawable(m_activity, R.drawable.grey_circle_stretch_bar));
        exerciseSwimLaneView.setEventBackgroundDrawable(ContextCompat.getDrawable(m_activity, R.drawable.grey_circle_stretch_bar));
        healthSwimLaneView.setEventBackgroundDrawable(ContextCompat.getDrawable(m_activity, R.drawable.grey_circle_stretch_bar));
        carbSwimLaneView.setEventDrawable(ContextCompat.getDrawable(m_activity, R.drawable.ic_carbs_gray_15_dp));
        exerciseSwimLaneView.setEventDrawable(ContextCompat.getDrawable(m_activity, R.drawable.ic_exercise_gray_15_dp));
        healthSwimLaneView.setEventDrawable(ContextCompat.getDrawable(m_activity, R.drawable.ic_health_gray_15_dp));
        // Each event goes to at most one lane by type, and events of any other type are not drawn.
        for (UserEvent userEvent: m_events)
        {
            if (userEvent.getEventType() == UserEventType.Carbs)
            {
                carbSwimLaneView.addEvent(userEvent.getEventTime().getTimeInSeconds(), userEvent.getEventValue());
            }
            if (userEvent.getEventType() == UserEventType.Exercise)
            {
                exerciseSwimLaneView.addEvent(userEvent.getEventTime().getTimeInSeconds(), userEvent.getEventValue());
            }
            if (userEvent.getEventType() == UserEventType.Health)
            {
                healthSwimLaneView.addEvent(userEvent.getEventTime().getTimeInSeconds(), userEvent.getEventValue());
            }
        }
        // Redraws are requested only after all events are added, so each lane paints its complete
        // set.
        carbSwimLaneView.invalidate();
        exerciseSwimLaneView.invalidate();
        healthSwimLaneView.invalidate();
    }

    private List<UserEvent> getEvents()
    {
        // The query starts one hour before the trend window, so a 3-hour trend fetches events from
        // four hours ago up to now.
        return ActivitiesConnections.instance().getCGMProvider()
            .getUserEvents(SystemTime.getCurrentSystemTime().subtractMilliseconds(m_activity.getNumberOfTrendHoursInMillis() + TimeUnit.HOURS.toMillis(1)),
                SystemTime.getCurrentSystemTime());
    }
}
