package com.fendaria.cgm.activities;

import android.os.Build;

import java.util.concurrent.TimeUnit;

/**
 * ActivitiesConfig - a collection of flags for specifying alternate activities behavior via compute-time application variants.
 */
public final class ActivitiesConfig
{
  private static final String MFG_SAMSUNG = "samsung";
  private static final String FENDARIA_PHONE_NUMBER = "1-555-010-0100";

  private static final String FENDARIA_FAX_NUMBER = "1-555-010-0199";

  //Client used to ask "Sales & Support" questions
  private static final String SALES_SUPPORT_EMAIL_ADDRESS = "customerservice@vendor.example";

  //Client tech support question
  private static final String TECH_SUPPORT_EMAIL_ADDRESS = "techsupport@vendor.example";

  //Client used to ask "Billing & Reimbursement" questions
  private static final String BILLING_REIMBURSMENT_EMAIL_ADDRESS = "reimbursement@vendor.example";

  //Global G6 OUS switch
  public static final Boolean IS_G6_OUS_ENABLED = isG6OUS();

  //Global US variable switch
  public static final Boolean IS_G6_US_ENABLED = isG6();

  //Global Pro switch
  public static final Boolean IS_FENDARIA_PRO_ENABLED = isFendariaPro();

  //Global Actionable Notifications switch
  public static final Boolean ACTIONABLE_NOTIFICATIONS_ENABLED = isG6OUS();

  //Product name used in the link URLs
  private static String PRODUCT;
  //URL that takes client to the webpage for the Samsung SHealth Android application
  private static final String SHEALTH_URL = "https://www.vendor.example/enable-android-s-health";
  //URL that takes client to a video that walks through how to attach the transmitter to the sensor
  private static String TRANSMITTER_ATTACHMENT_VIDEO_URL;
  //URL that takes client to a webpage describing phone compatibility with the Android app
  private static String ANDROID_COMPATIBILITY_URL;
  //URL that takes client to the Overview video for the Android app
  private static String OVERVVIEW_VIDEO_URL;
  //URL that takes client to the Terms of Use webpage
  private static String TERMS_OF_USE_URL;
  //URL that takes client to the Privacy Policy webpage
  private static String PRIVACY_POLICY_URL;
  //URL that takes client to the Safety Statement webpage
  private static String SAFETY_STATEMENT_URL;
  //URL that takes client to a video that walks through how to insert a new sensor
  private static String SENSOR_INSERTION_VIDEO_URL;
  //URL that takes client to a webpage describing Share safety information
  private static String SHARE_SAFETY_STATEMENT_URL;
  //URL that takes client to a webpage with the user manual
  private static String USER_MANUAL_URL;
  //URL that takes client to a video explaining when it is appropriate to make treatment decisions based on the G6 data
  private static String NONADJUNCTIVE_VIDEO_URL;

  /**
   * Runs once at class load, so the flags and the mmol setting read here are fixed for the
   * process; a later unit change does not alter these URLs.
   */
  static
  {
    if (isG6OUS())
    {
      PRODUCT = "g6";
      String host;
      // isSnapshot returns false, so the QA host is never chosen in this build.
      if (isSnapshot())
      {
        host = "qa1.vendor.example";
      }
      else
      {
        host = "www.vendor.example";
      }
      String units;
      // Only the overview and treatment-decision paths carry the unit segment ("mmol" or "mgdl").
      if (MmolUtil.usesMmol())
      {
        units = "mmol";
      }
      else
      {
        units = "mgdl";
      }
      TRANSMITTER_ATTACHMENT_VIDEO_URL = "https://" + host + "/links/g6/transmitter-attachment";
      ANDROID_COMPATIBILITY_URL = "https://" + host + "/links/g6/compatibility";
      OVERVVIEW_VIDEO_URL = "https://" + host + "/links/g6/android/" + units + "/overview";
      TERMS_OF_USE_URL = "https://" + host + "/links/g6/terms-of-use";
      PRIVACY_POLICY_URL = "https://" + host + "/links/g6/privacy-policy";
      SAFETY_STATEMENT_URL = "https://" + host + "/links/g6/safety-information";
      SENSOR_INSERTION_VIDEO_URL = "https://" + host + "/links/g6/sensor-insertion";
      SHARE_SAFETY_STATEMENT_URL = "https://" + host + "/links/g6/share-safety-information";
      USER_MANUAL_URL = "https://" + host + "/links/g6/int-ifu";
      NONADJUNCTIVE_VIDEO_URL = "https://" + host + "/links/g6/" + units + "/treatment-decisions";
    }
    else
    {
      // Pro has no separate insertion, attachment or treatment videos; all four video getters
      // return the same overview link.
      if (isFendariaPro())
      {
        PRODUCT = "pro";
        SENSOR_INSERTION_VIDEO_URL = "https://www.vendor.example/links/" + PRODUCT + "/overview-video";
        TRANSMITTER_ATTACHMENT_VIDEO_URL = "https://www.vendor.example/links/" + PRODUCT + "/overview-video";
        NONADJUNCTIVE_VIDEO_URL = "https://www.vendor.example/links/" + PRODUCT + "/overview-video";
        OVERVVIEW_VIDEO_URL = "https://www.vendor.example/links/" + PRODUCT + "/overview-video";
        USER_MANUAL_URL = "https://www.vendor.example/guides";
      }
      else
      {
        PRODUCT = "g6";
        SENSOR_INSERTION_VIDEO_URL = "https://www.vendor.example/links/" + PRODUCT + "/sensor-insertion";
        TRANSMITTER_ATTACHMENT_VIDEO_URL = "https://www.vendor.example/links/" + PRODUCT + "/transmitter";
        NONADJUNCTIVE_VIDEO_URL = "https://www.vendor.example/links/" + PRODUCT + "/treatment-decisions";
        OVERVVIEW_VIDEO_URL = "https://www.vendor.example/links/" + PRODUCT + "/android/overview";
        USER_MANUAL_URL = "https://www.vendor.example/links/" + PRODUCT + "/ifu";
      }
      // Only the safety statement uses PRODUCT; the other four links in this branch stay on g6
      // even for Pro.
      SAFETY_STATEMENT_URL = "https://www.vendor.example/links/" + PRODUCT + "/safety-information";
      SHARE_SAFETY_STATEMENT_URL = "https://www.vendor.example/links/g6/share-safety-information";
      TERMS_OF_USE_URL = "https://www.vendor.example/links/g6/terms-of-use";
      PRIVACY_POLICY_URL = "https://www.vendor.example/links/g6/privacy-policy";
      ANDROID_COMPATIBILITY_URL = "https://www.vendor.example/links/g6/android/compatibility";
    }
  }

  private ActivitiesConfig()
  {
    //prevent instantiation
  }

  // Compares the product name against the build flavor
  public static boolean isG6()
  {
    // Both operands are literals, so this always returns false in this build.
    return "g6".equals("g6ous");
  }

  // Compares the product name against the build flavor
  public static boolean isFendariaPro()
  {
    // Both operands are literals, so this always returns false in this build.
    return "pro".equals("g6ous");
  }

  /**
   * Returns the char that is valid as the first character of a transmitter Id for this product.
   */
  public static char getValidFirstTxIdChar()
  {
    // Checks run in order and the first true flag wins; with the flags as set, '8' is returned.
    // '\0' means no product matched.
    if (isG6())
    {
      return '8';
    }
    else if (isG6OUS())
    {
      return '8';
    }
    else if (isFendariaPro())
    {
      return 'F';
    }
    else
    {
      return '\0';
    }
  }

  /**
   * Returns the different distance needed based on product.
   */
  public static int getDistanceFromTransmitter()
  {
    // Returns a string resource id, not a distance; callers resolve it to text. With isG6OUS true,
    // this is always six_meters.
    if (isG6OUS())
    {
      return R.string.six_meters;
    }
    else if (isFendariaPro())
    {
      return R.string.ten_feet;
    }
    else
    {
      return R.string.twenty_feet;
    }
  }

  /**
   * Returns the user manual URL.
   */
  public static String getUserManualUrl()
  {
    return USER_MANUAL_URL;
  }

  public static String getSafetyStatementUrl()
  {
    return SAFETY_STATEMENT_URL;
  }

  public static String getShareSafetyStatementUrl()
  {
    return SHARE_SAFETY_STATEMENT_URL;
  }

  public static String getTermsOfUseUrl()
  {
    return TERMS_OF_USE_URL;
  }

  public static String getPrivacyPolicyUrl()
  {
    return PRIVACY_POLICY_URL;
  }

  public static String getAndroidCompatibilityUrl()
  {
    return ANDROID_COMPATIBILITY_URL;
  }

  public static String getSensorInsertionVideoUrl()
  {
    return SENSOR_INSERTION_VIDEO_URL;
  }

  public static String getTransmitterAttachmentVideoUrl()
  {
    return TRANSMITTER_ATTACHMENT_VIDEO_URL;
  }

  public static String getNonadjunctiveVideoUrl()
  {
    return NONADJUNCTIVE_VIDEO_URL;
  }

  public static String getOverviewVideoUrl()
  {
    return OVERVVIEW_VIDEO_URL;
  }

  public static String getShealthUrl()
  {
    return SHEALTH_URL;
  }

  public static String getFendariaPhoneNumber()
  {
    return FENDARIA_PHONE_NUMBER;
  }

  public static String getFendariaFaxNumber()
  {
    return FENDARIA_FAX_NUMBER;
  }

  public static String getSalesSupportEmailAddress()
  {
    return SALES_SUPPORT_EMAIL_ADDRESS;
  }

  public static String getTechSupportEmailAddress()
  {
    return TECH_SUPPORT_EMAIL_ADDRESS;
  }

  public static String getBillingReimbursmentEmailAddress()
  {
    return BILLING_REIMBURSMENT_EMAIL_ADDRESS;
  }

  public static long getSensorWarmupDurationInSeconds()
  {
    if (isFendariaPro())
    {
      // Pro warm-up is one hour (3600 s); every other product uses two hours (7200 s).
      return TimeUnit.HOURS.toSeconds(1);
    }
    else
    {
      return TimeUnit.HOURS.toSeconds(2);
    }
  }

  public static boolean isNougatOrAbove()
  {
    // VERSION_CODES.N is API level 24.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
  }

  public static boolean isDebug()
  {
    return false;
  }

  /**
   * Hard-coded true, which selects the first branch of the static block and turns on actionable
   * notifications.
   */
  public static boolean isG6OUS()
  {
    return true;
  }

  public static boolean isSnapshot()
  {
    return false;
  }
}
