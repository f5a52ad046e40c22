package com.fendaria.cgm.activities;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import com.fendaria.cgm.log.Log2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Util class to do the conversions between the display-facing units to/from the units used throughout the code base. Any display pieces where EGVs
 * need to be displayed SHOULD reference this class, otherwise the display intended to show mmol/L units may incorrectly be showing mg/dL
 * units instead!
 */
public final class MmolUtil {
  /**
   * This is one setting for the whole process. It stays false, meaning mg/dL, until setUsesMmol is
   * called.
   */
  private static boolean s_usesMmol;
  private static final double CONVERSION_VALUE = 18.02;

  public static final int EGV_UPPER_LIMIT_MGDL = 600;
  public static final int EGV_LOWER_LIMIT_MGDL = 20;

  private MmolUtil() {  }

  public static boolean usesMmol() {
    return s_usesMmol;
  }

  public static void setUsesMmol(boolean usesMmol) {
    MmolUtil.s_usesMmol = usesMmol;
    if(usesMmol) Log2.i(MmolUtil.class.getSimpleName(), "Changing to mmol/L units.");
    else Log2.i(MmolUtil.class.getSimpleName(), "Changing to mg/dL units.");
  }

  /**
   * Formats an EGV in the units currently in use, mmol or mgdl.
   * @param egvInMgDl an egv value that is passed into this method
   * @return if using mmol, a properly formatted string for a mmol number based on the locale of the phone; otherwise return the integer
   */
  public static String getLocalizedEgv(int egvInMgDl) {
    if(usesMmol()) return getEgvInMmol(egvInMgDl);
    else return Integer.toString(egvInMgDl);
  }

  public static String getEgvInMmol(int inputEgv) {
    DecimalFormat mgToMmolFormatter = getLocalDecimalFormat();
    return mgToMmolFormatter.format(convertMgdlToMmol(inputEgv));
  }

  private static DecimalFormat getLocalDecimalFormat() {
    return new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.getDefault()));
  }

  /**
   * Converts an mg/dL value to mmol/L, rounded half up to one decimal place.
   */
  public static double convertMgdlToMmol(int mgdl) {
    // Example: 100 / 18.02 = 5.549… gives 5.5, and 180 / 18.02 = 9.988… gives 10.0.
    BigDecimal mgdlWithBigDecPrecision = new BigDecimal(mgdl / CONVERSION_VALUE);
    return mgdlWithBigDecPrecision.setScale(1, RoundingMode.HALF_UP).doubleValue();
  }

  public static String getLocalizedEgvUnits() {
    Context context = TheApplicationContext.getApplicationContext();
    return context.getString(usesMmol() ? R.string.mmol_unit_of_measurement : R.string.mgdl_unit_of_measurement);
  }

  public static int getTalkBackUnits() {
    if(s_usesMmol) {
      return R.string.magglass_talkback_mmol;
    }
    return R.string.magglass_talkback_mgdl;
  }

  /**
   * Gets the EGV text to display on patient UI screens. When using mmol, the digits after the decimal separator
   * are shown at 60% of the given size.
   */
  public static SpannableString getDisplayGlucoseEgv(int egvInMgDl, int absoluteSize) {
    String unformattedEgv = getLocalizedEgv(egvInMgDl);

    // A period is searched for first, then a comma, to cover either locale separator.
    int symbolPlace = unformattedEgv.indexOf('.');
    if (symbolPlace == -1) {
      symbolPlace = unformattedEgv.indexOf(',');
    }

    // mg/dL values contain no separator and are returned unstyled.
    if (!s_usesMmol || (symbolPlace == -1)) {
      return new SpannableString(unformattedEgv);
    }

    SpannableString wholeDigits = new SpannableString(unformattedEgv);
    // Only the digits after the separator are shrunk, with the size truncated to int. For example,
    // "5,5" at size 35 gets its last "5" at 21.
    wholeDigits.setSpan(new AbsoluteSizeSpan((int)(0.6 * absoluteSize), true), symbolPlace + 1, unformattedEgv.length(), 0);

    return wholeDigits;
  }

  public static double[] convertMgdlArrayToMmolArray(int[] arrayToConvert) {
    double[] convertedArray = new double[arrayToConvert.length];
    for (int x = 0; x < arrayToConvert.length; x++) {
      convertedArray[x] = convertMgdlToMmol(arrayToConvert[x]);
    }
    return convertedArray;
  }

  /**
   * Converts an mmol/L value to an integer mg/dL value, rounded half up.
   */
  public static int convertMmolToMgdl(double mmolEgv) {
    // Example: 5.5 × 18.02 = 99.11 gives 99. A round trip need not return the input, since 100
    // gives 5.5 and 5.5 gives 99.
    BigDecimal mmolWithBigDecPrecision = new BigDecimal(mmolEgv * CONVERSION_VALUE);
    return mmolWithBigDecPrecision.setScale(0, RoundingMode.HALF_UP).intValue();
  }
}
