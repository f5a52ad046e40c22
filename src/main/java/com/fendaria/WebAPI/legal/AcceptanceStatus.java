package com.fendaria.WebAPI.legal;

/**
 * This class represents the data returned by the server for GET /Legal/AcceptanceStatus. Field
 * names match the server's JSON keys, which Gson fills by reflection.
 */
public class AcceptanceStatus {
    private boolean AllAccepted;

    /**
     * False when the server sent no value.
     */
    public boolean areAllAccepted() {
        return AllAccepted;
    }
}
