package com.fendaria.cgm.model;

/**
 * The app compatibility server's reply to GetMessage: the message to show, how often to show it,
 * and the links offered with it. Field names match the server's JSON keys, which Gson fills by
 * reflection.
 */
public class GetMessageResult
{
    private String Message;
    private String Culture;
    private String MoreInfoURL;
    private String AppUpgradeURL;
    private int MaxMessageDisplays;

    /**
     * In seconds.
     */
    private int MessageDisplayFrequency;

    public String getMessage()
    {
        return Message;
    }

    public void setMessage(String message)
    {
        Message = message;
    }

    public void setCulture(String culture)
    {
        Culture = culture;
    }

    public String getMoreInfoURL()
    {
        return MoreInfoURL;
    }

    public void setMoreInfoURL(String moreInfoURL)
    {
        MoreInfoURL = moreInfoURL;
    }

    public String getAppUpgradeURL()
    {
        return AppUpgradeURL;
    }

    public void setAppUpgradeURL(String appUpgradeURL)
    {
        AppUpgradeURL = appUpgradeURL;
    }

    public int getMaxMessageDisplays()
    {
        return MaxMessageDisplays;
    }

    public void setMaxMessageDisplays(int maxMessageDisplays)
    {
        MaxMessageDisplays = maxMessageDisplays;
    }

    public int getMessageDisplayFrequency()
    {
        return MessageDisplayFrequency;
    }

    public void setMessageDisplayFrequency(int messageDisplayFrequency)
    {
        MessageDisplayFrequency = messageDisplayFrequency;
    }
}
