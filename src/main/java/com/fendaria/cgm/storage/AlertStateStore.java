/*
 * Reads alert state records, either all of them or one looked up by AlertKind, and saves changes
 * through update alone.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.enums.AlertKind;

import java.util.List;

public interface AlertStateStore {

  List<AlertStateRecord> readAlertStateRecords();

  AlertStateRecord readAlertStateRecord(AlertKind kind);

  void updateAlertStateRecord(AlertStateRecord record);
}
