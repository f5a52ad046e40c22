/*
 * An app-compatibility endpoint that wraps another endpoint given by setTarget and is told whether
 * the internet is available.
 */
package com.fendaria.cgm.component_provider;

import com.fendaria.cgm.appcompatability.webservice.AppCompatabilityEndpoint;

public interface AppCompatWSInterceptor extends AppCompatabilityEndpoint
{
    void setTarget(AppCompatabilityEndpoint target);
    void setInternetAvailable(boolean isInternetAvailable);
}
