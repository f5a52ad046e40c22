package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * Body of UpdatePublisherAccountRuntimeInfo2: the runtime info under one key.
 */
@SuppressWarnings ({"unused", "FieldCanBeLocal"})   // fields are assigned for the JSON serialization, so suppress warning
public class RuntimeInfo2Payload
{
    private final RuntimeInfo RuntimeInfo;

    public RuntimeInfo2Payload (RuntimeInfo runtimeInfo)
    {
        RuntimeInfo = runtimeInfo;
    }
}
