/*
 * Saves SensorSession records and reads those in a time range, with SensorSessionTimeBasis
 * choosing recorded time or session time for the comparison.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.SensorSession;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public interface SensorSessionStore {

  List<SensorSession> readSensorSessionRecords(SystemTime minSystemTime, SystemTime maxSystemTime, SensorSessionTimeBasis cgmTimeBasis);

  void createSensorSessionRecord(SensorSession sensorSession);

}
