/*
 * Saves Meter records and reads the latest or a time range, with MeterTimeBasis choosing which
 * timestamp is compared.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public interface MeterStore {

  List<Meter> readMeterRecords(SystemTime minSystemTime, SystemTime maxSystemTime, MeterTimeBasis meterTimeBasis);

  Meter readLatestMeterRecord();

  void createMeterRecord(Meter meter);

}
