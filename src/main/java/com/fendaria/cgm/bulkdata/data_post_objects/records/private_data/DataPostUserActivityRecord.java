/*
 * Normalizes two kinds of source events, tech-support log entries and Bluetooth events, into one
 * user-activity shape: local and UTC times, a type, a subtype and a data string. The tech-support
 * constructor takes the type and subtype straight from the log. The Bluetooth constructor works
 * out the type through getActivityType and uses the event's enum name as the subtype.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.records.private_data;

import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostRecord;
import com.fendaria.cgm.model.BluetoothEventRecord;
import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.model.enums.BluetoothEventType;
import com.fendaria.cgm.model.enums.TechSupportActivityType;

public class DataPostUserActivityRecord extends DataPostRecord {

    private String RecordedDisplayTime;
    private String RecordedSystemTime;
    private String UserActivityType;
    private String UserActivitySubType;
    private String Data;

    public DataPostUserActivityRecord(TechSupportLogRecord log) {
        RecordedDisplayTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(log.getRecordedTimeStamp().getTimeInSeconds());
        RecordedSystemTime = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(log.getRecordedTimeStamp().getTimeInSeconds());
        UserActivityType = log.getActivityType().getActivityType();
        Data = log.getData();
        UserActivitySubType = log.getActivitySubType();
    }

    /**
     * Uses the event's system time rather than a recorded timestamp. For a ScanError event, the
     * type is the Transmitter activity type and the subtype is "ScanError".
     */
    public DataPostUserActivityRecord(BluetoothEventRecord record) {
        RecordedDisplayTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(record.getRecordSystemTime().getTimeInSeconds());
        RecordedSystemTime = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(record.getRecordSystemTime().getTimeInSeconds());
        UserActivityType = getActivityType(record.getBluetoothEventType());
        UserActivitySubType = record.getBluetoothEventType().name();
        Data = record.getPayloadString();
    }

    /**
     * Groups Bluetooth event types into four tech-support categories: Application, Transmitter,
     * BluetoothEvent and Test.
     */
    private String getActivityType(BluetoothEventType eventType) {
        switch (eventType) {
            case TransmitterComponentCreate:
            case ServiceCreate:
            case ServiceDestroy:
            case ServiceError:
                return TechSupportActivityType.Application.getActivityType();

            case CommunicationStart:
            case CommunicationStop:
            case ScanStart:
            case ScanError:
            case ConnectionSuccess:
            case ConnectionError:
            case Battery:
            case IncorrectEGVTimeStamp:
                return TechSupportActivityType.Transmitter.getActivityType();

            case BondChange:
            case BluetoothTurningOff:
            case BluetoothTurningOn:
            case BluetoothOff:
            case BluetoothOn:
            case BluetoothLocationPermissionNeeded:
            case BluetoothLocationPermissionGranted:
                return TechSupportActivityType.BluetoothEvent.getActivityType();

            case TestCaptureStart:
            case TestCaptureEnd:
                return TechSupportActivityType.Test.getActivityType();

            // Any event type without a case here, including one newly added to the enum, makes the
            // Bluetooth constructor throw IllegalArgumentException. A new constant therefore needs
            // a case before such events can be posted.
            default:
                throw new IllegalArgumentException("Unmapped activity type: " + eventType.name());
        }
    }

    @Override
    public String getRecordedDisplayTime() {
        return RecordedDisplayTime;
    }
}
