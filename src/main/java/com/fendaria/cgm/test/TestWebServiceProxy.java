/*
 * Wraps an app-compatibility endpoint so tests can simulate lost internet. Every call is forwarded
 * to the target set through setTarget, which must be called before any other call. Only getMessage
 * checks the internet flag; checkValidity and the two last-known state queries pass straight
 * through regardless of it.
 */
package com.fendaria.cgm.test;

import com.fendaria.cgm.appcompatability.network.AppCompatabilityFailureException;
import com.fendaria.cgm.appcompatability.network.ServerUnreachableException;
import com.fendaria.cgm.appcompatability.webservice.AppCompatabilityEndpoint;
import com.fendaria.cgm.component_provider.AppCompatWSInterceptor;
import com.fendaria.cgm.model.AppRuntimeInfo;
import com.fendaria.cgm.model.GetMessageResult;
import com.fendaria.cgm.model.ValidityResult;

import java.util.UUID;

public final class TestWebServiceProxy implements AppCompatWSInterceptor
{
	
	private AppCompatabilityEndpoint m_target;
    /**
     * Starts true, so calls are forwarded until a test turns it off.
     */
    private boolean m_internetAvailable = true;

    @Override
    public final void setTarget(AppCompatabilityEndpoint target)
    {
        m_target = target;
    }

    @Override
    public final void setInternetAvailable(boolean available)
    {
        m_internetAvailable = available;
    }

    private void throwTestExceptionIfNeeded() throws ServerUnreachableException
    {
        // With the flag false, getMessage throws ServerUnreachableException with a fixed
        // connection-refused message instead of reaching the target.
        if (!m_internetAvailable)
        {
        	throw new ServerUnreachableException("java.net.ConnectException: failed to connect to server after 5000ms: isConnected failed: ECONNREFUSED (Connection refused)");

        }
    }
    
    @Override
    public final GetMessageResult getMessage(UUID sessionID, String appVersion) throws ServerUnreachableException, AppCompatabilityFailureException 
    {
        throwTestExceptionIfNeeded();
        return m_target.getMessage(sessionID, appVersion);
    }

    @Override
    public final ValidityResult checkValidity(AppRuntimeInfo appRuntimeInfo) throws AppCompatabilityFailureException
    {
        return m_target.checkValidity(appRuntimeInfo);
    }

    @Override
    public final boolean lastKnownInternetState()
    {
	    return m_target.lastKnownInternetState();
    }

    @Override
    public final boolean lastKnownServerState()
    {
	    return m_target.lastKnownServerState();
    }

}
