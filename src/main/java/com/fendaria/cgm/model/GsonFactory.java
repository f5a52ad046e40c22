package com.fendaria.cgm.model;

import com.google.gson.Gson;

/**
 * The one Gson instance the app shares for its JSON.
 */
public final class GsonFactory
{
    private static final Gson s_gson = new Gson();

    private GsonFactory()
    {
    }

    public static Gson get()
    {
        return s_gson;
    }
}
