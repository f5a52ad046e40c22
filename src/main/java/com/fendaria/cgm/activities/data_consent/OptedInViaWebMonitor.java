/*
 * Lazily creates one shared monitor that holds at most one listener and forwards web opt-in events
 * to it. registerListener replaces any earlier listener. After onDestroy clears it, onOptInViaWeb
 * does nothing until another listener is registered.
 */
package com.fendaria.cgm.activities.data_consent;

public class OptedInViaWebMonitor
{
    public interface OptedInViaWebListener
    {
        void onOptInViaWeb();
    }

    private static OptedInViaWebMonitor s_instance = null;

    private OptedInViaWebListener m_listener;

    public static OptedInViaWebMonitor instance()
    {
        if (s_instance == null)
        {
            s_instance = new OptedInViaWebMonitor();
        }

        return s_instance;
    }

    public void onOptInViaWeb()
    {
        if (m_listener != null)
        {
            m_listener.onOptInViaWeb();
        }
    }

    public void registerListener(OptedInViaWebListener listener)
    {
        m_listener = listener;
    }

    public void onDestroy()
    {
        m_listener = null;
    }
}
