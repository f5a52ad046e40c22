package com.fendaria.cgm.bulkdata.data_post_objects.records.public_data;

import com.fendaria.cgm.bulkdata.data_post_objects.Jsonifiable;

/**
 * One alert schedule with the alert settings that apply under it. Slots of the settings array may
 * be null.
 */
public class AlertScheduleList extends Jsonifiable
{
    private AlertScheduleSettings AlertScheduleSettings;
    private AlertSettingRecord[] AlertSettings;

    public AlertScheduleList(AlertScheduleSettings alertScheduleSettings, AlertSettingRecord[] alertSettings)
    {
        this.AlertScheduleSettings = alertScheduleSettings;
        this.AlertSettings = alertSettings;
    }
}
