/*
 * Shows sensor removal instructions and closes when OK is tapped. The LAUNCHED_FROM_HELP extra,
 * compared against the string "true", decides between the help toolbar and the plain title bar.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.fendaria.cgm.activities.controls.DexBackButtonToolbar;

public class SensorRemovalActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //When not launched from help, show the title bar instead of the help toolbar
        setContentView(R.layout.activity_stop_sensor_removal_archer);
        String launchedFromHelp = getIntent().getStringExtra("LAUNCHED_FROM_HELP");

        // The extra is read as a string rather than a boolean, so only the exact text "true" keeps
        // the help toolbar.
        if (!launchedFromHelp.equals("true"))
        {
            DexBackButtonToolbar helpToolbar = findViewById(R.id.help_toolbar);
            helpToolbar.setVisibility(View.GONE);

            RelativeLayout titleBar = findViewById(R.id.title_bar);
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    public void onClickOK(View view)
    {
        finish();
    }
}
