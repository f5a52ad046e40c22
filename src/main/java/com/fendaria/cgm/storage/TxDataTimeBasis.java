/*
 * Selects recorded time or EGV time for TxPrivateDataStore range reads.
 */
package com.fendaria.cgm.storage;

public enum TxDataTimeBasis {
  RecordedSystemTime,
  EgvSystemTime,
}
