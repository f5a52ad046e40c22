package com.fendaria.cgm.model;

/**
 * What the app knows about the phone it runs on and its own package: app name and version, OS
 * version, the android.os.Build fields and the process id. Only Gson reads it, so the field names
 * are the JSON keys. Instances come from the {@link Builder}.
 */
public class PhoneInformation
{
    private final String m_appPackageName;
    private final String m_appVersion;
    private final String m_osVersionRelease;
    private final String m_osVersionIncremental;
    private final int m_osVersionSdkInt;
    private final String m_buildProduct;
    private final String m_buildDevice;
    private final String m_buildBoard;
    private final String m_buildManufacturer;
    private final String m_buildBrand;
    private final String m_buildModel;
    private final String m_buildBootloader;
    private final String m_buildHardware;
    private final String m_buildRadioVersion;
    private final int m_pid;

    /**
     * Called only by {@link Builder#build}, which has checked that no argument is null.
     */
    private PhoneInformation(
            String appPackageName,
            String appVersion,
            String osVersionRelease,
            String osVersionIncremental,
            Integer osVersionSdkInt,
            String buildProduct,
            String buildDevice,
            String buildBoard,
            String buildManufacturer,
            String buildBrand,
            String buildModel,
            String buildBootloader,
            String buildHardware,
            String buildRadioVersion,
            Integer pid)
    {
        m_appPackageName = appPackageName;
        m_appVersion = appVersion;
        m_osVersionRelease = osVersionRelease;
        m_osVersionIncremental = osVersionIncremental;
        m_osVersionSdkInt = osVersionSdkInt;
        m_buildProduct = buildProduct;
        m_buildDevice = buildDevice;
        m_buildBoard = buildBoard;
        m_buildManufacturer = buildManufacturer;
        m_buildBrand = buildBrand;
        m_buildModel = buildModel;
        m_buildBootloader = buildBootloader;
        m_buildHardware = buildHardware;
        m_buildRadioVersion = buildRadioVersion;
        m_pid = pid;
    }

// The Builder keeps the indentation it had as a top-level file.
/**
 * Builder for the {@link PhoneInformation} class which returns a {@link PhoneInformation}
 * object when {@link #build} is called.
 */
public static class Builder
{
    /**
     * Substituted by the string setters for null. A setter called with null still counts as set
     * when build checks the fields.
     */
    public static final String UNKNOWN = "unknown";

    private String m_appPackageName;
    private String m_appVersion;
    private String m_osVersionRelease;
    private String m_osVersionIncremental;
    /**
     * Boxed so that null can mean "setter never called" for build. The int setters box their
     * argument.
     */
    private Integer m_osVersionSdkInt;
    private String m_buildProduct;
    private String m_buildDevice;
    private String m_buildBoard;
    private String m_buildManufacturer;
    private String m_buildBrand;
    private String m_buildModel;
    private String m_buildBootloader;
    private String m_buildHardware;
    private String m_buildRadioVersion;
    private Integer m_pid;

    /**
     * @param appPackageName Name of the app package
     * @return this
     */
    public Builder setAppPackageName(String appPackageName)
    {
        // Null becomes UNKNOWN here, so build never fails because of a null passed to this setter.
        m_appPackageName = appPackageName != null ? appPackageName : UNKNOWN;
        return this;
    }

    /**
     * @param appVersion Application version
     * @return this
     */
    public Builder setAppVersion(String appVersion)
    {
        m_appVersion = appVersion != null ? appVersion : UNKNOWN;
        return this;
    }

    /**
     * @param osVersionRelease OS release version
     * @return this
     */
    public Builder setOsVersionRelease(String osVersionRelease)
    {
        m_osVersionRelease = osVersionRelease != null ? osVersionRelease : UNKNOWN;
        return this;
    }

    /**
     * @param osVersionIncremental OS incremental version
     * @return this
     */
    public Builder setOsVersionIncremental(String osVersionIncremental)
    {
        m_osVersionIncremental = osVersionIncremental != null ? osVersionIncremental : UNKNOWN;
        return this;
    }

    /**
     * @param osVersionSdkInt The SDK version of the OS
     * @return this
     */
    public Builder setOsVersionSdkInt(int osVersionSdkInt)
    {
        // Any int is accepted, including 0 or negative values. Calling the setter is what counts
        // as set.
        m_osVersionSdkInt = osVersionSdkInt;
        return this;
    }

    /**
     * Sets the Build Product field
     * @param buildProduct Build.PRODUCT
     * @return this
     */
    public Builder setBuildProduct(String buildProduct)
    {
        m_buildProduct = buildProduct != null ? buildProduct : UNKNOWN;
        return this;
    }

    public Builder setBuildDevice(String buildDevice)
    {
        m_buildDevice = buildDevice != null ? buildDevice : UNKNOWN;
        return this;
    }

    public Builder setBuildBoard(String buildBoard)
    {
        m_buildBoard = buildBoard != null ? buildBoard : UNKNOWN;
        return this;
    }

    public Builder setBuildManufacturer(String buildManufacturer)
    {
        m_buildManufacturer = buildManufacturer != null ? buildManufacturer : UNKNOWN;
        return this;
    }

    public Builder setBuildBrand(String buildBrand)
    {
        m_buildBrand = buildBrand != null ? buildBrand : UNKNOWN;
        return this;
    }

    public Builder setBuildModel(String buildModel)
    {
        m_buildModel = buildModel != null ? buildModel : UNKNOWN;
        return this;
    }

    public Builder setBuildBootloader(String buildBootloader)
    {
        m_buildBootloader = buildBootloader != null ? buildBootloader : UNKNOWN;
        return this;
    }

    public Builder setBuildHardware(String buildHardware)
    {
        m_buildHardware = buildHardware != null ? buildHardware : UNKNOWN;
        return this;
    }

    public Builder setBuildRadioVersion(String buildRadioVersion)
    {
        m_buildRadioVersion = buildRadioVersion != null ? buildRadioVersion : UNKNOWN;
        return this;
    }

    /**
     * Same rule as the SDK setter: any int marks the field as set.
     */
    public Builder setPid(int pid)
    {
        m_pid = pid;
        return this;
    }

    /**
     * @return a new {@link PhoneInformation} with the fields provided to the builder
     * @throws IllegalStateException if any field is not set
     */
    public PhoneInformation build()
    {
        // Every setter must have been called at least once. Only an omitted call leaves a field
        // null, because the string setters replace null with UNKNOWN.
        if (   m_appPackageName != null
            && m_appVersion != null
            && m_osVersionRelease != null
            && m_osVersionIncremental != null
            && m_osVersionSdkInt != null
            && m_buildProduct != null
            && m_buildDevice != null
            && m_buildBoard != null
            && m_buildManufacturer != null
            && m_buildBrand != null
            && m_buildModel != null
            && m_buildBootloader != null
            && m_buildHardware != null
            && m_buildRadioVersion != null
            && m_pid != null
        )
        {
            // The argument order must match the PhoneInformation constructor. Most of these are
            // Strings, so swapped arguments would still compile.
            return new PhoneInformation(
                    m_appPackageName,
                    m_appVersion,
                    m_osVersionRelease,
                    m_osVersionIncremental,
                    m_osVersionSdkInt,
                    m_buildProduct,
                    m_buildDevice,
                    m_buildBoard,
                    m_buildManufacturer,
                    m_buildBrand,
                    m_buildModel,
                    m_buildBootloader,
                    m_buildHardware,
                    m_buildRadioVersion,
                    m_pid
            );
        }
        else
        {
            // The message does not name the missing field; check the setter calls against the list
            // above.
            throw new IllegalStateException("PhoneInformation builder did not have all fields set.");
        }
    }
}
} // PhoneInformation
