/*
 * Abstract base for posted records, requiring each to report its display time.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.records;

import com.fendaria.cgm.bulkdata.data_post_objects.Jsonifiable;

public abstract class DataPostRecord extends Jsonifiable {
    public abstract String getRecordedDisplayTime();
}
