/*
 * Sends one patient data post to the bulk-data server through a Retrofit 1 adapter and turns
 * transport errors into the webservice exception types. The constructor builds the adapter from
 * the server configuration. postPatientData2 first validates identity through the share service,
 * then runs a signed request inside call(). call() can refuse all traffic when communications are
 * disabled, and it maps Retrofit errors by type. Requests run one at a time per instance because
 * call() is synchronized.
 */
package com.fendaria.cgm.bulkdata.webservice;

import com.fendaria.cgm.bulkdata.data_post_objects.containers.DataPost;
import com.fendaria.cgm.bulkdata.webservice.exceptions.FendariaWebserviceException;
import com.fendaria.cgm.bulkdata.webservice.exceptions.FendariaWebserviceExceptionType;
import com.fendaria.cgm.bulkdata.webservice.exceptions.IntegrityCheckFailedWSException;
import com.fendaria.cgm.bulkdata.webservice.exceptions.UnknownWSException;
import com.fendaria.cgm.bulkdata.webservice.jsonobjects.PostPatientDataBody2;
import com.fendaria.cgm.bulkdata.webservice.jsonobjects.SignedRequestBody;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.ServerConfiguration;
import com.fendaria.cgm.share.ShareService;
import com.fendaria.cgm.share.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServiceUnavailableWSException;

import java.util.UUID;

import lombok.SneakyThrows;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class BulkDataWebserviceComponent implements BulkDataWebservice
{
    private boolean               m_communicationsEnabled = true;

    ShareService                  m_shareService;

    private final String          m_phoneSourceStream;

    BulkDataWebserviceAPI         m_api;

    public BulkDataWebserviceComponent(ServerConfiguration a_configuration, ShareService a_shareService, final String a_phoneSourceStream)
    {
        m_shareService = a_shareService;
        m_phoneSourceStream = a_phoneSourceStream;

        FendariaEndpoint endpoint = new FendariaEndpoint(a_configuration.getUrl());
        UUID applicationId = a_configuration.getApplicationId();
        Log2.info(getClass().getSimpleName(), "Setting Bulk Data endpoint to: " + a_configuration.getUrl() + " and application ID to: " + applicationId);

        // Declare the adapter's builder
        RestAdapter.Builder builder = new RestAdapter.Builder();

        // Set the logger
        builder.setLog(new FendariaRetrofitLogger());
        // BASIC logs each request line and response status through the custom logger, but not
        // headers or bodies.
        builder.setLogLevel(RestAdapter.LogLevel.BASIC);

        // Endpoint
        builder.setEndpoint(endpoint);

        // Request interceptor
        builder.setRequestInterceptor(a_request -> {

            // Accept JSON responses
            a_request.addHeader("Accept", "application/json");
        });

        // Create the rest adapter for making web service calls
        RestAdapter adapter = builder.build();

        // Create an instance of the API
        m_api = adapter.create(BulkDataWebserviceAPI.class);
    }

    @SneakyThrows
    private synchronized <T> T call(CleanCallable<T> a_call) throws FendariaWebserviceException
    {
        if (!m_communicationsEnabled) // This is needed for unit testing to disable communications with this component
        {
            Log2.info(getClass().getSimpleName(), "Not posting to bulk data because test backdoor was called to disable all communications");
            // Thrown before any request is made, so a disabled component never reaches the
            // network.
            throw new ServerUnreachableWSException();
        }

        try
        {
            return a_call.cleanCall();
        }

        catch (RetrofitError e)
        {
            // Integrity, reachability and availability failures become dedicated exceptions; every
            // other type is rethrown as the FendariaWebserviceException itself, for
            // postPatientData2 to handle.
            FendariaWebserviceException exception = FendariaWebserviceException.fromRetrofitError(e);
            switch (exception.getType())
            {
            case IntegrityCheckFailed:
                throw new IntegrityCheckFailedWSException();

            case ServerUnreachable:
                throw new ServerUnreachableWSException();

            case ServiceUnavailable:
                throw new ServiceUnavailableWSException();

            default:
                throw exception;
            }
        }
    }

    @Override
    public void setCommunicationsEnabled(boolean a_communicationsEnabled)
    {
        m_communicationsEnabled = a_communicationsEnabled;
    }

    @Override
    public UUID postPatientData2(final DataPost a_post) throws IntegrityCheckFailedWSException, UnknownWSException, ServerUnreachableWSException, ServiceUnavailableWSException, com.fendaria.cgm.share.webservice_exceptions.UnknownWSException
    {
        // Both checks run outside the try, so whatever they throw reaches the caller unchanged.
        m_shareService.validatePatientId();

        m_shareService.validatePublisherDeviceKey();

        try
        {
            // Signing happens inside the callable, so a failure while signing is wrapped by
            // cleanCall and mapped like a network error.
            UUID recordId = call(new CleanCallable<UUID>(this)
            {
                @Override
                public UUID call()
                {
                    PostPatientDataBody2 body = new PostPatientDataBody2();
                    body.DataPost = a_post;

                    // The share service signs the body, and the resulting string, wrapped in a
                    // SignedRequestBody, is what the server receives.
                    String signed = m_shareService.signRequest(body, false);
                    SignedRequestBody pa = new SignedRequestBody(signed);

                    return m_api.postPatientData2(pa);

                }
            });
            return recordId;

        }
        catch (FendariaWebserviceException e)
        {
            // A duplicate post sequence is not raised to the caller; it gets the all-zero UUID in
            // place of a server-issued one.
            if (e.getType() == FendariaWebserviceExceptionType.DuplicatePostSequence)
            {
                return UUID.fromString("00000000-0000-0000-0000-000000000000");
            }
            else if (e.getType() == FendariaWebserviceExceptionType.IntegrityCheckFailed)
            {
                // The device key is invalidated before the integrity failure is reported.
                m_shareService.invalidateDeviceKey();
                throw new IntegrityCheckFailedWSException();
            }
            else
            {
                // Any other type is reported as this package's UnknownWSException.
                throw new UnknownWSException();
            }
        }
    }
}
