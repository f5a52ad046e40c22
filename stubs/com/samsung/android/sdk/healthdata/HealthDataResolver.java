/*
 * Stand-in for the Samsung Health SDK's HealthDataResolver (the SDK's jar is not on these
 * machines): reads, inserts and deletes records in Samsung Health. The records live in Samsung
 * Health, which this host lacks, so each call throws IllegalStateException, as the SDK does for a
 * store that is not connected; nothing is written. The request types are the SDK copy's
 * (InsertRequestBuilder, DeleteRequestBuilder and the internal *RequestImpl classes).
 */
package com.samsung.android.sdk.healthdata;

import android.database.Cursor;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.internal.healthdata.ReadRequestImpl;

public class HealthDataResolver
{
    /**
     * Selects records by their properties. In a parcel: the ParcelType (as a parcelable, which
     * FilterCreator peeks at), then the concrete filter's fields.
     */
    public abstract static class Filter implements Parcelable
    {
        public static final Parcelable.Creator<Filter> CREATOR = new FilterCreator();

        /**
         * The concrete kind of a filter in a parcel. In a parcel: its ordinal.
         */
        public enum ParcelType implements Parcelable
        {
            COMPARISON;

            public static final Parcelable.Creator<ParcelType> CREATOR = new ParcelTypeCreator();

            @Override
            public int describeContents()
            {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                dest.writeInt(ordinal());
            }
        }

        private final ParcelType m_parcelType;

        Filter(ParcelType parcelType)
        {
            m_parcelType = parcelType;
        }

        /**
         * Records whose property equals the value.
         */
        public static <T> Filter eq(String property, T value)
        {
            return new ComparisonFilter(property, value);
        }

        /**
         * Reads a filter of the given kind from the parcel, starting at its ParcelType.
         */
        static Filter readFilter(ParcelType parcelType, Parcel parcel)
        {
            parcel.readParcelable(ParcelType.class.getClassLoader());
            switch (parcelType)
            {
                case COMPARISON:
                    return new ComparisonFilter(parcel);
                default:
                    throw new IllegalArgumentException("Unknown filter type " + parcelType);
            }
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeParcelable(m_parcelType, flags);
            writeFields(dest);
        }

        abstract void writeFields(Parcel dest);
    }

    /**
     * The equality filter. In a parcel, after the ParcelType: the property, then the value.
     */
    private static final class ComparisonFilter extends Filter
    {
        private final String m_property;
        private final Object m_value;

        ComparisonFilter(String property, Object value)
        {
            super(Filter.ParcelType.COMPARISON);
            m_property = property;
            m_value = value;
        }

        ComparisonFilter(Parcel parcel)
        {
            super(Filter.ParcelType.COMPARISON);
            m_property = parcel.readString();
            m_value = parcel.readValue(ComparisonFilter.class.getClassLoader());
        }

        @Override
        void writeFields(Parcel dest)
        {
            dest.writeString(m_property);
            dest.writeValue(m_value);
        }
    }

    public enum SortOrder
    {
        ASC
    }

    /**
     * The app's name for the SDK copy's InsertRequest, built by the SDK copy's InsertRequestBuilder.
     */
    public interface InsertRequest extends com.samsung.android.sdk.healthdata.InsertRequest
    {
        class Builder
        {
            private final InsertRequestBuilder m_builder = new InsertRequestBuilder();

            public Builder setDataType(String dataType)
            {
                m_builder.setDataType(dataType);
                return this;
            }

            /**
             * Throws IllegalStateException when no data type is set.
             */
            public InsertRequest build()
            {
                return (InsertRequest) m_builder.build();
            }
        }
    }

    public interface ReadRequest
    {
        class Builder
        {
            private String m_dataType;
            private String m_sortProperty;
            private SortOrder m_sortOrder;

            public Builder setDataType(String dataType)
            {
                m_dataType = dataType;
                return this;
            }

            public Builder setSort(String property, SortOrder sortOrder)
            {
                m_sortProperty = property;
                m_sortOrder = sortOrder;
                return this;
            }

            /**
             * Throws IllegalStateException when no data type is set, as the SDK copy's builders do.
             */
            public ReadRequest build()
            {
                if (m_dataType == null || "".equals(m_dataType))
                {
                    throw new IllegalStateException("No data type or invalid data type is specified");
                }
                return new ReadRequestImpl(m_dataType, m_sortProperty, m_sortOrder);
            }
        }
    }

    /**
     * The records read. Records come only from Samsung Health, which this host lacks, so there is
     * no cursor.
     */
    public static class ReadResult extends HealthResultHolder.BaseResult
    {
        ReadResult(Parcel parcel)
        {
            super(parcel);
        }

        public Cursor getResultCursor()
        {
            return null;
        }
    }

    public static class AggregateResult extends HealthResultHolder.BaseResult
    {
        AggregateResult(Parcel parcel, byte unused)
        {
            super(parcel);
        }
    }

    private final HealthDataStore m_store;

    /**
     * The handler would carry the results; no result arrives on this host.
     */
    public HealthDataResolver(HealthDataStore store, Handler handler)
    {
        m_store = store;
    }

    public HealthResultHolder<HealthResultHolder.BaseResult> insert(InsertRequest request)
    {
        throw m_store.noHealthData();
    }

    public HealthResultHolder<ReadResult> read(ReadRequest request)
    {
        throw m_store.noHealthData();
    }

    public HealthResultHolder<HealthResultHolder.BaseResult> delete(DeleteRequest request)
    {
        throw m_store.noHealthData();
    }
}
