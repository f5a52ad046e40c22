/*
 * Shows a swipeable two-screen walkthrough in a single fragment container, with a circle indicator
 * tracking the current screen. Touch events record the press point and compare it with the release
 * point. A long enough horizontal move either moves forward through changeFragment or goes back
 * through onBackPressed. m_screenNum, the indicator and the fragment back stack are kept in step,
 * and that agreement lets onCreate rebuild the counter after recreation. Each WhatsNewFragment
 * inflates whatever layout id its arguments name.
 */
package com.fendaria.cgm.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class WhatsNewActivity extends FragmentActivity
{
    /**
     * Direction of the last horizontal swipe, read by animateTransition and changeFragment.
     */
    private boolean m_rightToLeftSwipe;
    /**
     * Press-down position, held until ACTION_UP to measure the swipe.
     */
    private float m_xCoordinate;
    private float m_yCoordinate;
    /**
     * 1-based screen index. It always equals the back stack count plus one, because only screens
     * after the first are pushed.
     */
    private int m_screenNum = 1;
    private ScrollView m_scrollView;
    private CircleArray m_circleArray;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new_fragment_container);
        findViewById(R.id.id_cancel).setOnClickListener(view -> finish());
        m_scrollView = findViewById(R.id.whats_new_scroll_view);
        m_circleArray = findViewById(R.id.circleArray);

        if (savedInstanceState != null)
        {
            // The fragment manager restores the shown screen and its back stack, so only the
            // counter and indicator are brought back in line with it.
            m_screenNum = getSupportFragmentManager().getBackStackEntryCount() + 1;
            // With one back stack entry, m_screenNum becomes 2 and the indicator is advanced once.
            for (int i = 1; i < m_screenNum; i++)
            {
                m_circleArray.increment();
            }
            // Returning here keeps a second welcome fragment from being placed over the restored
            // one.
            return;
        }

        // Add initial WhatsNewFragment
        Bundle bundle = new Bundle();
        // WhatsNewFragment reads "LAYOUT" to choose what to inflate.
        bundle.putInt("LAYOUT", R.layout.fragment_whats_new_welcome_gemini);
        bundle.putString("SCREEN_NAME", "WhatsNewWelcome");
        WhatsNewFragment fragment = new WhatsNewFragment();
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Zero enter and exit animations make the first screen appear without sliding. Only the
        // pop animations are set.
        transaction.setCustomAnimations(0, 0, R.anim.slide_in_left, R.anim.slide_out_right);
        // Not added to the back stack, so pressing back on the first screen leaves the activity.
        transaction.replace(R.id.whatsNewFragmentContainer, fragment);
        transaction.commit();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onResume()
    {
        super.onResume();
        View view = m_scrollView;
        // Forwards the scroll view's touches to the swipe detection in onTouchEvent. Returning
        // false lets the scroll view still scroll.
        view.setOnTouchListener((view1, event) ->
        {
            onTouchEvent(event);
            return false;
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        switch(motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                m_xCoordinate = motionEvent.getX();
                m_yCoordinate = motionEvent.getY();
                break;

            case MotionEvent.ACTION_UP:

                float xCoordinate2 = motionEvent.getX();
                float yCoordinate2 = motionEvent.getY();
                // Swipes need more than 100 pixels of horizontal travel. Pressing at 400 and
                // releasing at 250 gives 150, a right-to-left swipe that moves forward. Releasing
                // at 550 gives -150, which goes back.
                if (Math.abs(m_xCoordinate - xCoordinate2) > 100)
                {
                    m_rightToLeftSwipe = (m_xCoordinate - xCoordinate2) > 0;
                    animateTransition();
                }
                // A vertical move over 100 returns false without calling super. Any horizontal
                // handling above has already run by then.
                if (Math.abs(m_yCoordinate - yCoordinate2) > 100)
                {
                    return false;
                }
                break;
        }
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void onBackPressed()
    {
        // super pops the back stack, or finishes the activity when it is empty. The counter is
        // then adjusted to match.
        super.onBackPressed();
        updateFragmentProperties();
    }

    private void animateTransition()
    {
        if (m_rightToLeftSwipe)
        {
            // A forward swipe acts only on screen 1. On screen 2 it does nothing.
            if(m_screenNum < 2)
            {
                m_circleArray.increment();
                m_screenNum++;
                changeFragment();
            }
        }
        else
        {
            // A backward swipe takes the same path as the back key, so the counter and indicator
            // update the same way.
            onBackPressed();
        }
    }

    private void updateFragmentProperties()
    {
        m_circleArray.decrement();
        // On screen 1 the back stack was already empty, so the counter stays at 1 and the activity
        // finishes.
        if(m_screenNum > 1)
        {
            m_screenNum--;
        }
        else
        {
            finish();
        }
    }

    private void changeFragment()
    {
        WhatsNewFragment fragment = new WhatsNewFragment();
        Bundle bundle = new Bundle();

        // m_screenNum has already been incremented when this runs, so a forward swipe from screen
        // 1 builds case 2.
        switch(m_screenNum)
        {
            case 1:
                bundle.putInt("LAYOUT", R.layout.fragment_whats_new_welcome_gemini);
                bundle.putString("SCREEN_NAME", "WhatsNewWelcome");
                break;
            case 2:
                bundle.putInt("LAYOUT", R.layout.fragment_whats_new_alert);
                bundle.putString("SCREEN_NAME", "UrgentLowSoonAlert");
                break;
        }

        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The animations follow the swipe direction, and the pop animations mirror them.
        if (m_rightToLeftSwipe)
        {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }
        else
        {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
        }
        transaction.replace(R.id.whatsNewFragmentContainer, fragment);
        // Pushing only screens after the first keeps the back stack count at m_screenNum - 1.
        if(m_screenNum > 1 )
        {
            transaction.addToBackStack("");
        }

        transaction.commit();

    }

    public static class WhatsNewFragment extends BaseFragment
    {
        private View m_view;
        private int m_layout;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            Bundle bundle = getArguments();
            // Both shown code paths in the activity set "LAYOUT", so the default of 0 is never
            // used from there.
            m_layout = bundle.getInt("LAYOUT", 0);
            m_view = inflater.inflate(m_layout, container, false);

            // Only the alert screen needs text filled in at runtime.
            if(m_layout == R.layout.fragment_whats_new_alert)
            {
                localizeViews(m_view);
            }

            return m_view;
        }

        private void localizeViews(View view)
        {
            TextView text1 = view.findViewById(R.id.urgent_low_text1);
            String urgentLowSoon = getString(R.string.setup_wizard_urgent_low_soon_text1);
            // The localized value for 55 and the localized unit label fill the placeholders of the
            // format string.
            String textUrgentLowSoon = String.format(urgentLowSoon, MmolUtil.getLocalizedEgv(55),
                    MmolUtil.getLocalizedEgvUnits());
            text1.setText(textUrgentLowSoon);
        }
    }

}
