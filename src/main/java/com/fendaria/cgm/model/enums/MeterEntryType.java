/*
 * Maps each meter entry outcome to a fixed string, and parses such a string back into its
 * constant. Most strings repeat the constant's name, so the string kept in the constant, not
 * name(), is the form to store and parse.
 */
package com.fendaria.cgm.model.enums;

public enum MeterEntryType
{  
    SentToTransmitterResponseUnknown("SentToTransmitterResponseUnknown"),

	SentToTransmitterCalibrationSuccess("SentToTransmitterCalibrationSuccess"),
    SentToTransmitterCalibrationError0("SentToTransmitterCalibrationError0"),
	SentToTransmitterCalibrationError1("SentToTransmitterCalibrationError1"),
	SentToTransmitterCalibrationLinearityFitFailure("SentToTransmitterCalibrationLinearityFitFailure"),
	SentToTransmitterOutlierCalibrationFailure("SentToTransmitterOutlierCalibrationFailure"),
	
	SentToTransmitterBGOutsideOf40to400Fail("SentToTransmitterBGOutsideOf40to400Fail"),
	SentToTransmitterSecondStartupBGRequired("SentToTransmitterSecondStartupBGRequired"),

	/**
	 * The stored string leaves out the "BG" found in this constant's name. fromString matches only
	 * "SentToTransmitterOutsideOf40to400Pass", and valueOf only the constant name.
	 */
	SentToTransmitterBGOutsideOf40to400Pass("SentToTransmitterOutsideOf40to400Pass"),

	SentToTransmitterOutlierCalibrationRequest("SentToTransmitterOutlierCalibrationRequest"),
	
	SentToTransmitterBGUnmatched("SentToTransmitterBGUnmatched"),

    SentToTransmitterBGOutsideOf20to600("SentToTransmitterBGOutsideOf20to600"),
    SentToTransmitterNotInSession("SentToTransmitterNotInSession"),
    SentToTransmitterBGTimestampInTheFuture("SentToTransmitterBGTimestampInTheFuture"),
    SentToTransmitterBGIsDuplicate("SentToTransmitterBGIsDuplicate"),
    SentToTransmitterBGTimestampTooEarly("SentToTransmitterBGTimestampTooEarly"),
    SentToTransmitterBGTimestampEarlierThanSessionStartCommandReceived("SentToTransmitterBGTimestampEarlierThanSessionStartCommandReceived"),
    SentToTransmitterBGNotInChronologicalOrder("SentToTransmitterBGNotInChronologicalOrder"),
    SentToTransmitterCalibrationAlreadyDoneWithOtherDevice("SentToTransmitterCalibrationAlreadyDoneWithOtherDevice"),

    None("None"),
	UserEntered("UserEntered"),
    CommandCancelled("CommandCancelled");

	/**
	 * The text that getStringifiedMeterEntryType returns and that fromString compares against; it
	 * is set once in the constructor.
	 */
	private final String m_meterEntryType;
	
	private MeterEntryType(String value)
	{
	    m_meterEntryType = value;
	}
	
	public final String getStringifiedMeterEntryType()
	{
	    return m_meterEntryType;
	}
	
	/**
	 * Checks the constants in declaration order and returns the first whose stored string equals
	 * the value exactly, case included. Returns null when nothing matches, and for a null value,
	 * since equals(null) is false.
	 */
	public static MeterEntryType fromString(String value)
	{
		for (MeterEntryType entryType : MeterEntryType.values())
		{
			if (entryType.getStringifiedMeterEntryType().equals(value))
			{
				return entryType;
			}
		}
		return null;
	}
}
