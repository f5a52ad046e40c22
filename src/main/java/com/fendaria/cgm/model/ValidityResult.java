/*
 * Holds a message ID and its validity, both as strings, mapped to the message_id and validity
 * columns; the setters store values unchanged, with no checks.
 */
package com.fendaria.cgm.model;

public class ValidityResult
{
    @DatabaseColumn("message_id")
    private String MessageId;

    @DatabaseColumn("validity")
    private String Validity;

    public String getMessageId()
    {
        return MessageId;
    }

    public void setMessageId(String messageId)
    {
        MessageId = messageId;
    }

    public String getValidity()
    {
        return Validity;
    }

    public void setValidity(String validity)
    {
        Validity = validity;
    }
}
