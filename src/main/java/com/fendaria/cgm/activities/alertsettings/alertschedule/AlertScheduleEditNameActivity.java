/*
 * Edits the alert schedule's name in a text field and saves it when Back is pressed. The field is
 * filled from the optional "name" extra, and the keyboard is requested on create while focus is
 * set on each resume. An empty field leaves the stored name as it is.
 */
package com.fendaria.cgm.activities.alertsettings.alertschedule;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.model.DexAlertSchedule.Builder;

public class AlertScheduleEditNameActivity extends AlertScheduleEditBaseActivity
{
    private EditText m_alertScheduleNameEditText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_name_alert_settings);
        
        // The extra is optional; without it the field starts with the layout's own content.
        String name = getIntent().getStringExtra("name");
        m_alertScheduleNameEditText = findViewById(R.id.id_schedule_name_enter);
        if (name != null)
        {
            m_alertScheduleNameEditText.setText(name);
        }
        
        InputMethodManager imgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT only asks for the keyboard, and focus itself is set in onResume.
        imgr.showSoftInput(m_alertScheduleNameEditText, InputMethodManager.SHOW_IMPLICIT);
        
        findViewById(R.id.dualButtonLayout).setVisibility(View.GONE);
        findViewById(R.id.id_schedule_name_enter_text).setVisibility(View.GONE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        m_alertScheduleNameEditText.setFocusableInTouchMode(true);
        m_alertScheduleNameEditText.requestFocus();
    }

    @Override
    public void onBackPressed()
    {
        String nameText = m_alertScheduleNameEditText.getText().toString();

        // An empty name is not saved, so clearing the field and going back leaves the stored name
        // unchanged.
        if (!nameText.isEmpty())
        {
            // Copies the stored schedule so only its name changes.
            Builder builder = new Builder(getAlertSchedule());
            builder.setScheduleName(nameText);
            saveAlertSchedule(builder.build());
        }

        // The keyboard is hidden only when it is accepting text and some view has focus, because
        // its window token is needed.
        InputMethodManager imgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (imgr.isAcceptingText())
        {
            View focusedView = getCurrentFocus();
            if (focusedView != null)
            {
                imgr.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }
        
        // Save and keyboard cleanup run first, then the superclass handles Back.
        super.onBackPressed();
    }

}
