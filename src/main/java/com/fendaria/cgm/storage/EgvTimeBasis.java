/*
 * Names which of two timestamps a Glucose range read compares against.
 */
package com.fendaria.cgm.storage;

public enum EgvTimeBasis {
  RecordedSystemTime,
  EgvSystemTime,
}
