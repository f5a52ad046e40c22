/*
 * Selects recorded time or event time for UserEventStore range reads.
 */
package com.fendaria.cgm.storage;

public enum UserEventTimeBasis {
  RecordedSystemTime,
  UserEventSystemTime
}
