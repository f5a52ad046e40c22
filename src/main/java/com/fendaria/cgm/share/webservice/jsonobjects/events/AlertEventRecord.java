/*
 * Turns an alert state change into an event record whose JSON names are set by @SerializedName.
 * The constructor turns the action time and the current time into local ISO 8601 strings and maps
 * the alert kind and state to server names. As a Parcelable, it writes five strings in a fixed
 * order, and the private Parcel constructor reads them back in that order, setting the version
 * itself. getCreateTime parses the recorded time back into a SystemTime.
 */
package com.fendaria.cgm.share.webservice.jsonobjects.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.fendaria.cgm.alert.AlertStateChange;
import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertState;
import com.fendaria.cgm.time.SystemTime;
import com.google.gson.annotations.SerializedName;

public class AlertEventRecord extends BaseEventRecord {
	
	public AlertEventRecord(AlertStateChange alertStateChange)
	{
		m_recordVersion = "1.0";
		// RecordedTime is when the alert changed state, while Timestamp is when this record was
		// built, so the two differ for records made later.
		m_recordedTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(alertStateChange.getActionTime().getTimeInSeconds());
		m_eventId = alertStateChange.getEventId();
		m_alertName = getAlertName(alertStateChange.getAlertType());		
		m_alertState = getAlertState(alertStateChange.getAlertState());
		m_timeStamp = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(SystemTime.getCurrentSystemTime().getTimeInSeconds());
	}
	
	/**
	 * Each mapped AlertKind returns directly; any other value leaves the switch and hits the
	 * IllegalArgumentException, so a new AlertKind needs a case here. A null type throws
	 * NullPointerException at the switch.
	 */
	@SuppressWarnings("ConstantConditions")
	private static String getAlertName(AlertKind alertType)
	{
		switch (alertType)
		{
			case NoReadings:
				return "NoReadings";
			case UrgentLowGlucose:
				return "FixedLow";
			case UrgentLowSoonGlucose:
				return "UrgentLowSoon";
			case UserSelectLowGlucose:
				return "Low";
			case UserSelectHighGlucose:
				return "High";
			case RateUpAlarm:
				return "Rise";
			case RateDownAlarm:
				return "Fall";
			case OutOfRange:
				return "OutOfRange";
			case SensorHighWedgeError:
				return "HighWedge";
			case SensorLowWedgeError:
				return "LowWedge";
			case DualBloodDrop:
				return "TwoStartupCalibrations";
			case OneOfTwoDrops:
				return "SecondStartupCalibration";
			case SensorWarmupComplete:
				return "SensorWarmupComplete";
			case SensorFailedDueToRestart:
				return "SensorFailedDueToRestart";
			case SensorFailed:
				return "FailedSensor";
			case TransmitterLowBattery:
				return "LowTransmitterBattery";
			case PreSensorExpirationFirst:
				return "SensorExpiration6Hr";
			case PreSensorExpirationSecond:
				return "SensorExpiration2Hr";
			case PreSensorExpirationFinal:
				return "SensorExpiration30Min";
			case SensorShutoff:
				return "SensorExpiration0Min";
			case CalibrationRequired:
				return "CalibrationRequired";
			case TransmitterFailed:
				return "TransmitterError";
			case FingerStickRequest:
				return "CalibrationRequested";
			case TransmitterEndOfLifeFirst:
				return "TransmitterEOL3Weeks";
			case TransmitterEndOfLifeSecond:
				return "TransmitterEOL2Weeks";
			case TransmitterEndOfLifeFinal:
				return "TransmitterEOLLastSession";
			case BluetoothRadioOff:
				return "NoBluetooth";
			case PairingFailed:
				return "TransmitterNotFound";
			case DiskSpaceAboveFirstLimit:
				return "DiskSpaceOk";
			case DiskSpaceBelowFirstLimit:
				return "DiskSpaceLow";
			case DiskSpaceBelowSecondLimit:
				return "DiskSpaceVeryLow";
			case DiskSpaceBelowSevereLimit:
				return "DiskSpaceCritical";
			case TransmitterPaired:
				return "PairingRequest";
			case CGMAlertTypeTerminated:
				return "TerminatedAlert";
			case CGMAlertTypeSQLiteErrorRecoverable:
				return "RecoverableSQLError";
			case SQLError:
				return "UnrecoverableSQLError";
			case CoarseLocationPermissionOff:
				return "CoarseLocationOff";
			case ConsentDeclinedViaWeb:
				return "ConsentDeclinedViaWeb";
		}
		throw new IllegalArgumentException("Alert type "+alertType+" not recognized. This should not have happened normally.");
	}
	
	private String getAlertState(final AlertState state)
	{
		// Unlike getAlertName, an unmapped state does not throw here; it yields "Unknown".
		switch(state)
		{
			case AlertStateInactive:
				return "Inactive";
			case AlertStateActiveAlarming:
				return "ActiveAlarming";
			case AlertStateActiveSnoozed:
				return "ActiveSnoozed";
			default:
				break;
		}
		return "Unknown";
	}
	
    @Override
	public SystemTime getCreateTime() {
		// Gives back the alert's action time, not the record's Timestamp.
		return new SystemTime(ISO8601DateConverter.getUnixTimeFromISO8601Date(m_recordedTime));
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_recordedTime);
		dest.writeString(m_eventId);
		dest.writeString(m_alertName);
		dest.writeString(m_alertState);
		dest.writeString(m_timeStamp);
	}

	private AlertEventRecord(Parcel in)
	{
		m_recordVersion = "1.0";
		m_recordedTime = in.readString();
		m_eventId = in.readString();
		m_alertName = in.readString();
		m_alertState = in.readString();
		m_timeStamp = in.readString();
	}

	/**
	 * Android reads this static CREATOR field to rebuild records from a Parcel; it delegates to
	 * the private constructor.
	 */
	public static final Parcelable.Creator<AlertEventRecord> CREATOR = new Parcelable.Creator<AlertEventRecord>() {
		@Override
		public AlertEventRecord createFromParcel(Parcel in) {
			return new AlertEventRecord(in);
		}

		@Override
		public AlertEventRecord[] newArray(int size) {
			return new AlertEventRecord[size];
		}
	};

	@SerializedName("RecordVersion")
	private final String m_recordVersion;
	
	@SerializedName("RecordedTime")
	private String m_recordedTime;
	
	@SerializedName("AlertId")
	private String m_eventId;
	
	@SerializedName("AlertName")
	private String m_alertName;
	
	@SerializedName("AlertState")
	private String m_alertState;
	
	@SerializedName("Timestamp")
	private String m_timeStamp;
	
	
	
}
