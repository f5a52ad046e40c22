/*
 * Appends TransmitterInfo records and reads back only the latest one.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.TransmitterInfo;

public interface TransmitterInfoStore {

  TransmitterInfo readLatestTransmitterInfoRecord();

  void createTransmitterInfoRecord(TransmitterInfo transmitterInfo);

}
