/*
 * Selects recorded time or session time for SensorSessionStore range reads.
 */
package com.fendaria.cgm.storage;

public enum SensorSessionTimeBasis {
  RecordedSystemTime,
  SessionSystemTime,
}
