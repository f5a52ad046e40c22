/*
 * Gson target for a read-events reply, holding one list per event type under the server's field
 * names; getRecords maps an EventType to the matching list.
 */
package com.fendaria.cgm.share.webservice.jsonobjects;

import android.support.annotation.Nullable;

import com.fendaria.cgm.share.webservice.jsonobjects.events.AlertEventRecord;
import com.fendaria.cgm.share.webservice.jsonobjects.events.BaseEventRecord;
import com.fendaria.cgm.share.webservice.jsonobjects.events.EventType;
import com.fendaria.cgm.share.webservice.jsonobjects.events.GlucoseEventRecord;
import com.fendaria.cgm.share.webservice.jsonobjects.events.MeterEventRecord;
import com.fendaria.cgm.share.webservice.jsonobjects.events.TxMotionRecord;
import com.fendaria.cgm.share.webservice.jsonobjects.events.UserEventRecord;

import java.util.List;

public class ReadEventsResponse
{
    /**
     * Any list that the reply omits stays null, so callers of getRecords must handle null as well
     * as an empty list.
     */
    private List<GlucoseEventRecord> Glucose;
    private List<MeterEventRecord> MeterRecord;
    private List<UserEventRecord> UserEventRecord;
    private List<AlertEventRecord> AlertEventRecord;
    private List<TxMotionRecord> MotionDataRecord;

    @SuppressWarnings("WeakerAccess")
    @Nullable
    public List<? extends BaseEventRecord> getRecords(EventType eventType)
    {
        // A null eventType makes the switch throw NullPointerException, and a type with no case
        // here returns null. MotionDataRecord maps to the TxMotionRecord list.
        switch (eventType)
        {
            case Glucose:
                return Glucose;
            case MeterRecord:
                return MeterRecord;
            case UserEventRecord:
                return UserEventRecord;
            case AlertEventRecord:
                return AlertEventRecord;
            case MotionDataRecord:
                return MotionDataRecord;
            default:
                return null;
        }
    }
}
