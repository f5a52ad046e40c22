/*
 * Callback for saved motion data records, which arrive as a list.
 */
package com.fendaria.cgm.data;

import com.fendaria.cgm.model.MotionDataRecord;

import java.util.List;

public interface MotionRecordListener
{
	void onMotionRecordSaved( List< MotionDataRecord > records );
}
