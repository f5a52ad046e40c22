/*
 * Callback for saved user event records, which arrive one per call.
 */
package com.fendaria.cgm.data;

import com.fendaria.cgm.model.UserEvent;

public interface UserEventRecordListener
{
	void onUserEventRecordSaved( UserEvent userEvent );
}
