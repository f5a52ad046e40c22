/*
 * Selects recorded time or meter time for MeterStore range reads.
 */
package com.fendaria.cgm.storage;

public enum MeterTimeBasis {
  RecordedSystemTime,
  MeterSystemTime,
}
