package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.google.gson.annotations.SerializedName;

/**
 * The video that was played or failed to play. Both values are stored as the caller passed them.
 */
public class VideoPlayerJson extends JSONHelperBase
{
    @SerializedName("VideoId")
    private String m_videoId;

    @SerializedName("Title")
    private String m_title;

    public VideoPlayerJson(String videoId, String title)
    {
        m_videoId = videoId;
        m_title = title;
    }
}
