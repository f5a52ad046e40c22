/*
 * Callback for saved glucose records, which arrive as one list per call.
 */
package com.fendaria.cgm.data;

import com.fendaria.cgm.model.Glucose;

import java.util.List;

public interface GlucoseRecordListener
{
	void onGlucoseRecordSaved( List<Glucose> _glucoseRecords );
}
