/*
 * Holds the header fields that SignedRequestGenerator encodes and signs. Timestamp is fixed when
 * the object is created, so a reused header keeps its first time.
 */
package com.fendaria.cgm.share.webservice.jsonobjects;

import com.fendaria.cgm.model.ISO8601DateConverter;

import java.util.UUID;

public class SignedRequestHeader 
{
	
	public SignedRequestHeader(UUID accountId, UUID applicationId, boolean isZip, int encKeyVersion, String encKey, String encKeyIV)
	{
		AccId = accountId;
		AppId = applicationId;
		IsZip = isZip;
		EncKey = new EncryptionKey(encKeyVersion, encKey, encKeyIV);
	}
	
	public UUID getPatientID()
	{
		return AccId;
	}
	
	private final String Timestamp = ISO8601DateConverter.getCurrentLocalISO8601Date();
	private final UUID AccId;
	private final UUID AppId;
	private final boolean IsZip;
	private final EncryptionKey EncKey;
}
