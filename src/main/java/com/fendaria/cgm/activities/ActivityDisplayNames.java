package com.fendaria.cgm.activities;

import android.app.Activity;
import android.util.ArrayMap;

import java.util.Map;

/**
 * ActivityDisplayNames - Maps Activities to their display names.
 */
public final class ActivityDisplayNames
{
  private static Map<Class, String> s_classToDisplayNameMap;

  private ActivityDisplayNames()
  {
    // prevent instantiation of this static class
  }

  private static void initialize()
  {
    s_classToDisplayNameMap = new ArrayMap<>();
    //Initialize displays when they are eventually needed.
    s_classToDisplayNameMap.put(TrendActivity.class, "TrendScreen");
    s_classToDisplayNameMap.put(AccountEditActivity.class, "AccountEdit");
  }

  public static String getDisplayName(final Activity activity)
  {
    // The map is built on first use rather than at class load.
    if (s_classToDisplayNameMap == null)
    {
      initialize();
    }

    String simpleName = activity.getClass().getSimpleName();

    // Lookup uses the exact runtime class, so a subclass of a mapped activity is not matched and
    // reports its own simple name.
    if (s_classToDisplayNameMap.containsKey(activity.getClass()))
    {
      return s_classToDisplayNameMap.get(activity.getClass());
    }
    return simpleName;
  }
}
