/*
 * Logs each time this fragment's screen becomes visible and how long it stayed visible, under a
 * screen name taken from the fragment arguments; onResume stamps the start time that onPause
 * subtracts.
 */
package com.fendaria.cgm.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

/**
 * Base class for all Fendaria app fragments. Provides capability for technical support logging.
 */
public class BaseFragment extends Fragment {

    private SystemTime m_fragmentResumeTime;
    private String m_screenName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment arguments must be set before creation, and a missing SCREEN_NAME key falls
        // back to NAME_NOT_SET.
        m_screenName = getArguments().getString("SCREEN_NAME", "NAME_NOT_SET");
    }

    @Override
    public void onResume() {
        super.onResume();
        m_fragmentResumeTime = SystemTime.getCurrentSystemTime();
        TechSupportLogger.logScreenAppearing(m_screenName, m_screenName);
    }

    @Override
    public void onPause() {
        super.onPause();
        TimeSpan timeOnScreen = SystemTime.getCurrentSystemTime().subtract(m_fragmentResumeTime);
        TechSupportLogger.logScreenDisappearing(m_screenName, m_screenName, timeOnScreen);
    }
}
