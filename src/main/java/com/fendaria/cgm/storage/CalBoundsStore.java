/*
 * Appends CalBounds records and reads back only the latest one.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.CalBounds;

public interface CalBoundsStore {

  CalBounds readLatestCalBoundsRecord();

  void createCalBoundsRecord(CalBounds calBounds);
}
