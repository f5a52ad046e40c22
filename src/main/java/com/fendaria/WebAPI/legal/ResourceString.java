package com.fendaria.WebAPI.legal;

/**
 * One entry of the POST /General/Resources reply: a requested key and its text. Field names match
 * the server's JSON keys, which Gson fills by reflection.
 */
public class ResourceString {
    private String Key;
    private String Value;

    public String getKey() {
        return Key;
    }

    public String getValue() {
        return Value;
    }
}
