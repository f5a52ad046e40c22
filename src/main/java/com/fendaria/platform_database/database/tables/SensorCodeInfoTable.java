/*
 * Writes sensor code info records and reads back the top record by record_id as the latest.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.model.SensorCodeInfo;
import com.fendaria.cgm.storage.SensorCodeInfoStore;

public class SensorCodeInfoTable extends BaseTable implements SensorCodeInfoStore {

    public SensorCodeInfoTable() {
        super(SensorCodeInfo.class, false);
    }

    @Override
    public void createSensorCodeInfoRecord(SensorCodeInfo sensorCodeInfo) {
        createOrUpdateRecord(sensorCodeInfo);
    }

    @Override
    public SensorCodeInfo readLatestSensorCodeInfo() {
        // Which record counts as latest rests on record_id, not on any timestamp column.
        return (SensorCodeInfo) readTopRecord("record_id");
    }
}
