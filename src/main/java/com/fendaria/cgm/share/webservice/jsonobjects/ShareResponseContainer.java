package com.fendaria.cgm.share.webservice.jsonobjects;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.share.webservice.utils.ShareUtilities;
import com.fendaria.cgm.share.webservice_exceptions.UnknownWSException;
import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ShareResponseContainer 
{
	//We don't instantiate these objects, they are populated from Json
	private ShareResponseContainer()
	{
	}
	
	public String getContent(UUID sessionId) throws UnknownWSException
	{
		//ensure content was not changed
		final String hmac = ShareUtilities.calculateBase64HMAC(Content,sessionId.toString());
		if(!hmac.equals(Hmac))
		{
			Log2.e(getClass().getSimpleName(), 
					"We got corrupted data from the server?! The content was: " + Content + ", the server's HMAC was: " + Hmac + ", and our HMAC is: " + hmac);
			throw new UnknownWSException();
		}
		
		// Zipped content is base64 of gzip bytes. The unzipped bytes are UTF-8.
		if(IsZip)
		{
			final byte[] unzippedContent = ShareUtilities.unGZIP(BaseEncoding.base64().decode(Content));
			return new String(unzippedContent, StandardCharsets.UTF_8);
		}
		
		return Content;
	}
	
	private String Content;
	private String Hmac;
	private boolean IsZip;
}
