/*
 * Gson target for a read-last reply that holds at most one latest record per event type; getRecord
 * returns the record for a given EventType.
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

public class ReadLastEventsResponse
{
    /**
     * A type absent from the reply leaves its field null, and getRecord passes that null on.
     */
    private GlucoseEventRecord Glucose;
    private MeterEventRecord MeterRecord;
    private UserEventRecord UserEventRecord;
    private AlertEventRecord AlertEventRecord;
    private TxMotionRecord MotionDataRecord;

    @Nullable
    public BaseEventRecord getRecord (EventType eventType)
    {
        // Unlike ReadEventsResponse, each case returns a single record. A null eventType makes the
        // switch throw NullPointerException, and other types fall through to null.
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
