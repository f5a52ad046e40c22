/*
 * Wraps a sensor code string and provides static checks for typed codes and scanned bar codes.
 * isValidBarCode checks the length and character classes, then passes the last four characters,
 * taken by extractSensorCodeFromBarCode, to isValidSensorCode. The other extractors cut lot and ID
 * substrings at fixed positions for the two accepted lengths. Equality and hashing follow the
 * wrapped string.
 */
package com.fendaria.cgm.model;

/**
 * This class stores the sensor code
 */
public class SensorCode {

    private String m_sensorCode;
    public static final String NO_CODE_ENTERED = "0000";

    public SensorCode(String sensorCode) {
        m_sensorCode = sensorCode;
    }


    public String getSensorCode() {
        return m_sensorCode;
    }

    /**
     * Accepts only the fifteen strings listed, and any other string, including NO_CODE_ENTERED,
     * gives false. A null argument makes the switch throw NullPointerException.
     */
    public static boolean isValidSensorCode(String validationString)
    {

        boolean isValid = false;

        switch (validationString) {
            case "5915":
            case "5917":
            case "5931":
            case "5937":
            case "5951":
            case "5955":
            case "7171":
            case "9117":
            case "9159":
            case "9311":
            case "9371":
            case "9515":
            case "9551":
            case "9577":
            case "9713": {
                isValid = true;
            }
            break;
        }
        return isValid;
    }

    /**
     * The length argument drives every check, and input must hold at least that many characters.
     * For 25, indices 0 to 16 must be digits and index 17 a letter; for 27, indices 0 to 18 must
     * be digits and index 19 a letter. The last four characters of input must then be a listed
     * sensor code.
     */
    public static boolean isValidBarCode(String input, int length)
    {
        //Bar Codes are only 25 or 27 characters long
        if(length != 27 &&
                length != 25)
        {
            return false;
        }

        //Verify that the characters that should be digits are digits
        int maxDigitIndex;
        if(length == 25)
        {
            maxDigitIndex = 17;
        }
        else
        {
            maxDigitIndex = 19;
        }
        //Digits first starting at 0
        for(int i = 0; i < maxDigitIndex; i++)
        {
            if(!Character.isDigit(input.charAt(i)))
            {
                return false;
            }
        }

        //Next character is a letter
        if(!Character.isAlphabetic(input.charAt(maxDigitIndex)))
        {
            return false;
        }

        if(!isValidSensorCode(extractSensorCodeFromBarCode(input)))
        {
            return false;
        }
        return true;
    }

    public static String extractLotNumberFromBarCode(String input, int length)
    {
        // The lot number starts at index 2 and runs 9 characters for length 27 and 7 for length
        // 25.
        return input.substring(2, (length == 27)?11:9);
    }

    public static String extractIDNumberFromBarCode(String input, int length)
    {
        // Both ranges give 7 characters and end just past the letter position checked by
        // isValidBarCode, so the ID includes that letter.
        int startIndex;
        int endIndex;
        if(length == 27)
        {
            startIndex = 13;
            endIndex = 20;
        }
        else
        {
            startIndex = 11;
            endIndex = 18;
        }
        return input.substring(startIndex, endIndex);
    }

    public static String extractSensorCodeFromBarCode(String input)
    {
        // Uses input.length(), not a bar code length, so it returns the last four characters of
        // whatever string it is given.
        return input.substring(input.length()-4, input.length());
    }

    @Override
    public String toString() {
        return m_sensorCode;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SensorCode))
        {
            return false;
        }

        return ((SensorCode)other).m_sensorCode.equals(this.m_sensorCode);
    }

    @Override
    public int hashCode() {
        return m_sensorCode.hashCode();
    }
}
