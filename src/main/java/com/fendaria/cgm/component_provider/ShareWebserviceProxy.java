/*
 * A ShareWebservice that can be given another ShareWebservice as its target.
 */
package com.fendaria.cgm.component_provider;

import com.fendaria.cgm.share.webservice.ShareWebservice;

public interface ShareWebserviceProxy extends ShareWebservice
{
	void setTarget( ShareWebservice _webservice );
}
