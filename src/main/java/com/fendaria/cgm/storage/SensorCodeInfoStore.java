/*
 * Appends SensorCodeInfo records and reads back only the latest one.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.SensorCodeInfo;

public interface SensorCodeInfoStore {
  SensorCodeInfo readLatestSensorCodeInfo();

  void createSensorCodeInfoRecord(SensorCodeInfo sensorCodeInfoRecord);
}
