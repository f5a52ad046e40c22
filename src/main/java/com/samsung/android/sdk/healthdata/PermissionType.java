package com.samsung.android.sdk.healthdata;

public enum PermissionType {
    READ(0),
    WRITE(1);

    private final int value;

    private PermissionType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Maps a stored int back to its type. Values other than 0 and 1 throw
     * IllegalArgumentException.
     */
    public static PermissionType getType(int value) {
        if (value == READ.getValue()) {
            return READ;
        }
        if (value == WRITE.getValue()) {
            return WRITE;
        }
        throw new IllegalArgumentException("Unknown input value");
    }
}
