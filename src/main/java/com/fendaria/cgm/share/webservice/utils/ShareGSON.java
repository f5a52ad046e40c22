package com.fendaria.cgm.share.webservice.utils;

import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.time.SystemTime;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * A singleton utility class for handling GSON, to easily write certain objects as json in the toString() function.
 * GSON is only utilized for the serialization of objects, and as a result, this class will only support serialization
 * and not deserialization.
 */
public final class ShareGSON
{
    // NOTE!!!  DO NOT ADD getters or any other public methods!  The only method should be toJSON.

    private static final Gson gson;

    /**
     * Static initializer for the GSON component.
     */
    static
    {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Replaces Gson's default field-by-field output for SystemTime with the ISO 8601 string
        // produced below.
        gsonBuilder.registerTypeAdapter(SystemTime.class, new SystemTimeSerializer());
        // Pretty printing makes the output span several lines, suited to readable toString() text
        // rather than compact transport.
        gson = gsonBuilder.setPrettyPrinting().create();
    }

    /**
     * Prevents the class from being instantiated.
     */
    private ShareGSON()
    {
        // Don't instantiate me.  I only want to be used statically!
    }

    /**
     * Writes out a JSON string representation of the given object.
     *
     * @param objectToWrite The object to convert to JSON using GSON.
     * @return a JSON representation of the object.
     */
    public static String toJSON(Object objectToWrite)
    {
        return gson.toJson(objectToWrite);
    }

    /**
     * This class writes out a date to JSON using the ISO 8601 format.
     */
    static class SystemTimeSerializer implements JsonSerializer<SystemTime>
    {
        @Override
        public JsonElement serialize(SystemTime systemTime, Type systemTimeType, JsonSerializationContext context)
        {
            String stringFormat;
            // Zero or negative times have no date to show and become JSON null; since
            // serializeNulls is not enabled, such a field is left out of its enclosing object.
            if (systemTime.getTimeInSeconds() > 0)
            {
                // Send everything in the ISO8601 local format.
                stringFormat = ISO8601DateConverter
                        .getLocalISO8601DateFromUnixTime(systemTime.getTimeInSeconds());
            }
            else
            {
                return JsonNull.INSTANCE;
            }

            return new JsonPrimitive(stringFormat);
        }
    }
}
