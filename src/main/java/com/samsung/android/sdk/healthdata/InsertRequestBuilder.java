/*
 * Builds an InsertRequest for one data type, refusing to build until a non-empty type is set. The
 * returned request then takes HealthData items through its add methods.
 */
package com.samsung.android.sdk.healthdata;

import com.samsung.android.sdk.internal.healthdata.InsertRequestImpl;

// Referenced classes of package com.samsung.android.sdk.healthdata:
//            InsertRequest

public final class InsertRequestBuilder
{

    public InsertRequestBuilder()
    {
    }

    public final com.samsung.android.sdk.healthdata.InsertRequest build()
    {
        // Null or "" both throw IllegalStateException, so setDataType must be called with a real
        // value before build().
        if (dataType == null || "".equals(dataType))
        {
            throw new IllegalStateException("No data type or invalid data type is specified");
        } else
        {
            return new InsertRequestImpl(dataType);
        }
    }

    public final InsertRequestBuilder setDataType(String s)
    {
        dataType = s;
        return this;
    }

    private String dataType;
}
