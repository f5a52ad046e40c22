/*
 * Reads all alert schedules or one by integer id, and saves a schedule by creating or updating it.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.DexAlertSchedule;

import java.util.List;

public interface AlertScheduleStore {
  List<DexAlertSchedule> readAlertSchedules();

  DexAlertSchedule readAlertSchedule(int id);

  void createOrUpdateAlertSchedule(DexAlertSchedule schedule);
}
