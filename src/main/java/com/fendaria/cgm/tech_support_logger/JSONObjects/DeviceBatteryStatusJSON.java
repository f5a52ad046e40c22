/*
 * Records the phone battery state and level, accepting only the four battery states of the shared
 * subtype enum.
 */
package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.tech_support_logger.TechSupportLogSubtype;
import com.google.gson.annotations.SerializedName;

public class DeviceBatteryStatusJSON extends JSONHelperBase
{
    @SerializedName("State")
    private String m_state;

    @SerializedName("Level")
    private int m_level;

    public DeviceBatteryStatusJSON(TechSupportLogSubtype stateType, int level)
    {
        // Unknown, Charging, Discharging and FullyCharged are stored by toString together with the
        // level. Any other subtype throws IllegalArgumentException, and a null subtype fails in
        // the switch itself with a NullPointerException.
        switch(stateType)
        {
            case Unknown:
            case Charging:
            case Discharging:
            case FullyCharged:
                m_state = stateType.toString();
                m_level = level;
                break;
            default:
                throw new IllegalArgumentException(
                        "Invalid TechSupportLogSubtype passed into DeviceBatteryStatusJSON: " + stateType.name());
        }
    }
}
