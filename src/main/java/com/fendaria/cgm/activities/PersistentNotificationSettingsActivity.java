/*
 * Shows a switch for the persistent notification setting and stores each change in the CGM
 * service's key values. It then rebuilds the notification so that it reflects the new value.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.os.Bundle;

import com.fendaria.cgm.activities.notifications.PersistentNotificationBuilder;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.provider.CgmService;

public class PersistentNotificationSettingsActivity extends Activity
{
    private DexListSwitchView m_persistentNotificationsSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persistent_notification_settings);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reading the stored value on every resume keeps the switch in step with changes made
        // while this screen was in the background.
        final CgmService cgmService = ActivitiesConnections.instance().getCGMProvider();

        m_persistentNotificationsSwitch = findViewById(R.id.persistent_notifications_switch);
        m_persistentNotificationsSwitch.setSwitchChecked(cgmService.getKeyValues().getPersistentNotification());
        // The callback is attached only after the stored state has been applied to the switch.
        m_persistentNotificationsSwitch.setSwitchCallback((compoundButton, isChecked) ->
        {
            m_persistentNotificationsSwitch.setSwitchChecked(isChecked);
            cgmService.getKeyValues().setPersistentNotification(isChecked);
            Log2.debug("Quick Glance", "Setting Quick Glance setting to: " + isChecked);
            updateNotificationSettings();
        });
    }

    private void updateNotificationSettings()
    {
        // Want to make sure we update the notification when the user changes settings
        new PersistentNotificationBuilder(this);
    }
}
