/*
 * Holds the string for each kind of transmitter data, returned by getStringifiedDataType.
 */
package com.fendaria.cgm.model.enums;

/**
 * Stringified tx data types.
 */
public enum TransmitterDataType {
    DiagnosticData("DiagnosticData");

    private final String m_txDataType;

    TransmitterDataType(String dataType) {
        this.m_txDataType = dataType;
    }

    public final String getStringifiedDataType() {
        return m_txDataType;
    }


}
