/*
 * Saves UserEvent records and reads those in a time range; UserEventTimeBasis picks the timestamp,
 * and includeDeleted controls whether deleted events are returned.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public interface UserEventStore {
  void createUserEventRecord(UserEvent event);
  List<UserEvent> readUserEventRecords(SystemTime minSystemTime, SystemTime maxSystemTime,
                                       UserEventTimeBasis timeBasis, boolean includeDeleted);
}
