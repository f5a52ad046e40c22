/*
 * Records a circle that shows text instead of a glucose value: the state comes from the log type,
 * and the text and indicator list are stored as given.
 */
package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.tech_support_logger.TechSupportLogger.CircleStateLogType;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TextualCircleUpdateJSON extends JSONHelperBase
{
    @SerializedName("State")
    private String m_state;

    @SerializedName("Text")
    private String m_text;

    @SerializedName("Indicators")
    private List<String> m_indicators;

    public TextualCircleUpdateJSON(CircleStateLogType circleStateLogType, String circleText, List<String> indicators)
    {
        // name() gives the constant's declared identifier, unaffected by any toString override.
        m_state = circleStateLogType.name();
        m_text = circleText;
        m_indicators = indicators;
    }
}
