package com.fendaria.cgm.activities;

import java.util.ArrayList;
import java.util.List;

/*
 * Application initialization “on complete” event. If a listener registers for this event after
 * the event has occurred, the listener will get called from inside the register method.
 */
public class AppInitializationMonitor {

    private static AppInitializationMonitor s_instance;

    private List<OnAppInitListener> m_listeners = new ArrayList<>();
    private volatile boolean m_isComplete = false;

    public static synchronized AppInitializationMonitor instance() {
        if (s_instance == null) {
            s_instance = new AppInitializationMonitor();
        }
        return s_instance;
    }

    public synchronized void reset() {
        m_isComplete = false;
        m_listeners.clear();
    }

    public synchronized void setComplete() {
        m_isComplete = true;
        for (OnAppInitListener listener : m_listeners) {
            listener.onAppInit();
        }
        // Listeners are one-shot; reset() is needed before a second completion cycle can queue new
        // ones.
        m_listeners.clear();
    }

    public synchronized boolean isComplete() {
        return m_isComplete;
    }

    /**
     * If this listener hasn't run yet, it runs exactly once: either right away when already
     * complete, or later from setComplete.
     */
    public synchronized void register(OnAppInitListener listener) {
        if (isComplete()) {
            listener.onAppInit();
            return;
        }

        // A listener registered twice before completion is kept once, so it is still called only
        // once.
        if (m_listeners.contains(listener)) {
            return;
        }
        m_listeners.add(listener);
    }

    public interface OnAppInitListener {
        void onAppInit();
    }
}
