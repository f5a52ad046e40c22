/*
 * Selects recorded time or EGV time for MotionDataStore range reads.
 */
package com.fendaria.cgm.storage;

public enum MotionTimeBasis {
  RecordedSystemTime,
  EgvSystemTime,
}
