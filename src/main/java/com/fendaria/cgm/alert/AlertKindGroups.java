/*
 * Defines fixed lists of alert kinds, each in the AlertKind[] form that AlertConfig takes as its
 * inactivators and scans in isInactivatedBy. The lists are package-private static arrays with no
 * methods, and many are built from one recurring core of sensor failure, removal, shutoff and
 * pairing kinds, with a few kinds added or dropped per list. Several pairs are identical or differ
 * by one or two entries, and four lists are empty. Because the arrays are mutable, writing to an
 * element changes it for all code that reads that field.
 */
package com.fendaria.cgm.alert;

import com.fendaria.cgm.model.enums.AlertKind;

/**
 * Has no members besides the static arrays, so it acts only as a namespace for them.
 */
final class AlertKindGroups
{
  /**
   * Lists CalibrationRequired twice; a membership scan stops at the first match, so the repeat
   * does not change any lookup result.
   */
  static final AlertKind[] defaultCgmAlerts =
          { AlertKind.AberrationDetected, AlertKind.BluetoothRadioOff, AlertKind.CalibrationRequired,
            AlertKind.DualBloodDrop, AlertKind.FingerStickRequest, AlertKind.OneOfTwoDrops,
            AlertKind.RateDownAlarm, AlertKind.RateUpAlarm, AlertKind.CalibrationRequired,
            AlertKind.SensorFailed, AlertKind.SensorHighWedgeError, AlertKind.SensorLowWedgeError,
            AlertKind.SensorRemoved, AlertKind.SensorShutoff, AlertKind.UserSelectHighGlucose,
            AlertKind.UserSelectLowGlucose, AlertKind.UrgentLowGlucose, AlertKind.UrgentLowSoonGlucose,
            AlertKind.SensorWarmupComplete
          };

  /**
   * Equals calibrationAlerts with OneOfTwoDrops added.
   */
  static final AlertKind[] transmitterPairingAlerts =
          { AlertKind.SensorFailedDueToRestart, AlertKind.SensorFailed, AlertKind.SensorRemoved,
            AlertKind.SensorShutoff, AlertKind.OneOfTwoDrops,
            AlertKind.CalibrationValueEntered, AlertKind.FingerStickRequest, AlertKind.AberrationDetected,
            AlertKind.NoCalibrationNeeded, AlertKind.NormalWedge, AlertKind.SensorHighWedgeError,
            AlertKind.SensorLowWedgeError, AlertKind.CalibrationRequired, AlertKind.JoinedSessionOnTransmitter,
            AlertKind.TransmitterPaired
          };

  /**
   * The longest list here, spanning glucose, rate, sensor, transmitter, disk-space, SQL, location
   * and consent kinds; a linear membership scan may walk every entry.
   */
  static final AlertKind[] diskAndSqlAlerts =
          { AlertKind.UrgentLowGlucose, AlertKind.UrgentLowSoonGlucose, AlertKind.UserSelectLowGlucose,
            AlertKind.UserSelectHighGlucose, AlertKind.RateUpAlarm, AlertKind.RateDownAlarm, AlertKind.OutOfRange,
            AlertKind.NoReadings, AlertKind.SensorLowWedgeError, AlertKind.SensorHighWedgeError,
            AlertKind.SensorWarmupComplete, AlertKind.DualBloodDrop, AlertKind.OneOfTwoDrops,
            AlertKind.SensorFailedDueToRestart, AlertKind.SensorFailed, AlertKind.TransmitterLowBattery,
            AlertKind.PreSensorExpirationFirst, AlertKind.PreSensorExpirationSecond, AlertKind.PreSensorExpirationFinal,
            AlertKind.SensorShutoff, AlertKind.CalibrationRequired, AlertKind.TransmitterFailed,
            AlertKind.FingerStickRequest, AlertKind.TransmitterEndOfLifeFirst, AlertKind.TransmitterEndOfLifeSecond,
            AlertKind.TransmitterEndOfLifeFinal, AlertKind.BluetoothRadioOff, AlertKind.PairingFailed,
            AlertKind.DiskSpaceBelowFirstLimit, AlertKind.DiskSpaceBelowSecondLimit,
            AlertKind.DiskSpaceBelowSevereLimit, AlertKind.SQLError,
            AlertKind.CoarseLocationPermissionOff, AlertKind.ConsentDeclinedViaWeb
          };

  /**
   * Holds exactly the same two entries as transmitterPairedAlerts, but the arrays are separate
   * objects, so editing one leaves the other unchanged.
   */
  static final AlertKind[] joinSessionAlerts =
          { AlertKind.JoinedSessionOnTransmitter, AlertKind.TransmitterPaired };

  static final AlertKind[] transmitterPairedAlerts =
          { AlertKind.JoinedSessionOnTransmitter, AlertKind.TransmitterPaired };

  /**
   * Equals calibrationAlerts without FingerStickRequest and NormalWedge.
   */
  static final AlertKind[] sensorAndPairingAlerts =
          { AlertKind.SensorFailedDueToRestart, AlertKind.SensorFailed, AlertKind.SensorRemoved,
            AlertKind.SensorShutoff, AlertKind.CalibrationValueEntered,
            AlertKind.AberrationDetected, AlertKind.NoCalibrationNeeded, AlertKind.SensorHighWedgeError,
            AlertKind.SensorLowWedgeError, AlertKind.CalibrationRequired, AlertKind.JoinedSessionOnTransmitter,
            AlertKind.TransmitterPaired
          };

  /**
   * Unlike urgentGlucoseAlerts and glucoseRateAlerts, it omits UrgentLowGlucose but holds both
   * user-select glucose kinds.
   */
  static final AlertKind[] glucoseNoReadingAlerts =
          { AlertKind.UrgentLowSoonGlucose, AlertKind.UserSelectHighGlucose, AlertKind.UserSelectLowGlucose,
            AlertKind.NormalGlucose, AlertKind.CalibrationRequired, AlertKind.SensorFailedDueToRestart,
            AlertKind.SensorFailed, AlertKind.SensorRemoved, AlertKind.SensorShutoff,
            AlertKind.SensorHighWedgeError, AlertKind.SensorLowWedgeError, AlertKind.NoReadings,
            AlertKind.TransmitterPaired
          };

  /**
   * Holds UrgentLowGlucose but not UrgentLowSoonGlucose, and adds OutOfRange and BluetoothRadioOff
   * to the common glucose and sensor entries.
   */
  static final AlertKind[] lowGlucoseAlerts =
          { AlertKind.UrgentLowGlucose, AlertKind.NormalGlucose, AlertKind.UserSelectLowGlucose,
            AlertKind.UserSelectHighGlucose, AlertKind.CalibrationRequired, AlertKind.SensorFailedDueToRestart,
            AlertKind.SensorFailed, AlertKind.SensorRemoved, AlertKind.SensorShutoff,
            AlertKind.SensorHighWedgeError, AlertKind.SensorLowWedgeError, AlertKind.NoReadings,
            AlertKind.OutOfRange, AlertKind.BluetoothRadioOff, AlertKind.TransmitterPaired
          };

  /**
   * Base set for transmitterPairingAlerts, which adds OneOfTwoDrops, and for
   * sensorAndPairingAlerts, which drops FingerStickRequest and NormalWedge.
   */
  static final AlertKind[] calibrationAlerts =
          { AlertKind.SensorFailedDueToRestart, AlertKind.SensorFailed, AlertKind.SensorRemoved,
            AlertKind.SensorShutoff, AlertKind.CalibrationValueEntered,
            AlertKind.FingerStickRequest, AlertKind.AberrationDetected, AlertKind.NoCalibrationNeeded,
            AlertKind.NormalWedge, AlertKind.SensorHighWedgeError, AlertKind.SensorLowWedgeError,
            AlertKind.CalibrationRequired, AlertKind.JoinedSessionOnTransmitter, AlertKind.TransmitterPaired
          };

  /**
   * Differs from glucoseRateAlerts only by holding UserSelectHighGlucose where that list holds
   * UserSelectLowGlucose.
   */
  static final AlertKind[] urgentGlucoseAlerts =
          { AlertKind.UrgentLowGlucose, AlertKind.UrgentLowSoonGlucose, AlertKind.NormalGlucose,
            AlertKind.UserSelectHighGlucose, AlertKind.CalibrationRequired, AlertKind.SensorFailedDueToRestart,
            AlertKind.SensorFailed, AlertKind.SensorRemoved, AlertKind.SensorShutoff,
            AlertKind.SensorHighWedgeError, AlertKind.SensorLowWedgeError, AlertKind.NoReadings,
            AlertKind.TransmitterPaired
          };

  static final AlertKind[] glucoseRateAlerts =
          { AlertKind.UrgentLowGlucose, AlertKind.UrgentLowSoonGlucose, AlertKind.NormalGlucose,
            AlertKind.UserSelectLowGlucose, AlertKind.CalibrationRequired, AlertKind.SensorFailedDueToRestart,
            AlertKind.SensorFailed, AlertKind.SensorRemoved, AlertKind.SensorShutoff,
            AlertKind.SensorHighWedgeError, AlertKind.SensorLowWedgeError, AlertKind.NoReadings,
            AlertKind.TransmitterPaired
          };

  /**
   * The expiration and failure lists nest: this one is finalExpirationAlerts plus
   * PreSensorExpirationSecond, which in turn contains sensorFailureAlerts, which contains
   * restartFailureAlerts.
   */
  static final AlertKind[] sensorExpirationAlerts =
          { AlertKind.PreSensorExpirationSecond, AlertKind.PreSensorExpirationFinal,
            AlertKind.SensorFailedDueToRestart, AlertKind.SensorFailed, AlertKind.SensorRemoved,
            AlertKind.SensorShutoff, AlertKind.JoinedSessionOnTransmitter, AlertKind.TransmitterPaired
          };

  static final AlertKind[] finalExpirationAlerts =
          { AlertKind.PreSensorExpirationFinal, AlertKind.SensorFailedDueToRestart, AlertKind.SensorFailed,
            AlertKind.SensorRemoved, AlertKind.SensorShutoff, AlertKind.JoinedSessionOnTransmitter,
            AlertKind.TransmitterPaired
          };

  /**
   * The six kinds that form the tail of both expiration lists.
   */
  static final AlertKind[] sensorFailureAlerts =
          { AlertKind.SensorFailedDueToRestart, AlertKind.SensorFailed, AlertKind.SensorRemoved,
            AlertKind.SensorShutoff, AlertKind.JoinedSessionOnTransmitter, AlertKind.TransmitterPaired
          };

  /**
   * Equals sensorFailureAlerts without SensorRemoved and SensorShutoff.
   */
  static final AlertKind[] restartFailureAlerts =
          { AlertKind.SensorFailedDueToRestart, AlertKind.SensorFailed, AlertKind.JoinedSessionOnTransmitter,
            AlertKind.TransmitterPaired
          };

  /**
   * Identical to lowPriorityAlerts except that it holds SensorHighWedgeError where that list holds
   * SensorLowWedgeError.
   */
  static final AlertKind[] highPriorityAlerts =
          { AlertKind.SensorFailedDueToRestart, AlertKind.SensorFailed, AlertKind.SensorRemoved,
            AlertKind.SensorShutoff, AlertKind.UrgentLowGlucose,
            AlertKind.UserSelectHighGlucose, AlertKind.UserSelectLowGlucose, AlertKind.NormalGlucose,
            AlertKind.FingerStickRequest, AlertKind.AberrationDetected, AlertKind.NoCalibrationNeeded,
            AlertKind.NormalWedge, AlertKind.SensorHighWedgeError, AlertKind.CalibrationRequired,
            AlertKind.JoinedSessionOnTransmitter, AlertKind.TransmitterPaired
          };

  static final AlertKind[] lowPriorityAlerts =
          { AlertKind.SensorFailedDueToRestart, AlertKind.SensorFailed, AlertKind.SensorRemoved,
            AlertKind.SensorShutoff, AlertKind.UrgentLowGlucose,
            AlertKind.UserSelectHighGlucose, AlertKind.UserSelectLowGlucose, AlertKind.NormalGlucose,
            AlertKind.FingerStickRequest, AlertKind.AberrationDetected, AlertKind.NoCalibrationNeeded,
            AlertKind.NormalWedge, AlertKind.SensorLowWedgeError, AlertKind.CalibrationRequired,
            AlertKind.JoinedSessionOnTransmitter, AlertKind.TransmitterPaired
          };

  /**
   * PacketReceived plus the sensor removal, shutoff and failure kinds, while packetReceivedAlerts
   * holds PacketReceived alone.
   */
  static final AlertKind[] packetAlerts =
          { AlertKind.PacketReceived, AlertKind.SensorRemoved, AlertKind.SensorShutoff,
            AlertKind.SensorFailedDueToRestart, AlertKind.SensorFailed
          };

  /**
   * The only list here that contains TrendSignalLoss.
   */
  static final AlertKind[] trendAlerts =
          { AlertKind.UrgentLowGlucose, AlertKind.UserSelectLowGlucose,
            AlertKind.UserSelectHighGlucose, AlertKind.NormalGlucose, AlertKind.SensorRemoved,
            AlertKind.SensorShutoff, AlertKind.SensorFailedDueToRestart, AlertKind.SensorFailed,
            AlertKind.JoinedSessionOnTransmitter, AlertKind.TransmitterPaired, AlertKind.OutOfRange,
            AlertKind.TrendSignalLoss
          };

  /**
   * Holds both wedge-error kinds and NormalWedge, but, unlike highPriorityAlerts and
   * lowPriorityAlerts, neither CalibrationRequired nor TransmitterPaired.
   */
  static final AlertKind[] wedgeAlerts =
          { AlertKind.SensorFailedDueToRestart, AlertKind.SensorFailed, AlertKind.SensorRemoved,
            AlertKind.SensorShutoff, AlertKind.UrgentLowGlucose,
            AlertKind.UserSelectLowGlucose, AlertKind.NormalGlucose, AlertKind.UserSelectHighGlucose,
            AlertKind.CalibrationValueEntered, AlertKind.FingerStickRequest, AlertKind.AberrationDetected,
            AlertKind.NoCalibrationNeeded, AlertKind.NormalWedge, AlertKind.SensorHighWedgeError,
            AlertKind.SensorLowWedgeError, AlertKind.JoinedSessionOnTransmitter
          };

  /**
   * Mirror of riseRateAlerts: the same sensor kinds, then RateFlat and the downward rate kinds,
   * including the FallRateDisabled variants, where that list has the upward ones.
   */
  static final AlertKind[] fallRateAlerts =
          { AlertKind.CalibrationRequired, AlertKind.SensorFailedDueToRestart, AlertKind.SensorFailed,
            AlertKind.SensorRemoved, AlertKind.SensorShutoff, AlertKind.SensorHighWedgeError,
            AlertKind.SensorLowWedgeError, AlertKind.RateFlat, AlertKind.RateMediumDown,
            AlertKind.RateDownAlarm, AlertKind.FallRateDisabledRateMediumDown,
            AlertKind.FallRateDisabledRateDown, AlertKind.NoReadings, AlertKind.TransmitterPaired
          };

  static final AlertKind[] riseRateAlerts =
          { AlertKind.CalibrationRequired, AlertKind.SensorFailedDueToRestart, AlertKind.SensorFailed,
            AlertKind.SensorRemoved, AlertKind.SensorShutoff, AlertKind.SensorHighWedgeError,
            AlertKind.SensorLowWedgeError, AlertKind.RateFlat, AlertKind.RateMediumUp,
            AlertKind.RateUpAlarm, AlertKind.RiseRateDisabledRateMediumUp,
            AlertKind.RiseRateDisabledRateUp, AlertKind.NoReadings, AlertKind.TransmitterPaired
          };

  /**
   * emptyAlerts, noAlerts, noAlertsSecond and noneAlerts are all empty, so a config holding any of
   * them returns false from isInactivatedBy for every kind.
   */
  static final AlertKind[] emptyAlerts = {};

  /**
   * Holds the second and final transmitter end-of-life kinds, and finalEndOfLifeAlerts keeps only
   * the final one, the same nesting as the expiration lists.
   */
  static final AlertKind[] endOfLifeAlerts =
          { AlertKind.TransmitterEndOfLifeSecond, AlertKind.TransmitterEndOfLifeFinal };

  static final AlertKind[] finalEndOfLifeAlerts =
          { AlertKind.TransmitterEndOfLifeFinal };

  static final AlertKind[] noAlerts = {};

  static final AlertKind[] noAlertsSecond = {};

  static final AlertKind[] packetReceivedAlerts =
          { AlertKind.PacketReceived };

  /**
   * Each disk-space list starts with its own Above kind: this one adds BelowSecondLimit and
   * BelowSevereLimit, the second-limit list adds AboveFirstLimit and BelowSevereLimit, and the
   * severe-limit list adds AboveFirstLimit and AboveSecondLimit.
   */
  static final AlertKind[] diskSpaceAboveFirstAlerts =
          { AlertKind.DiskSpaceAboveFirstLimit, AlertKind.DiskSpaceBelowSecondLimit,
            AlertKind.DiskSpaceBelowSevereLimit
          };

  static final AlertKind[] diskSpaceAboveSecondAlerts =
          { AlertKind.DiskSpaceAboveSecondLimit, AlertKind.DiskSpaceAboveFirstLimit,
            AlertKind.DiskSpaceBelowSevereLimit
          };

  static final AlertKind[] diskSpaceAboveSevereAlerts =
          { AlertKind.DiskSpaceAboveSevereLimit, AlertKind.DiskSpaceAboveFirstLimit,
            AlertKind.DiskSpaceAboveSecondLimit
          };

  /**
   * This list and locationOnAlerts each hold only the On kind whose Off counterpart appears in
   * diskAndSqlAlerts.
   */
  static final AlertKind[] bluetoothOnAlerts =
        { AlertKind.BluetoothRadioOn };

  static final AlertKind[] locationOnAlerts =
        { AlertKind.CoarseLocationPermissionOn };

  static final AlertKind[] noneAlerts = {};
};
