/*
 * Draws fast- and long-acting insulin doses from the last 24 hours as vertical bars in two
 * RelativeLayouts. Each bar's x position comes from its age scaled across the full display width
 * over the trend window, and its height from its dose relative to the largest dose of the same
 * kind. onCreateView derives the maximum bar height and width from the display size, and then
 * refreshUI runs getAllInsulinEvents, which both filters the events and records the per-kind
 * maxima, before drawInsulinBars. That order matters because the height methods divide by those
 * maxima.
 */
package com.fendaria.cgm.activities;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.UserEventSubType;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LandscapeInsulinFragment extends Fragment
{
    private LandscapeTrendActivity m_activity;
    private View m_view;
    private List<UserEvent> m_insulinEvents = null;
    /**
     * Pixel sizes set once in onCreateView; m_layoutHeight is the height of a bar for the largest
     * dose.
     */
    private int m_layoutHeight = 0;
    private int m_layoutWidth = 0;
    /**
     * Largest dose seen per kind; they are only ever raised, so values from earlier refreshes
     * carry over.
     */
    private int m_highestFastInsulin = 0;
    private int m_highestLongInsulin = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        m_view = inflater.inflate(R.layout.fragment_landscape_mdi_insulin, container, false);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getRealSize includes areas covered by system decorations, while getSize leaves them out.
        if (ActivitiesConfig.isNougatOrAbove())
        {
            display.getRealSize(size);
        }
        else
        {
            display.getSize(size);
        }
        // At a density where 20dp is 60px and 5dp is 15px, a 1080px tall display gives (1080 - 60)
        // / 4 - 15 = 240px.
        m_layoutHeight = ((size.y - DPPXConverter.getPXFromDP(20)) / 4) - DPPXConverter.getPXFromDP(5);
        m_layoutWidth = size.x;
        m_activity = (LandscapeTrendActivity) getActivity();
        refreshUI();
        return m_view;
    }

    public void refreshUI()
    {
        m_insulinEvents = getAllInsulinEvents();
        if (m_activity.isAnyInsulinEvents())
        {
            m_view.findViewById(R.id.no_insulin_events).setVisibility(View.GONE);
        }
        else
        {
            m_view.findViewById(R.id.no_insulin_events).setVisibility(View.VISIBLE);
        }
        // Touches are forwarded just as in the events fragment, but releases do not call
        // performClick here.
        m_view.setOnTouchListener((view, event) -> {
            if ((event.getAction() == MotionEvent.ACTION_DOWN) ||
                    (event.getAction() == MotionEvent.ACTION_UP) ||
                    (event.getAction() == MotionEvent.ACTION_MOVE))
            {
                LandscapeTrendActivity activity = (LandscapeTrendActivity) getActivity();
                activity.onScreenTouch(event);
                return true;
            }
            return false;
        }
        );
        drawInsulinBars();
    }

    private void drawInsulinBars()
    {
        RelativeLayout fasAacting = m_view.findViewById(R.id.landscape_fast_acting_insulin_relative_layout);
        RelativeLayout longActing = m_view.findViewById(R.id.landscape_long_acting_insulin_relative_layout);
        // Bars from the previous refresh are cleared first, so repeated refreshes do not stack
        // duplicates.
        fasAacting.removeAllViewsInLayout();
        longActing.removeAllViewsInLayout();
        for (UserEvent event : m_insulinEvents)
        {
            TextView view;
            // Fast bars are 12dp wide; every other subtype kept by the filter gets 15dp.
            boolean isFast = event.getEventSubType().toString().equalsIgnoreCase(UserEventSubType.InsulinSubTypeFast.toString());
            int defaultWidth = 15;
            view = new TextView(m_activity);
            if (isFast)
            {
                defaultWidth = 12;
            }
            view.setWidth(DPPXConverter.getPXFromDP(defaultWidth));
            long delta = (SystemTime.getCurrentSystemTime().getTimeInSeconds() - event.getEventTime().getTimeInSeconds());
            // This holds pixels per second of the trend window: 1920px over 3 hours (10800s) is
            // about 0.178px/s, so a dose 1800s old lands at 1920 - 320 = 1600px. Events fetched
            // from the last 24 hours but older than the window get x values left of the layout.
            float secondsPerPixel = ((float) m_layoutWidth / TimeUnit.MILLISECONDS.toSeconds(m_activity.getNumberOfTrendHoursInMillis()));
            long xLoc = Math.round(m_layoutWidth - (secondsPerPixel * delta));
            // Very recent bars are kept fully inside the right edge; older ones are centered on their time
            if (delta < 150)
            {
                view.setX(xLoc - DPPXConverter.getPXFromDP(defaultWidth));
            }
            else
            {
                view.setX(xLoc - Math.round(.5 * DPPXConverter.getPXFromDP(defaultWidth)));
            }
            if (isFast)
            {
                view.setHeight(determineHeightOfFastBar(event.getEventValue()));
                view.setBackgroundResource(R.drawable.fast_acting_insulin_bar);
                fasAacting.addView(view);
            }
            else
            {
                view.setHeight(determineHeightOfLongBar(event.getEventValue()));
                view.setBackgroundResource(R.drawable.long_acting_insulin_bar);
                // The drawable is mutated before its tile mode changes, so the change does not
                // reach other drawables loaded from the same resource.
                Drawable drawable = view.getBackground();
                if (drawable != null)
                {
                    if (drawable instanceof BitmapDrawable)
                    {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        bitmapDrawable.mutate();
                        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    }
                }
                longActing.addView(view);
            }
            // The params are read after addView, when the parent has supplied RelativeLayout
            // params. Aligning to the bottom makes bars grow upward.
            RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) view.getLayoutParams();
            relativeLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view.setLayoutParams(relativeLayout);
        }
    }

    private int determineHeightOfFastBar(int eventValue)
    {
        // A dose equal to the maximum gets the full height. Otherwise the height is proportional,
        // so with a maximum of 10 units, 4 units and a 240px height give 96px. A zero dose with a
        // zero maximum takes this branch.
        if (eventValue == m_highestFastInsulin)
        {
            return m_layoutHeight;
        }
        else
        {
            float fraction = ((float) eventValue / (float) m_highestFastInsulin);
            return  Math.round((float) m_layoutHeight * fraction);
        }
    }

    private int determineHeightOfLongBar(int eventValue)
    {
        if (eventValue == m_highestLongInsulin)
        {
            return m_layoutHeight;
        }
        else
        {
            float fraction = ((float) eventValue / (float) m_highestLongInsulin);
            return  Math.round((float) m_layoutHeight * fraction);
        }
    }

    private List<UserEvent> getAllInsulinEvents()
    {
        // The window is always 24 hours, whatever the trend length.
        List<UserEvent> userEvents = ActivitiesConnections.instance().getCGMProvider()
            .getUserEvents(SystemTime.getCurrentSystemTime().subtractMilliseconds(TimeUnit.HOURS.toMillis(24)), SystemTime.getCurrentSystemTime());
        Iterator<UserEvent> iterator = userEvents.iterator();
        while (iterator.hasNext())
        {
            UserEvent userEvent = iterator.next();
            String eventSubType = userEvent.getEventSubType().toString();
            // Subtypes are compared by name, ignoring case. Events that are neither long- nor
            // fast-acting insulin are removed from the returned list in place.
            if (!eventSubType.equalsIgnoreCase(UserEventSubType.InsulinSubTypeLong.toString()) &&
                !eventSubType.equalsIgnoreCase(UserEventSubType.InsulinSubTypeFast.toString()))
            {
                iterator.remove();
            }
            else
            {
                if (eventSubType.equalsIgnoreCase(UserEventSubType.InsulinSubTypeFast.toString()))
                {
                    if (userEvent.getEventValue() > m_highestFastInsulin)
                    {
                        m_highestFastInsulin = userEvent.getEventValue();
                    }
                }
                else if (eventSubType.equalsIgnoreCase(UserEventSubType.InsulinSubTypeLong.toString()))
                {
                    if (userEvent.getEventValue() > m_highestLongInsulin)
                    {
                        m_highestLongInsulin = userEvent.getEventValue();
                    }
                }
            }
        }
        return userEvents;
    }
}
