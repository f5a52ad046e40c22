/*
 * Declares the public contract of the CGM service. It pairs registration and removal for three
 * listener types: CGM data, alert settings and alerts. It also covers service start and teardown,
 * calibration and sensor start/stop, the transmitter id and sensor code, and the hand-off of a
 * finished transmitter connection's results. Alert settings and schedules are read and updated
 * through it, along with glucose, meter, event and transmitter data queried by time interval or as
 * current values.
 */
package com.fendaria.cgm.provider;

import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.CalBounds;
import com.fendaria.cgm.model.CgmData;
import com.fendaria.cgm.model.DexAlertSchedule;
import com.fendaria.cgm.model.DisplayGlucose;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.SensorCode;
import com.fendaria.cgm.model.SmoothGlucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.time.TransmitterTimeMapping;
import com.fendaria.cgm.transmitter.mediator.CommandResponses;

import java.util.List;

public interface CgmService {
	/**
	 * Interface fields are implicitly public static final, so this single TimeSpan instance is
	 * shared by every implementation and caller.
	 */
	public static final TimeSpan TIME_SPAN_FOR_PAIRING_FAILED = new TimeSpan(0, 30, 0);

	//events
	public void registerCgmDataUpdateCallback(CgmDataListener cgmCurrentDataListener);
	/**
	 * Each unregister method takes the same listener object that was passed to its matching
	 * register method.
	 */
	public void unregisterCgmDataUpdateCallback(CgmDataListener cgmCurrentDataListener);

	public void registerAlertSettingsUpdateCallback(AlertSettingsListener alertSettingsListener);
	public void unregisterAlertSettingsUpdateCallback(AlertSettingsListener alertSettingsListener);

	public void registerCgmAlertUpdateCallback(AlertListener alertDataListener);
	public void unregisterCgmAlertUpdateCallback(AlertListener alertDataListener);


	//Service management
	public void startServices();
	public void teardown();

	//Communication with transmitter
	public void setActiveNoReadingsAcknowledged();
	/**
	 * The blood glucose value is a plain int, paired with the time the calibration is meant to
	 * apply to.
	 */
	public void calibrate(int bg, SystemTime time);

	//Transmitter/Sensor/System management
	public void setTransmitterId(TransmitterId transmitterId);

	public void setSensorCode(SensorCode sensorCode);
	public SensorCode getSensorCode();

	public AlgorithmState getCurrentAlgorithmState();

	public void startSensor(SystemTime startTime);
	public void stopSensor(SystemTime stopTime);
	public SystemTime getSensorInsertionTime();

	/**
	 * Receives one connection's results in a single call: the transmitter time and its mapping,
	 * the current reading, calibration bounds, command responses, backfilled glucose records and a
	 * detection flag.
	 */
	public void receiveConnectionCompleteData(TransmitterTime transmitterTime, TransmitterTimeMapping timeMapping, Glucose currentReading,
	                                          CalBounds calBounds, CommandResponses results,
	                                          List<Glucose> backFillRecords, boolean mcafeeDetected);


	//setup data
	public void updateAlertSettings(UserAlertProperties alertSettings);
	public void updateAlertSchedule(DexAlertSchedule schedule);
	/**
	 * Settings and schedules are looked up by an int group id, while the getActive methods below
	 * take no id.
	 */
	public AlertSettings getAlertSettings(int groupId);
	public DexAlertSchedule getAlertSchedule(int groupId);

	//retrieval data
	public List<SmoothGlucose> getSmoothedCgmDataInInterval(SystemTime startTime, SystemTime endTime, boolean averageGap);
	public List<UserEvent> getUserEvents(SystemTime startTime, SystemTime endTime);

	// CGM data between the two times
	public CgmData getCgmDataInInterval(SystemTime startTime, SystemTime endTime);

	// stores a user event
	public void setUserEvent(UserEvent userEvent);

	public TransmitterInfo getTransmitterInfo();

	public Meter getLastCalibration();

	public List<Meter> getMetersFromCurrentSession();

	public DisplayGlucose getCurrentDisplayGlucoseRecord();

	public DexAlertSchedule getActiveAlertSchedule();

	public AlertSettings getActiveAlertSettings();

	public AppSettings getKeyValues();
}
