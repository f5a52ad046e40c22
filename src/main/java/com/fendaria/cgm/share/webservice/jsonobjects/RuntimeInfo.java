package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * App and device details sent daily by UpdatePublisherAccountRuntimeInfo2, in the order
 * RuntimeInfoUpdater passes them: app name, software number, version name, Build.MANUFACTURER,
 * Build.MODEL, OS name and Build.VERSION.RELEASE.
 */
@SuppressWarnings ({"unused", "FieldCanBeLocal"})   // fields are assigned for the JSON serialization, so suppress warning
public class RuntimeInfo
{
    private final String AppName;
    private final String AppNumber;
    private final String AppVersion;
    private final String DeviceManufacturer;
    private final String DeviceModel;
    private final String DeviceOsName;
    private final String DeviceOsVersion;

    public RuntimeInfo (String appName, String appNumber, String appVersion, String deviceManufacturer, String deviceModel, String deviceOsName, String deviceOsVersion)
    {
        AppName = appName;
        AppNumber = appNumber;
        AppVersion = appVersion;
        DeviceManufacturer = deviceManufacturer;
        DeviceModel = deviceModel;
        DeviceOsName = deviceOsName;
        DeviceOsVersion = deviceOsVersion;
    }
}
