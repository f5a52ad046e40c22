/*
 * Produces a three-part dot-separated request: the URL-safe base64 of the header JSON, the data
 * string as passed, then an HMAC over the first two parts. The HMAC key comes from the header's
 * account ID and the session ID.
 */
package com.fendaria.cgm.share.webservice.jsonobjects;

import com.fendaria.cgm.share.webservice.utils.ShareGSON;
import com.fendaria.cgm.share.webservice.utils.ShareUtilities;

import java.util.UUID;

//Signing algorithms - Use JWT
public final class SignedRequestGenerator
{
	
	private SignedRequestGenerator() {}
	
	public static String generateSignedRequest(SignedRequestHeader jsonHeader, String jsonData, UUID sessionId)
	{
    	final String base64EncodedHeader = ShareUtilities.correctBase64URLEncode(ShareGSON.toJSON(jsonHeader),false);
    	final String header_content = base64EncodedHeader + "." + jsonData;
    	final String secretKey = generateSecret(jsonHeader.getPatientID(), sessionId);
    	final String signature = ShareUtilities.calculateBase64URLHMAC(header_content, secretKey);
    	return header_content + "." + signature;
	}
	
	/**
	 * Chains two HMACs of the session ID, the first keyed by account plus session and the second
	 * by account plus the first result, then prefixes the account ID.
	 */
	private static String generateSecret (UUID accountId, UUID sessionId)
	{
		final String accountIDAsString = accountId.toString();
		final String sessionIDAsString = sessionId.toString();
		final String signature1 = ShareUtilities.calculateBase64URLHMAC(sessionIDAsString, accountIDAsString + sessionIDAsString);
		final String signature2 = ShareUtilities.calculateBase64URLHMAC(sessionIDAsString, accountIDAsString + signature1);
		return accountIDAsString + signature2;
	}
}
