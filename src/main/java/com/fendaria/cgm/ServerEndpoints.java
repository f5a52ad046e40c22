/*
 * Builds the base URLs for the app's web services from fixed build flags. Region (OUS or US) picks
 * the host family, and snapshot picks debug hosts over release hosts. A static block first swaps
 * the debug hosts for partner or clinical-trial ones, then fixes the token URL in OUTH_SERVER_URL.
 * The getters join a host with a service path on each call. With the flags as written, every URL
 * uses the OUS release hosts.
 */
package com.fendaria.cgm;

import com.fendaria.cgm.activities.ActivitiesConfig;

public final class ServerEndpoints
{
    /**
     * Service paths end in a slash and every host ends in one, so joining them gives a single
     * separator; UAM_URL has none and ends the token URL.
     */
    private static final String APP_COMPAT_URL = "AppCompatibilityWebServices/Services/";

    private static final String SHARE_URL = "ShareWebServices/Services/";

    private static final String BULK_DATA_URL = "ShareDataPostWebServices/Services/";

    private static final String LEGAL_SERVICES_URL = "legalwebservices/Services/";

    private static final String LEGAL_AGREEMENTS_URL = "LegalWeb/Agreements/";

    private static final String UAM_URL = "identity/connect/token";

    private static final String US_REL_DATA_HOST = "https://share2.vendor.example/";

    private static final String US_REL_UAM_HOST = "https://uam1.vendor.example/";

    private static final String OUS_REL_DATA_HOST = "https://shareous1.vendor.example/";

    private static final String OUS_REL_UAM_HOST = "https://uam2.vendor.example/";

    /**
     * Debug hosts are not final because the static block below may replace them. Their
     * initializers run first because they come earlier in the source, so moving them below the
     * block would undo its choices.
     */
    private static String OUS_DBG_DATA_HOST =  "https://devservicesous01.vendor.example/";

    private static String OUS_DBG_UAM_HOST =  "https://devuamous01.vendor.example/";

    private static String US_DBG_DATA_HOST =  "https://devservicesus01.vendor.example/";

    private static String US_DBG_UAM_HOST =  "https://devuamus01.vendor.example/";

    /**
     * Set once by the static block; being public and non-final, it can still be reassigned from
     * anywhere after that.
     */
    public static String OUTH_SERVER_URL;

    private ServerEndpoints()
    {
    }

    static
    {
        // Partner mode takes precedence over clinical-trial mode, and only the debug hosts of the
        // current region change; release hosts never do.
        if(isPartnerMode())
        {
            if(isG6Ous())
            {
                OUS_DBG_UAM_HOST = "https://partnerous01.vendor.example/";
                OUS_DBG_DATA_HOST = "https://partnerous01.vendor.example/";
            }
            else
            {
                US_DBG_UAM_HOST = "https://partnerus01.vendor.example/";
                US_DBG_DATA_HOST = "https://partnerus01.vendor.example/";
            }
        }
        else if(isClinicalTrialMode())
        {
            if(isG6Ous())
            {
                OUS_DBG_UAM_HOST = "https://study01.vendor.example/";
                OUS_DBG_DATA_HOST = "https://study01.vendor.example/";
            }
            else
            {
                US_DBG_UAM_HOST = "https://study01.vendor.example/";
                US_DBG_DATA_HOST = "https://study01.vendor.example/";
            }
        }

        // For example, isG6Ous true and isSnapshot false give OUS_REL_UAM_HOST + UAM_URL.
        if(isG6Ous())
        {
            if(isSnapshot())
            {
                OUTH_SERVER_URL = OUS_DBG_UAM_HOST + UAM_URL;
            }
            else
            {
                OUTH_SERVER_URL = OUS_REL_UAM_HOST + UAM_URL;
            }
        }
        else
        {
            if(isSnapshot())
            {
                OUTH_SERVER_URL = US_DBG_UAM_HOST + UAM_URL;
            }
            else
            {
                OUTH_SERVER_URL = US_REL_UAM_HOST + UAM_URL;
            }
        }
    }

    public static boolean isSnapshot()
    {
        // Parses a fixed literal, so this is always false; the same holds for isPartnerMode and
        // isClinicalTrialMode.
        return Boolean.valueOf("false");
    }

    public static boolean isDebug()
    {
        return false;
    }

    public static boolean isG6Ous()
    {
        return true;
    }

    public static boolean isG6()
    {
        // Compares two unequal literals, so this is always false; the next method does the same,
        // so motion data support is off as well.
        return "g6".equals("g6ous");
    }

    public static boolean isFendariaPro()
    {
        return "dexcompro".equals("g6ous");
    }

    public static boolean isMotionDataSupported()
    {
        //Enable motion data for FendariaPro app only
        return isFendariaPro();
    }

    public static boolean isPartnerMode()
    {
        return Boolean.valueOf("false");
    }

    public static boolean isClinicalTrialMode()
    {
        return Boolean.valueOf("false");
    }

    public static String getAppCompatUrl()
    {
        // Data host plus service path; with the flags as they stand this returns OUS_REL_DATA_HOST
        // + APP_COMPAT_URL.
        if (isG6Ous())
        {
            if(isSnapshot())
            {
                return OUS_DBG_DATA_HOST  + APP_COMPAT_URL;
            }
            else
            {
                return OUS_REL_DATA_HOST + APP_COMPAT_URL;
            }
        }
        else
        {
            if(isSnapshot())
            {
                return US_DBG_DATA_HOST + APP_COMPAT_URL;
            }
            else
            {
                return US_REL_DATA_HOST + APP_COMPAT_URL;
            }
        }
    }

    public static String getShareUrl()
    {
        if (isG6Ous())
        {
            if(isSnapshot())
            {
                return OUS_DBG_DATA_HOST + SHARE_URL;
            }
            else
            {
                return OUS_REL_DATA_HOST + SHARE_URL;
            }
        }
        else
        {
            if(isSnapshot())
            {
                return US_DBG_DATA_HOST + SHARE_URL;
            }
            else
            {
                return US_REL_DATA_HOST + SHARE_URL;
            }
        }
    }

    public static String getBulkDataUrl()
    {
        if (isG6Ous())
        {
            if(isSnapshot())
            {
                return OUS_DBG_DATA_HOST + BULK_DATA_URL;
            }
            else
            {
                return OUS_REL_DATA_HOST + BULK_DATA_URL;
            }
        }
        else
        {
            if(isSnapshot())
            {
                return US_DBG_DATA_HOST + BULK_DATA_URL;
            }
            else
            {
                return US_REL_DATA_HOST + BULK_DATA_URL;
            }
        }
    }

    public static String getLegalServicesUrl()
    {
        if (isG6Ous())
        {
            if(isSnapshot())
            {
                return OUS_DBG_DATA_HOST + LEGAL_SERVICES_URL;
            }
            else
            {
                return OUS_REL_DATA_HOST + LEGAL_SERVICES_URL;
            }
        }
        else
        {
            if(isSnapshot())
            {
                return US_DBG_DATA_HOST + LEGAL_SERVICES_URL;
            }
            else
            {
                return US_REL_DATA_HOST + LEGAL_SERVICES_URL;
            }
        }
    }

    public static String getLegalAgreementsUrl()
    {
        // Unlike the other service getters, agreements come from the UAM host family rather than
        // the data hosts.
        if (isG6Ous())
        {
            if(isSnapshot())
            {
                return OUS_DBG_UAM_HOST + LEGAL_AGREEMENTS_URL;
            }
            else
            {
                return OUS_REL_UAM_HOST + LEGAL_AGREEMENTS_URL;
            }
        }
        else
        {
            if(isSnapshot())
            {
                return US_DBG_UAM_HOST + LEGAL_AGREEMENTS_URL;
            }
            else
            {
                return US_REL_UAM_HOST + LEGAL_AGREEMENTS_URL;
            }
        }
    }

    public static String getOuthServerUrl()
    {
        // Returns the value fixed at class load; it is not recomputed from the flags.
        return OUTH_SERVER_URL;
    }

    /**
     * Forwards to ActivitiesConfig unchanged.
     */
    public static char getValidFirstTxIdChar(){return ActivitiesConfig.getValidFirstTxIdChar();}    }
