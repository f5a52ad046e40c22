/*
 * Request object for fetching a message: it stores the message ID and culture and, when run, sends
 * them with the service's current application ID and a freshly constructed GetMessageRequestBody
 * through the service's current Retrofit client.
 */
package com.fendaria.cgm.appcompatability.webservice;

import com.fendaria.cgm.appcompatability.webservice.endpoint.GetMessageRequestBody;
import com.fendaria.cgm.model.GetMessageResult;

import java.util.UUID;

final class GetMessageCall extends ApiCall<GetMessageResult> {
    private AppCompatabilityWebserviceImpl service;
    private UUID messageId;
    private String culture;

    GetMessageCall(AppCompatabilityWebserviceImpl service, UUID messageId, String culture) {
        super(service);
        this.service = service;
        this.messageId = messageId;
        this.culture = culture;
    }

    @Override
    public final GetMessageResult call() {
        return service.m_api.getMessage(service.m_applicationID, messageId, culture, new GetMessageRequestBody());
    }
}
