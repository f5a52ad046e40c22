/*
 * Base for the invitation screens: onCreate inflates the layout named by getContentViewID, and
 * insertNameForField fills the invitee's name from the shared invitation data into a field's
 * format text, so it works only after super.onCreate.
 */
package com.fendaria.cgm.activities.share;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public abstract class FollowerInvitationBaseActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewID());
    }

    protected abstract int getContentViewID();

    protected void insertNameForField(int fieldViewID)
    {
        String fieldText = ((TextView)findViewById(fieldViewID)).getText().toString();
        String newFieldText = String.format(fieldText, FollowerInvitationData.getInstance().getName());
        ((TextView)findViewById(fieldViewID)).setText(newFieldText);
    }
}
