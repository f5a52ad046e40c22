/*
 * Stand-in for the Samsung Health SDK's HealthPermissionManager (the SDK's jar is not on these
 * machines): checks and requests the user's permission per data type. Permissions live in Samsung
 * Health, which this host lacks, so both calls throw IllegalStateException, as the SDK does for a
 * store that is not connected.
 */
package com.samsung.android.sdk.healthdata;

import android.app.Activity;
import android.os.Parcel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class HealthPermissionManager
{
    public enum PermissionType
    {
        READ, WRITE
    }

    /**
     * A data type with a permission type; equal keys follow the SDK copy's DataPermission.
     */
    public static class PermissionKey
    {
        private final DataPermission m_permission;

        public PermissionKey(String dataType, PermissionType permissionType)
        {
            m_permission = new DataPermission(dataType,
                    com.samsung.android.sdk.healthdata.PermissionType.valueOf(permissionType.name()));
        }

        @Override
        public boolean equals(Object object)
        {
            return object instanceof PermissionKey && m_permission.equals(((PermissionKey) object).m_permission);
        }

        @Override
        public int hashCode()
        {
            return m_permission.hashCode();
        }
    }

    /**
     * Whether each requested key was granted. In a parcel: the status, a count, then per key its
     * data type, permission type ordinal and 1 for granted.
     */
    public static class PermissionResult extends HealthResultHolder.BaseResult
    {
        private final Map<PermissionKey, Boolean> m_resultMap = new LinkedHashMap<>();

        public PermissionResult(Parcel parcel)
        {
            super(parcel);
            int count = parcel.readInt();
            for (int i = 0; i < count; i++)
            {
                String dataType = parcel.readString();
                PermissionType permissionType = PermissionType.values()[parcel.readInt()];
                m_resultMap.put(new PermissionKey(dataType, permissionType), parcel.readInt() == 1);
            }
        }

        public Map<PermissionKey, Boolean> getResultMap()
        {
            return m_resultMap;
        }
    }

    private final HealthDataStore m_store;

    public HealthPermissionManager(HealthDataStore store)
    {
        m_store = store;
    }

    public Map<PermissionKey, Boolean> isPermissionAcquired(Set<PermissionKey> permissionKeys)
    {
        throw m_store.noHealthData();
    }

    public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> permissionKeys, Activity activity)
    {
        throw m_store.noHealthData();
    }
}
