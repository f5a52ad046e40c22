/*
 * Collects event records for upload, putting each record by its concrete type into one of five
 * lists that Gson serializes under the server's field names. Lists stay null until addEvent first
 * needs them, so isEmpty and trimOldEvents treat a null list and an empty list alike.
 * trimOldEvents drops records older than a cutoff measured from the current system time, and
 * toString serializes the container through ShareGSON.
 */
package com.fendaria.cgm.share.webservice.jsonobjects;

import android.support.annotation.Nullable;

import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.share.webservice.jsonobjects.events.AlertEventRecord;
import com.fendaria.cgm.share.webservice.jsonobjects.events.BaseEventRecord;
import com.fendaria.cgm.share.webservice.jsonobjects.events.GlucoseEventRecord;
import com.fendaria.cgm.share.webservice.jsonobjects.events.MeterEventRecord;
import com.fendaria.cgm.share.webservice.jsonobjects.events.TxMotionRecord;
import com.fendaria.cgm.share.webservice.jsonobjects.events.UserEventRecord;
import com.fendaria.cgm.share.webservice.utils.ShareGSON;
import com.fendaria.cgm.time.SystemTime;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PostEventsContainer
{
    @SerializedName ("Glucose")
    private List<GlucoseEventRecord> m_glucoseEventRecords = null;
    
    @SerializedName ("MeterRecord")
    private List<MeterEventRecord> m_meterEventRecords = null;

    @SerializedName ("UserEventRecord")
    private List<UserEventRecord> m_userEventRecords = null;

    @SerializedName ("AlertEventRecord")
    private List<AlertEventRecord> m_alertEventRecords = null;

    @SerializedName ("TxMotionRecord")
    private List<TxMotionRecord> m_motionDataRecord = null;

    /**
     * The first record goes through addEvent, so a record of an unlisted type leaves the new
     * container empty.
     */
    public PostEventsContainer (BaseEventRecord baseEventRecord)
    {
        addEvent (baseEventRecord);
    }

    /**
     * Dispatches on the runtime type. A null record, or a BaseEventRecord of any other subtype,
     * matches no branch and is silently dropped. Each list is created on its first record.
     */
    public void addEvent (BaseEventRecord baseEventRecord)
    {
        if (baseEventRecord instanceof GlucoseEventRecord)
        {
            if (m_glucoseEventRecords == null)
            {
                m_glucoseEventRecords = new ArrayList<> ();
            }

            m_glucoseEventRecords.add ((GlucoseEventRecord)baseEventRecord);
        }
        else if (baseEventRecord instanceof MeterEventRecord)
        {
            if (m_meterEventRecords == null)
            {
                m_meterEventRecords = new ArrayList<> ();
            }

            m_meterEventRecords.add ((MeterEventRecord)baseEventRecord);
        }
        else if (baseEventRecord instanceof UserEventRecord)
        {
            if (m_userEventRecords == null)
            {
                m_userEventRecords = new ArrayList<> ();
            }

            m_userEventRecords.add ((UserEventRecord)baseEventRecord);
        }
        else if (baseEventRecord instanceof AlertEventRecord)
        {
            if (m_alertEventRecords == null)
            {
                m_alertEventRecords = new ArrayList<> ();
            }

            m_alertEventRecords.add ((AlertEventRecord)baseEventRecord);
        }
        else if (baseEventRecord instanceof TxMotionRecord)
        {
            if (m_motionDataRecord == null)
            {
                m_motionDataRecord = new ArrayList<> ();
            }

            m_motionDataRecord.add ((TxMotionRecord)baseEventRecord);
        }
    }

    /**
     * True only when all five lists are null or empty, for example after trimOldEvents has removed
     * every record.
     */
    public boolean isEmpty ()
    {
        boolean glucoseEmpty = m_glucoseEventRecords == null || m_glucoseEventRecords.isEmpty ();
        boolean meterEmpty = m_meterEventRecords == null || m_meterEventRecords.isEmpty ();
        boolean userEmpty = m_userEventRecords == null || m_userEventRecords.isEmpty ();
        boolean alertEmpty = m_alertEventRecords == null || m_alertEventRecords.isEmpty ();
        boolean motionEmpty = m_motionDataRecord == null || m_motionDataRecord.isEmpty ();

        return glucoseEmpty && meterEmpty && userEmpty && alertEmpty && motionEmpty;
    }

    /**
     * Removes any events which are older than maxEventAgeInMillis.
     * @param maxEventAgeInMillis maximum age of the events to keep, in milliseconds
     */
    public void trimOldEvents (long maxEventAgeInMillis)
    {
        trimOldEvents (m_glucoseEventRecords, maxEventAgeInMillis);
        trimOldEvents (m_meterEventRecords, maxEventAgeInMillis);
        trimOldEvents (m_userEventRecords, maxEventAgeInMillis);
        trimOldEvents (m_alertEventRecords, maxEventAgeInMillis);
        trimOldEvents (m_motionDataRecord, maxEventAgeInMillis);
    }

    /**
     * Takes a wildcard list so one method serves all five lists; removing through the iterator
     * avoids ConcurrentModificationException.
     */
    private void trimOldEvents (List<? extends BaseEventRecord> records, long maxEventAgeInMillis)
    {
        if (records == null || records.isEmpty())
        {
            return;
        }

        Iterator<? extends BaseEventRecord> itr = records.iterator ();
        // The cutoff is computed once per list, before the loop. Example: with maxEventAgeInMillis
        // of 3600000 and a current time of 10000 s, records created before 6400 s are removed.
        SystemTime minEventTime = SystemTime.getCurrentSystemTime ().subtractMilliseconds (maxEventAgeInMillis);

        // Remove any records which are older than maxEventAgeInMillis
        while (itr.hasNext ())
        {
            BaseEventRecord record = itr.next ();
            // Records without a create time are kept, and so is a record created exactly at the
            // cutoff second, because the test is strictly less than.
            if (record.getCreateTime () != null && record.getCreateTime ().getTimeInSeconds () < minEventTime.getTimeInSeconds ())
            {
                itr.remove ();
            }
        }
    }



    @Override
    public String toString ()
    {
        // Returns the JSON text produced by ShareGSON, so logging this object shows its serialized
        // form.
        return ShareGSON.toJSON (this);
    }

    /**
     * Converts a JSON ISO 8601 string to a SystemTime through the Unix time from
     * ISO8601DateConverter.
     */
    private class SystemTimeDeserializer implements JsonDeserializer<SystemTime>
    {
        @Nullable
        @Override
        public SystemTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        {
            String timeInUtcSeconds = json.getAsString();
            if (timeInUtcSeconds != null)
            {
                long unixTime = ISO8601DateConverter.getUnixTimeFromISO8601Date(timeInUtcSeconds);
                return new SystemTime(unixTime);
            }
            else
                return null;
        }
    }
}
