/*
 * Reads user alerts as a list of AlertSettings or as one UserAlertProperties by AlertKind, and
 * saves changes through update.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;

import java.util.List;

public interface UserAlertStore {
  List<AlertSettings> readUserAlertRecords();

  UserAlertProperties readUserAlertRecord(AlertKind alertType);

  void updateUserAlertRecord(UserAlertProperties alert);
}
