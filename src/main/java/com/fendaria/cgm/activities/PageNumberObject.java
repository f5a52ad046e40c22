/*
 * Finds the page counter text view in the hosting activity's content view and writes the current
 * page and the total into it, starting at page 1.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

public class PageNumberObject
{
    private View m_rootView;
    private TextView m_pageNumberTextView;
    private final int m_totalScreens;

    public PageNumberObject(Context context, int totalPages)
    {

        m_totalScreens = totalPages;

        // The context must be an Activity; otherwise m_rootView stays null and the lookup below
        // throws. A FragmentActivity also passes this first check, so the second branch yields the
        // same view.
        if (context instanceof Activity )
        {
	    	m_rootView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        }

        if (context instanceof FragmentActivity)
        {
	    	m_rootView = ((FragmentActivity)context).getWindow().getDecorView().findViewById(android.R.id.content);
	    }

        m_pageNumberTextView = m_rootView.findViewById(R.id.id_page_count);

        setCurrentPageNumberText(1);
    }


	public void setCurrentPageNumberText(int currentScreen)
    {
        final Context context = TheApplicationContext.getApplicationContext();
        // With currentScreen 2 and 5 total pages, the x_of_x string is formatted with the
        // arguments 2 and 5.
        String pageIndicatorText = context.getString(R.string.x_of_x, currentScreen, m_totalScreens);
        m_pageNumberTextView.setText(pageIndicatorText);
    }
}
