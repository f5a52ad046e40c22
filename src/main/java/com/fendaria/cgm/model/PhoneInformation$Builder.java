package com.fendaria.cgm.model;

/**
 * Builder for the {@link PhoneInformation} class which returns a {@link PhoneInformation}
 * object when {@link #build} is called.
 */
public class PhoneInformation$Builder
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
    public PhoneInformation$Builder setAppPackageName(String appPackageName)
    {
        // Null becomes UNKNOWN here, so build never fails because of a null passed to this setter.
        m_appPackageName = appPackageName != null ? appPackageName : UNKNOWN;
        return this;
    }

    /**
     * @param appVersion Application version
     * @return this
     */
    public PhoneInformation$Builder setAppVersion(String appVersion)
    {
        m_appVersion = appVersion != null ? appVersion : UNKNOWN;
        return this;
    }

    /**
     * @param osVersionRelease OS release version
     * @return this
     */
    public PhoneInformation$Builder setOsVersionRelease(String osVersionRelease)
    {
        m_osVersionRelease = osVersionRelease != null ? osVersionRelease : UNKNOWN;
        return this;
    }

    /**
     * @param osVersionIncremental OS incremental version
     * @return this
     */
    public PhoneInformation$Builder setOsVersionIncremental(String osVersionIncremental)
    {
        m_osVersionIncremental = osVersionIncremental != null ? osVersionIncremental : UNKNOWN;
        return this;
    }

    /**
     * @param osVersionSdkInt The SDK version of the OS
     * @return this
     */
    public PhoneInformation$Builder setOsVersionSdkInt(int osVersionSdkInt)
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
    public PhoneInformation$Builder setBuildProduct(String buildProduct)
    {
        m_buildProduct = buildProduct != null ? buildProduct : UNKNOWN;
        return this;
    }

    public PhoneInformation$Builder setBuildDevice(String buildDevice)
    {
        m_buildDevice = buildDevice != null ? buildDevice : UNKNOWN;
        return this;
    }

    public PhoneInformation$Builder setBuildBoard(String buildBoard)
    {
        m_buildBoard = buildBoard != null ? buildBoard : UNKNOWN;
        return this;
    }

    public PhoneInformation$Builder setBuildManufacturer(String buildManufacturer)
    {
        m_buildManufacturer = buildManufacturer != null ? buildManufacturer : UNKNOWN;
        return this;
    }

    public PhoneInformation$Builder setBuildBrand(String buildBrand)
    {
        m_buildBrand = buildBrand != null ? buildBrand : UNKNOWN;
        return this;
    }

    public PhoneInformation$Builder setBuildModel(String buildModel)
    {
        m_buildModel = buildModel != null ? buildModel : UNKNOWN;
        return this;
    }

    public PhoneInformation$Builder setBuildBootloader(String buildBootloader)
    {
        m_buildBootloader = buildBootloader != null ? buildBootloader : UNKNOWN;
        return this;
    }

    public PhoneInformation$Builder setBuildHardware(String buildHardware)
    {
        m_buildHardware = buildHardware != null ? buildHardware : UNKNOWN;
        return this;
    }

    public PhoneInformation$Builder setBuildRadioVersion(String buildRadioVersion)
    {
        m_buildRadioVersion = buildRadioVersion != null ? buildRadioVersion : UNKNOWN;
        return this;
    }

    /**
     * Same rule as the SDK setter: any int marks the field as set.
     */
    public PhoneInformation$Builder setPid(int pid)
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
