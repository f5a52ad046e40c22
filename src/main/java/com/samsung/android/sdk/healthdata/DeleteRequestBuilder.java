/*
 * Collects a data type, an optional filter and optional source device ids through chained setters,
 * then checks them in build() before handing them to DeleteRequestImpl. Setters only store values,
 * so validation happens once, at build time.
 */
package com.samsung.android.sdk.healthdata;

import com.samsung.android.sdk.internal.healthdata.DeleteRequestImpl;

import java.util.List;

// Referenced classes of package com.samsung.android.sdk.healthdata:
//            DeleteRequest, HealthDataResolver

public final class DeleteRequestBuilder
{

    public DeleteRequestBuilder()
    {
    }

    public final com.samsung.android.sdk.healthdata.DeleteRequest build()
    {
        // A null or empty type is rejected, e.g. setDataType("") then build() throws
        // IllegalStateException.
        if (dataType == null || "".equals(dataType))
        {
            throw new IllegalStateException("No data type or invalid data type is specified");
        }
        // A null list means no device restriction and skips the check, while a list containing any
        // null entry is refused.
        if (sourceDevices != null)
        {
            for (String s : sourceDevices)
            {
                if (s == null)
                {
                    throw new IllegalStateException("Null device uuid");
                }
            }

        }
        // The filter is passed as is and may be null when setFilter was never called.
        return new DeleteRequestImpl(dataType, filter, sourceDevices);
    }

    public final DeleteRequestBuilder setDataType(String s)
    {
        dataType = s;
        return this;
    }

    public final DeleteRequestBuilder setFilter(com.samsung.android.sdk.healthdata.HealthDataResolver.Filter filter1)
    {
        filter = filter1;
        return this;
    }

    public final DeleteRequestBuilder setSourceDevices(List<String> list)
    {
        sourceDevices = list;
        return this;
    }

    private String dataType;
    private com.samsung.android.sdk.healthdata.HealthDataResolver.Filter filter;
    private List<String> sourceDevices;
}
