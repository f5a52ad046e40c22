/*
 * Callback for saved meter records, which arrive one record per call.
 */
package com.fendaria.cgm.data;

import com.fendaria.cgm.model.Meter;

public interface MeterRecordListener
{
	void onMeterRecordSaved( Meter _meterRecord );
}
