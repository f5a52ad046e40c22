/*
 * Immutable pairing of a data type name with a read or write permission, with equality and hashing
 * built on both so it can serve as a set or map key.
 */
package com.samsung.android.sdk.healthdata;

public final class DataPermission {
    private final String dataType;
    private final PermissionType permissionType;

    public DataPermission(String dataType, PermissionType permissionType) {
        this.dataType = dataType;
        this.permissionType = permissionType;
    }

    public final String getDataType() {
        return this.dataType;
    }

    public final PermissionType getPermissionType() {
        return this.permissionType;
    }

    @Override
    public final boolean equals(Object object) {
        if ((object != null) && ((object instanceof DataPermission))) {
            DataPermission other = (DataPermission) object;
            // A null data type makes this object unequal to everything, itself included, matching
            // hashCode returning 0 for it.
            if ((this.dataType == null) || (other.dataType == null)) {
                return false;
            }
            return (this.dataType.equals(other.dataType)) && (this.permissionType.getValue() == other.permissionType.getValue());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (this.dataType == null) {
            return 0;
        }
        // Example: a data type whose hash is 62, paired with WRITE, gives 62 / 31 + 1 = 3; integer
        // division lets distinct strings share a hash, which equals still tells apart.
        return this.dataType.hashCode() / 31 + this.permissionType.getValue();
    }
}
