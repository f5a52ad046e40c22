/*
 * Renders bytes as uppercase hexadecimal, two digits per byte with the high nibble first, read
 * from one shared sixteen-character table.
 */
package com.fendaria.cgm.log;

public final class HexUtils {
        private static final char[] HexDigits = "0123456789ABCDEF".toCharArray();
    private HexUtils() {
    }

    public static String toHexWithLength(byte[] value) {

        if (value == null) {
            return "null";
        }

        final char[] hexChars = new char[value.length * 2];
        for ( int j = 0; j < value.length; j++ ) {
            // Masking to 0..255 keeps a negative byte from producing an out-of-range table index.
            int vj = value[j] & 0xFF;
            hexChars[j * 2] = HexDigits[vj >>> 4];
            hexChars[j * 2 + 1] = HexDigits[vj & 0x0F];
        }

        // Example: {0x0A, 0xFF} gives "[2]0AFF", and an empty array gives "[0]".
        return "[" + value.length +  "]" + new String(hexChars);
    }

    public static String toHex(byte b) {

        int aByte = b & 0xFF;

        char hexChars[] = new char[2];
        hexChars[0] = HexDigits[aByte >>> 4];
        hexChars[1] = HexDigits[aByte & 0x0F];

        return new String(hexChars);
    }
}
