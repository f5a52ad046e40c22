/*
 * Joins the per-record store interfaces of this package into one persistence contract and adds
 * database-wide operations: generic reads by record class and id bounds, corruption detection and
 * handling, erasure, and teardown.
 */
package com.fendaria.cgm.storage;

import java.util.List;

/**
 * Main interface we persist and retrieve cgm records from.
 */
public interface RecordStore extends
  AlertScheduleStore, TxHeaderStore, UserAlertStore, UserEventStore, AlertStateStore, AlertStateHistoryStore,
  BluetoothDeviceStore, BluetoothEventStore, CalBoundsStore,
  CommandStore, CrashLogStore, DataPostStore, DebugLogStore, EgvStore, FollowerStore,
  KeyValueStore, MeterStore, MotionDataStore, SensorCodeInfoStore, SensorSessionStore,
  TechSupportLogStore, TransmitterInfoStore, TxPrivateDataStore {

  void setDatabaseCorruptionHandler(Runnable databaseCorruptedHandler);

  void teardown();

  /**
   * Raw Class and List types leave the element type to the caller's cast.
   */
  List readRecordsByID(Class recordClass, int lowerIdbound, int upperIdBound);

  int readHighestRecordID(Class recordClass);

  int readLowestRecordID(Class recordClass);

  void eraseAndResetState();

  boolean databaseIsCorrupted();

  void fakeDatabaseCorruptionError();
}
