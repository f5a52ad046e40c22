/*
 * Storage contract for the app's records. Readers return glucose, calibration, session,
 * transmitter, alert, motion, log and settings records, mostly either the latest one or those
 * between two SystemTime values. Writers store the same kinds of records. Four register methods
 * attach this package's listener interfaces, which hear about saved glucose, motion, meter and
 * user event records.
 */
package com.fendaria.cgm.data;

import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.model.BluetoothEventRecord;
import com.fendaria.cgm.model.CalBounds;
import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.CgmData;
import com.fendaria.cgm.model.CrashLog;
import com.fendaria.cgm.model.DebugLogRecord;
import com.fendaria.cgm.model.DexAlertSchedule;
import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.MotionDataRecord;
import com.fendaria.cgm.model.SensorCodeInfo;
import com.fendaria.cgm.model.SensorSession;
import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.TxDataHeaderRecord;
import com.fendaria.cgm.model.TxDownloadRecord;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public interface CgmDatabase
{
	/**
	 * Alert state is keyed by AlertKind; updateAlertStateRecord changes a single record and
	 * updateAlertStateRecords an array at once.
	 */
	AlertStateRecord readAlertStateRecord( AlertKind _alertKind );

	boolean databaseIsCorrupted();

	TransmitterInfo getTransmitterInfo();

	CalBounds getLatestCalBoundsRecord();

	/**
	 * Looks up one schedule by integer id, while getAlertSchedules returns the whole list and
	 * writeAlertSchedule stores one.
	 */
	DexAlertSchedule getAlertSchedule( int _scheduleId );

	List< DexAlertSchedule > getAlertSchedules();

	/**
	 * All key-value settings come back together as a single AppSettings object.
	 */
	AppSettings getKeyValues();

	BluetoothDeviceRecord getLatestBluetoothDeviceRecord();

	SensorCodeInfo getSensorCodeInfo();

	TxDownloadRecord getLastTxPrivateDataRecord( TransmitterId _transmitterIdFromManager );

	TxDataHeaderRecord getTxPrivateDataHeaderRecord( TransmitterId _transmitterIdFromManager );

	Glucose getLatestGlucoseRecord();

	CgmData getCgmDataInInterval( SystemTime _startDate, SystemTime _endDate );

	List< Glucose > getGlucoseRecords( SystemTime _startDate, SystemTime _endDate );

	List< Glucose > getGlucoseRecordsBySystemTime( SystemTime _startDate, SystemTime _endDate );

	List< Glucose > getGlucoseRecordsWithSequenceNumber( SystemTime _startDate, SystemTime _endDate, TransmitterId _currentTransmitterId, int _sequenceNumber );

	void updateAlertStateRecord( AlertStateRecord _alertStateRecord );

	Iterable< AlertStateRecord > getAlertStateRecords();

	SensorSession getLatestSessionRecord();

	List< UserEvent > getUserEvents(SystemTime _fromDate, SystemTime _toDate, boolean includeGlobal);

	List<Meter> getCalibrationRecords( SystemTime _startTimeWithPad, SystemTime _cgmStartTime );

	List<Meter> getCalibrationRecordsByRecordedTime( SystemTime _startTimeWithPad, SystemTime _cgmStartTime );

	MotionDataRecord getLatestMotionDataRecord( TransmitterId transmitterId );

	List< CrashLog > readCrashLogRecords( SystemTime _startDate, SystemTime _endDate );

	List< CgmCommand > getLatestCommands( int _numRecords );

	List< AlertSettings > getAlertSettings();

	List< Follower > getFollowers();

	List< TechSupportLogRecord > getTechSupportRecords( SystemTime _startDate, SystemTime _endDate );

	void updateAlertStateRecords( AlertStateRecord[] alertStateRecords );

	List< CgmCommand > getPendingStartStopCommands();

	void saveDebugLog( DebugLogRecord _debugLogRecord );

	void saveCrashLog( CrashLog _crashLogRecord );

	/**
	 * Glucose callbacks receive the saved records as a list through onGlucoseRecordSaved, whereas
	 * meter and user event callbacks receive one record per call.
	 */
	void registerGlucoseRecordCallback( GlucoseRecordListener _glucoseRecordListener );

	void registerMotionRecordCallback( MotionRecordListener _motionRecordListener );

	/**
	 * Transmitter info and its Bluetooth device record are written together in one call;
	 * getTransmitterInfo and getLatestBluetoothDeviceRecord are the matching readers.
	 */
	void writeTransmitter( TransmitterInfo _transmitterInfo, BluetoothDeviceRecord _bdr );
	
	void writeTxDataHeaderRecord( TxDataHeaderRecord _hdr );

	void writeCalBoundsRecord( CalBounds _calBounds );

	void writeBluetoothEventRecord( BluetoothEventRecord _bluetoothEventRecord );

	void writeSessionRecord( SensorSession _newSession );

	void writeAlertSchedule( DexAlertSchedule _dexAlertSchedule );

	void writeOrUpdateAlertSettingsRecord( UserAlertProperties _cgmuAlertSettings );

	void writeCommand( CgmCommand _command );

	void writeTxDataRecord( TxDownloadRecord _txDownloadRecord );

	void registerUserEventRecordCallback( UserEventRecordListener _userEventrecordListener );

	void writeSensorCodeInfo( SensorCodeInfo _sensorInfo );

	void writeTechSupportLog( TechSupportLogRecord _techSupportLogRecord );

	/**
	 * Followers are written as a whole list and read back as a list through getFollowers.
	 */
	void writeFollowers( List< Follower > _userFollowers );

	/**
	 * Calibration Meter records are written one at a time and read as lists over a time window,
	 * through getCalibrationRecords or getCalibrationRecordsByRecordedTime.
	 */
	void writeCalibrationRecord( Meter _meter );

	void writeMotionDataRecords( List< MotionDataRecord > _arrayList );

	/**
	 * Glucose and motion records are written in batches, matching the lists that their
	 * saved-record callbacks receive.
	 */
	void writeGlucoseRecords( List< Glucose > _records );

	void writeUserEventRecord( UserEvent _userEvent );

	List< MotionDataRecord > getMotionDataRecords( SystemTime _fromDate, SystemTime _toDate, TransmitterId _thisTxId );

	void eraseAndReset();

	void registerMeterRecordCallback( MeterRecordListener _meterRecordListener );

}
