/*
 * Copies smoothed CGM glucose readings into the Samsung Health blood glucose store in day-sized
 * batches on a dedicated handler thread. onEGVEvent starts a run only when S Health is connected,
 * glucose permission is held, no run is active and a resolver can be checked out. The thread then
 * repeats insertNextList, getNextGlucoseList and insertGlucose, and the insert result listener
 * posts each next step back onto the thread. Progress is kept in the subscriber's time fields and
 * in the stored last S Health timestamp, which moves forward after each successful insert.
 * insertionsCompleted ends every run, whether the data runs out or an insert fails, by resetting
 * state and releasing the resolver.
 */
package com.fendaria.cgm.activities.shealth;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.model.SmoothGlucose;
import com.fendaria.cgm.time.SystemTime;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class SHealthEGVEventSubscriber
{

    /**
     * FREE lets onEGVEvent start a new insertion run; BUSY is set while a run's handler thread
     * exists and is cleared only by insertionsCompleted.
     */
    private enum SHealthHandlerThreadStatus { FREE, BUSY }
    HealthDataResolver m_resolver;
    SystemTime m_endTime = null;
    SystemTime m_currentTime = null;
    SystemTime m_beginTime = null;
    /**
     * Time of the last reading added to the current batch; after a successful insert it is saved,
     * plus 10 seconds, as the stored last S Health timestamp.
     */
    SystemTime m_timeStampOfLastGlucoseWrittenToSHealth = null;
    SHealthHandlerThreadStatus m_handlerThreadStatus = SHealthHandlerThreadStatus.FREE;
    CgmService m_cgmProvider;
    InsertHandlerThread m_insertHandlerThread;
    /**
     * Set once the window is clamped to three hours before now, so the next insertNextList ends
     * the run.
     */
    Boolean m_lastListReached = false;
    /**
     * True when no timestamp was stored and the run started 30 days back; it turns off the
     * older-than-stored filter until the first successful insert clears it.
     */
    boolean m_unknownLastShealthEgvTimeStamp;


    public SHealthEGVEventSubscriber(CgmService cgmProvider)
    {
        m_cgmProvider = cgmProvider;
    }

    // When EGV data is received, insert the data to sHealthDataStore
    public final void onEGVEvent()
    {
        // Only write glucose data if a connection has been established and EGV permissions acquired
        if (SHealthHelper.instance().isConnectedToSHealth())
        {
            if(SHealthHelper.instance().arePermissionsAcquired(SHealthConnectionHandler.SHealthPermissionType.GLUCOSE))
            {
                // An event that arrives while a run is active is dropped; the active run reads
                // only up to its own end time, which was fixed when the run started.
                if(m_handlerThreadStatus == SHealthHandlerThreadStatus.FREE)
                {
                    // checkout the resolver
                    m_resolver = SHealthHelper.instance().checkOutDataResolver();
                    // A null resolver leaves the status FREE, so the next event tries again.
                    if (null != m_resolver)
                    {
                        m_handlerThreadStatus = SHealthHandlerThreadStatus.BUSY;
                        m_insertHandlerThread = new InsertHandlerThread(this, "SHealth HandlerThread");
                        // The first step runs on the new thread, not on the caller's thread.
                        m_insertHandlerThread.m_handler.post(() -> m_insertHandlerThread.insertNextList());
                    }
                }
            }
        }
        else
        {
            // Reconnection is posted to the main looper with no callback; nothing is written for
            // this event, but its readings stay after the stored timestamp for a later run.
            new Handler(Looper.getMainLooper()).post(() -> SHealthHelper.instance().connectToSHealth(null));
        }
    }

    class InsertHandlerThread extends HandlerThread
    {
        final SHealthEGVEventSubscriber subscriber;
        // Create a Result Listener for blood glucose result
        private final HealthResultHolder.ResultListener<HealthResultHolder.BaseResult> m_resultListener =
                new HealthResultHolder.ResultListener<HealthResultHolder.BaseResult>()
        {
            @Override
            public void onResult(HealthResultHolder.BaseResult result)
            {
                // Both outcomes are posted to m_handler, so the follow-up work runs on the
                // insertion thread rather than on the thread that delivers the SDK result.
                if (result.getStatus() == HealthResultHolder.BaseResult.STATUS_SUCCESSFUL)
                {
                    m_handler.post(() ->{
                        if( subscriber.m_timeStampOfLastGlucoseWrittenToSHealth != null)
                        {
                            // The timestamp is saved only after a successful insert, so a failed
                            // batch is read again from the same point by the next run.
                            subscriber.m_cgmProvider.getKeyValues()
                                    .setLastSHealthEGVTimeStamp(subscriber.m_timeStampOfLastGlucoseWrittenToSHealth.getTimeInSeconds() + 10);
                            subscriber.m_unknownLastShealthEgvTimeStamp = false;
                        }
                        subscriber.m_insertHandlerThread.insertNextList();
                    });
                }
                else
                {
                    m_handler.post( () -> subscriber.m_insertHandlerThread.insertionsCompleted());
                }
            }
        };

       Handler m_handler;

        /**
         * start() must come before getLooper(), which waits until the thread's looper exists, so
         * m_handler is usable as soon as the constructor returns.
         */
        protected InsertHandlerThread(SHealthEGVEventSubscriber subscriber, String name)
        {
            super(name);
            this.subscriber = subscriber;
            start();
            m_handler = new Handler(getLooper());
        }

        void insertNextList()
        {
            List<SmoothGlucose> listOfGlucosesToWrite;
            if(! subscriber.m_lastListReached)
            {
                listOfGlucosesToWrite = getNextGlucoseList();
                if(!listOfGlucosesToWrite.isEmpty())
                {
                    insertGlucose(listOfGlucosesToWrite);
                }
                else
                {
                    insertionsCompleted();
                }
            }
            else
            {
                insertionsCompleted();
            }
        }


        /**
         * Moves forward one day at a time from the begin time until it finds readings or reaches
         * the last window. Example: with stored timestamp T and now at T+1.5 days, the first
         * window is T to T+86400 and is read as T-100 to T+86800. The next window begins at
         * T+86410 (insertGlucose adds 10 seconds) and would end at T+172810. That is past now
         * minus 3 hours (T+118800), so it is clamped there and m_lastListReached is set.
         */
        private List<SmoothGlucose> getNextGlucoseList()
        {
            List<SmoothGlucose> listOfGlucoses = null;
            // Each pass covers one day; when a window before the last one is empty, the loop moves
            // on to the next day, so gaps in the data do not end the run.
            do {
                // If it is the first time to pull from DAL, initialize the times.
                if (m_currentTime == null)
                {
                    // m_currentTime belongs to the enclosing subscriber and stays fixed for the
                    // whole run, so the three-hour cutoff does not move.
                    m_currentTime = SystemTime.getCurrentSystemTime();
                }
                if (subscriber.m_beginTime == null)
                {
                    subscriber.m_beginTime = new SystemTime(subscriber.m_cgmProvider.getKeyValues().getLastSHealthEGVTimeStamp());
                    if (subscriber.m_beginTime.getTimeInSeconds() == 0)
                    {
                        // No timestamp stored yet. Use the last 30 days of data
                        subscriber.m_beginTime = subscriber.m_currentTime.subtractSeconds(TimeUnit.DAYS.toSeconds(30));
                        //Flag is set which is used to process the egvs with no check for duplicates
                        subscriber.m_unknownLastShealthEgvTimeStamp = true;
                    }
                    // Setting end equal to begin lets the shift below produce a first window that
                    // starts at the stored time or 30 days back.
                    subscriber.m_endTime = new SystemTime(subscriber.m_beginTime.getTimeInSeconds());
                }
                // Updates the endTime and beginTime
                subscriber.m_beginTime = subscriber.m_endTime;
                subscriber.m_endTime = new SystemTime(subscriber.m_beginTime.getTimeInSeconds() + TimeUnit.DAYS.toSeconds(1)); // 1 day per call
                if (subscriber.m_endTime.getTimeInSeconds()
                        > m_currentTime.getTimeInSeconds() - TimeUnit.HOURS.toSeconds(3))
                {
                    // We reached the last call to getSmoothedCgmDataInInterval; it ends 3 hours before the current time
                    subscriber.m_endTime = m_currentTime.subtractSeconds(TimeUnit.HOURS.toSeconds(3));
                    subscriber.m_lastListReached = true;
                }
                // this is where it will start to read the data
                if (subscriber.m_beginTime.getTimeInSeconds() <= subscriber.m_endTime.getTimeInSeconds() - 400)
                {
                    listOfGlucoses = subscriber.m_cgmProvider.getSmoothedCgmDataInInterval(
                            new SystemTime(subscriber.m_beginTime.getTimeInSeconds() - 100),
                            new SystemTime(subscriber.m_endTime.getTimeInSeconds() + 400),
                            false);
                }
                else
                {
                    listOfGlucoses = subscriber.m_cgmProvider.getSmoothedCgmDataInInterval(
                            new SystemTime(subscriber.m_endTime.getTimeInSeconds() - 400),
                            new SystemTime(subscriber.m_endTime.getTimeInSeconds() + 400),
                            false);
                }
                // Read exactly the interval if too few values were found.
                if(listOfGlucoses.size() <= 2)
                {
                    listOfGlucoses = subscriber.m_cgmProvider.getSmoothedCgmDataInInterval(subscriber.m_beginTime,
                            subscriber.m_endTime, false);
                }
            } while (listOfGlucoses.isEmpty() && !subscriber.m_lastListReached);

            return listOfGlucoses;
        }

        /**
         * Ends a run on every path: it drops pending posts, quits the looper, clears the window
         * state and resolver, and sets the status FREE last, after the reset, since onEGVEvent
         * checks it.
         */
        final void insertionsCompleted()
        {
            m_handler.removeCallbacksAndMessages(null);
            subscriber.m_insertHandlerThread.quit();
            subscriber.m_insertHandlerThread = null;
            subscriber.m_lastListReached = false;
            subscriber.m_beginTime = null;
            subscriber.m_endTime = null;
            m_currentTime = null;
            subscriber.m_resolver = null;
            SHealthHelper.instance().releaseResolver();
            subscriber.m_handlerThreadStatus = SHealthHandlerThreadStatus.FREE;
        }

        private void insertGlucose(List<SmoothGlucose> egvsDataList)
        {
            try
            {
                List<HealthData> healthDataArrayList = new ArrayList<>();
                // Readings older than the stored timestamp are removed first. The LinkedHashSet
                // then drops entries that SmoothGlucose treats as equal and keeps the original
                // order.
                List<SmoothGlucose> listToUploadWithoutDuplicates =
                        new ArrayList<>(new LinkedHashSet<>(getSmoothedListToUpload(egvsDataList)));
                for (int index = 0; index < listToUploadWithoutDuplicates.size(); index++)
                {
                    // Overwritten on each pass, so it ends holding the last reading's time.
                    subscriber.m_timeStampOfLastGlucoseWrittenToSHealth = listToUploadWithoutDuplicates.get(index).getSystemTime();
                    // Create a HealthData for glucose
                    // Make start time to millisecond (SystemTime is second-wised)
                    long currentLocalMillis = listToUploadWithoutDuplicates.get(index).getSystemTime().getTimeInSeconds() * 1000L;
                    // get the right time offset
                    long timeOffset = TimeZone.getDefault().getOffset(currentLocalMillis);
                    // Converts mg/dL to mmol/L; for example, 180 / 18.02 gives about 9.99.
                    Float glucoseValue = convertGlucose(listToUploadWithoutDuplicates.get(index).getEgvValue());

                    HealthData  healthData = new HealthData();
                    healthData.putLong("start_time", currentLocalMillis);
                    // in millisecond time offset (for raw data)
                    healthData.putLong("time_offset", timeOffset);
                    // Glucose level in mmol/L.
                    healthData.putFloat("glucose", glucoseValue);
                    healthData.putInt("measurement_type", 90001);
                    // The source device is the local device, not the Fendaria device
                    healthData.setSourceDevice(SHealthHelper.instance().getUuid());

                    healthDataArrayList.add(healthData);
                    logEgvsSentToShealth(listToUploadWithoutDuplicates.get(index));
                }
                // Move the end of the interval a little past the last one read
                subscriber.m_endTime = new SystemTime(subscriber.m_endTime.getTimeInSeconds() + 10);
                // make a request
                HealthDataResolver.InsertRequest request = new HealthDataResolver.InsertRequest.Builder()
                        .setDataType("com.samsung.health.blood_glucose").build();
                request.addHealthData(healthDataArrayList);
                // Call the insert API
                subscriber.m_resolver.insert(request).setResultListener(m_resultListener);
            }
            catch (Exception e)
            {
                // Any exception ends the run and leaves the stored timestamp unchanged, so the
                // same readings are tried again on the next event.
                Log2.error("S-Health", "Failed to insert glucose values to S Health DataStore " + e.getMessage());
                insertionsCompleted();
            }
        }

        private void logEgvsSentToShealth(SmoothGlucose smoothGlucose)
        {
        }

        private Float convertGlucose(int glucose)
        {
            // MG/DL_SCALING_FACTOR
            return glucose / 18.02f;
        }

        // Removes the values older than the last one written to S Health.
        private List<SmoothGlucose> getSmoothedListToUpload(List<SmoothGlucose> egvsList)
        {
            // Removes items from the passed list itself, so the caller's list changes too; a
            // reading at exactly the stored time is kept. The index-- stops the shifted element
            // from being skipped: times 100, 200, 300 with a stored time of 250 leave only 300.
            if (! subscriber.m_unknownLastShealthEgvTimeStamp)
            {
                long lastShealthEgvTimeStamp = new SystemTime(subscriber.m_cgmProvider.getKeyValues().getLastSHealthEGVTimeStamp())
                        .getTimeInSeconds();
                for (int index = 0; index <  egvsList.size(); index++)
                {
                    if (lastShealthEgvTimeStamp >  egvsList.get(index).getSystemTime().getTimeInSeconds())
                    {
                        egvsList.remove(index);
                        index--;
                    }
                }
            }
            return egvsList;
        }
    }
}
