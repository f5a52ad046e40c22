/*
 * Turns each CGM data notification from the provider into one broadcast intent addressed to a
 * single fixed package. evCgmData reads the provider's current state, the smoothed readings from
 * the last 24 hours and the current session's meter entries, and copies each into named extras.
 * The current state covers the algorithm state, transmitter details, sensor insertion time and
 * code, and the latest display glucose. Times are sent as milliseconds, and list data is sent as
 * parallel arrays that share one index per record. The Context and CgmService given to the
 * constructor are kept and used on every call.
 */
package com.fendaria.cgm;

import android.content.Context;
import android.content.Intent;

import com.fendaria.cgm.model.DisplayGlucose;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.SmoothGlucose;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.provider.CgmDataListener;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

/**
 * A new intent is built on every callback, so each broadcast carries a full snapshot rather than
 * only what changed since the previous one.
 */
public class AndroidAPSEVGCallback implements CgmDataListener {
    private Context context;
    /**
     * Every value in the broadcast is queried from this provider at the moment the callback runs.
     */
    private CgmService cgmProvider;

    public AndroidAPSEVGCallback(Context context, CgmService cgmProvider) {
        this.context = context;
        this.cgmProvider = cgmProvider;
    }

    /**
     * Each object-valued field is null-checked and its extra is left out when absent, so receivers
     * must treat those keys as optional. Once transmitterInfo is non-null, its primitive getters
     * are put unconditionally, even when their values are zero.
     */
    @Override
    public void evCgmData() {
        Intent receiverIntent = new Intent("com.fendaria.cgm.AndroidAPSEVGCallback.BROADCAST");
        // Naming the package makes the broadcast explicit to that one app instead of leaving it
        // implicit.
        receiverIntent.setPackage("info.nightscout.androidaps");
        if (this.cgmProvider.getCurrentAlgorithmState() != null) {
            receiverIntent.putExtra("algorithmState", this.cgmProvider.getCurrentAlgorithmState().toString());
        }
        TransmitterInfo transmitterInfo = this.cgmProvider.getTransmitterInfo();
        if (transmitterInfo != null) {
            if (transmitterInfo.getSystemTime() != null) {
                // Multiplying seconds by 1000L runs in long arithmetic. A value of 1,700,000,000
                // seconds becomes 1,700,000,000,000 ms without int overflow.
                receiverIntent.putExtra("transmitterSystemTime", transmitterInfo.getSystemTime().getTimeInSeconds() * 1000L);
            }
            if (transmitterInfo.getTransmitterId() != null) {
                receiverIntent.putExtra("transmitterId", transmitterInfo.getTransmitterId().toString());
            }
            if (transmitterInfo.getActivatedOn() != null) {
                receiverIntent.putExtra("transmitterActivatedOn", transmitterInfo.getActivatedOn().getTimeInSeconds() * 1000L);
            }
            receiverIntent.putExtra("transmitterVersion", transmitterInfo.getTransmitterVersion());
            receiverIntent.putExtra("transmitterSoftwareNumber", transmitterInfo.getSoftwareNumber());
            receiverIntent.putExtra("transmitterStorageTimeDays", transmitterInfo.getStorageTimeDays());
            receiverIntent.putExtra("transmitterApiVersion", transmitterInfo.getApiVersion());
            receiverIntent.putExtra("transmitterMaxRuntimeDays", transmitterInfo.getMaxRuntimeDays());
            receiverIntent.putExtra("transmitterMaxStorageTimeDays", transmitterInfo.getMaxStorageTimeDays());
            receiverIntent.putExtra("transmitterCGMProcessorFirmwareVersion", transmitterInfo.getCgmProcessorFirmwareVersion());
            receiverIntent.putExtra("transmitterBleRadioFirmwareVersion", transmitterInfo.getBleRadioFirmwareVersion());
            receiverIntent.putExtra("transmitterHardwareVersion", transmitterInfo.getHardwareVersion());
            receiverIntent.putExtra("transmitterBleSoftDeviceVersion", transmitterInfo.getBleSoftDeviceVersion());
            receiverIntent.putExtra("transmitterNordicAsicHwID", transmitterInfo.getNordicAsicHwId());
            receiverIntent.putExtra("transmitterSessionTimeDays", transmitterInfo.getSessionTimeDays());
            receiverIntent.putExtra("transmitterFeatureFlags", transmitterInfo.getFeatureFlags());
        }
        if (this.cgmProvider.getSensorInsertionTime() != null) {
            receiverIntent.putExtra("sensorInsertionTime", this.cgmProvider.getSensorInsertionTime().getTimeInSeconds() * 1000L);
        }
        DisplayGlucose displayGlucose = this.cgmProvider.getCurrentDisplayGlucoseRecord();
        if (displayGlucose != null) {
            receiverIntent.putExtra("displayGlucoseEGV", displayGlucose.getEgv());
            receiverIntent.putExtra("displayGlucosePredictiveEGV", displayGlucose.getPredictiveEgv());
            if (displayGlucose.getTrendArrow() != null) {
                receiverIntent.putExtra("displayGlucoseTrendArrow", displayGlucose.getTrendArrow().toString());
            }
            if (displayGlucose.getSessionStartTime() != null) {
                receiverIntent.putExtra("displayGlucoseSessionStartTime", displayGlucose.getSessionStartTime().getTimeInSeconds() * 1000L);
            }
            if (displayGlucose.getDisplayState() != null) {
                receiverIntent.putExtra("displayGlucoseDisplayState", displayGlucose.getDisplayState().toString());
            }
        }
        if (this.cgmProvider.getSensorCode() != null) {
            receiverIntent.putExtra("sensorCode", this.cgmProvider.getSensorCode().getSensorCode());
        }
        // Get SmoothGlucose values
        SystemTime currentSysTime = SystemTime.getCurrentSystemTime();
        // 86400000 ms is 24 hours, so the window runs from one day before now up to now. The same
        // currentSysTime is used for both ends so the two bounds agree.
        List<SmoothGlucose> smoothGlucoseList = this.cgmProvider.getSmoothedCgmDataInInterval(currentSysTime.subtractMilliseconds(86400000L), currentSysTime, false);
        if (smoothGlucoseList != null) {
            // The five arrays have equal length and are filled at the same index, so element i of
            // each describes the same reading. An empty list still sends zero-length arrays under
            // these keys, while a null list omits them.
            long[] evgTimestamps = new long[smoothGlucoseList.size()];
            int[] evgs = new int[smoothGlucoseList.size()];
            long[] transmitterTimes = new long[smoothGlucoseList.size()];
            int[] predictiveEVGs = new int[smoothGlucoseList.size()];
            String[] trendArrows = new String[smoothGlucoseList.size()];
            for (int i = 0; i < smoothGlucoseList.size(); i++) {
                SmoothGlucose nextSmoothGlucose = smoothGlucoseList.get(i);
                // A reading without a system time keeps 0 here, so the arrays stay aligned and
                // receivers see 0 in that slot.
                long timestamp = 0;
                if (nextSmoothGlucose.getSystemTime() != null) {
                    timestamp = nextSmoothGlucose.getSystemTime().getTimeInSeconds() * 1000L;
                }
                int evg = nextSmoothGlucose.getEgvValue();
                long transmitterTime = nextSmoothGlucose.getTransmitterTime();
                int predictiveEVG = nextSmoothGlucose.getPredictiveEgv();
                // A missing trend arrow leaves a null element in the String array rather than
                // dropping the entry.
                String trendArrow = null;
                if (nextSmoothGlucose.getTrendArrow() != null) {
                    trendArrow = nextSmoothGlucose.getTrendArrow().toString();
                }
                evgTimestamps[i] = timestamp;
                evgs[i] = evg;
                transmitterTimes[i] = transmitterTime;
                predictiveEVGs[i] = predictiveEVG;
                trendArrows[i] = trendArrow;
            }
            receiverIntent.putExtra("evgTimestamps", evgTimestamps);
            receiverIntent.putExtra("evgs", evgs);
            receiverIntent.putExtra("transmitterTimes", transmitterTimes);
            receiverIntent.putExtra("predictiveEVGs", predictiveEVGs);
            receiverIntent.putExtra("trendArrows", trendArrows);
        }
        List<Meter> meters = this.cgmProvider.getMetersFromCurrentSession();
        if (meters != null) {
            // These six arrays follow the same per-index alignment as the glucose arrays. Any
            // timestamp or ID that a meter lacks keeps Java's default, 0 for the long arrays and
            // null for transmitterIDs.
            int[] meterValues = new int[meters.size()];
            long[] meterTimestamps = new long[meters.size()];
            long[] transmitterTimestamps = new long[meters.size()];
            String[] transmitterIDs = new String[meters.size()];
            long[] recordedTimestamps = new long[meters.size()];
            int[] recordIDs = new int[meters.size()];
            for (int i = 0; i < meters.size(); i++) {
                Meter nextMeter = meters.get(i);
                meterValues[i] = nextMeter.getMeterValue();
                if (nextMeter.getMeterTimeStamp() != null) {
                    meterTimestamps[i] = nextMeter.getMeterTimeStamp().getTimeInSeconds() * 1000L;
                }
                if (nextMeter.getTransmitterTimeStamp() != null) {
                    transmitterTimestamps[i] = nextMeter.getTransmitterTimeStamp().getTimeInSeconds() * 1000L;
                }
                if (nextMeter.getTransmitterID() != null) {
                    transmitterIDs[i] = nextMeter.getTransmitterID().toString();
                }
                if (nextMeter.getRecordedTimeStamp() != null) {

                    recordedTimestamps[i] = nextMeter.getRecordedTimeStamp().getTimeInSeconds() * 1000L;
                }
                // Record IDs are copied as-is, so duplicates or gaps from the provider pass
                // straight through to receivers.
                recordIDs[i] = nextMeter.getRecordID();
            }
            receiverIntent.putExtra("meterValues", meterValues);
            receiverIntent.putExtra("meterTimestamps", meterTimestamps);
            receiverIntent.putExtra("meterTransmitterTimestamps", transmitterTimestamps);
            receiverIntent.putExtra("meterTransmitterIDs", transmitterIDs);
            receiverIntent.putExtra("meterRecordedTimestamps", recordedTimestamps);
            receiverIntent.putExtra("meterRecordIDs", recordIDs);
        }
        // The intent is sent once, after every extra is set. If both lists are null, it still goes
        // out carrying only the scalar fields that were present.
        this.context.sendBroadcast(receiverIntent);
    }
}
