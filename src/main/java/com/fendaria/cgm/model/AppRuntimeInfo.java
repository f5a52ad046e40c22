/*
 * Carries app and device details as a row keyed by app name. Builder.build returns an instance
 * with every field null, and callers fill it through the setters. compareValue joins all seven
 * fields into one string so two instances can be compared as a whole.
 */
package com.fendaria.cgm.model;

public class AppRuntimeInfo {
    @DatabaseColumn("app_name")
    @DatabasePrimaryKey
    private String AppName;

    @DatabaseColumn("app_number")
    private String AppNumber;

    @DatabaseColumn("app_version")
    private String AppVersion;

    @DatabaseColumn("device_manufacturer")
    private String DeviceManufacturer;

    @DatabaseColumn("device_model")
    private String DeviceModel;

    @DatabaseColumn("device_os_name")
    private String DeviceOsName;

    @DatabaseColumn("device_os_version")
    private String DeviceOsVersion;

    /**
     * Package-private, so code outside this package gets instances through Builder.
     */
    AppRuntimeInfo() {

    }

    /**
     * Gives an empty instance for the caller's setters to fill.
     */
    public static class Builder {
        public AppRuntimeInfo build() {
            return new AppRuntimeInfo();
        }
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public void setAppNumber(String appNumber) {
        AppNumber = appNumber;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        DeviceManufacturer = deviceManufacturer;
    }

    public String getDeviceModel() {
        return DeviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        DeviceModel = deviceModel;
    }

    public void setDeviceOsName(String deviceOsName) {
        DeviceOsName = deviceOsName;
    }

    public String getDeviceOsVersion() {
        return DeviceOsVersion;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        DeviceOsVersion = deviceOsVersion;
    }

    /**
     * Fields are joined in declaration order with no separator, and an unset field appears as the
     * text "null"; for example, an instance with only AppName "X" set yields "X" followed by six
     * "null"s.
     */
    public String compareValue() {
        return AppName +
                AppNumber +
                AppVersion +
                DeviceManufacturer +
                DeviceModel +
                DeviceOsName +
                DeviceOsVersion;
    }
}
