package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.model.GsonFactory;

/**
 * Base of the tech support log payloads. toJSON serializes the subclass's fields with the shared
 * Gson, so the keys come from each field's SerializedName and null fields are left out.
 */
public abstract class JSONHelperBase
{
    public String toJSON()
    {
        return GsonFactory.get().toJson(this);
    }
}
