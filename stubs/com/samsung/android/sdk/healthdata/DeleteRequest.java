/*
 * Stand-in for the Samsung Health SDK's delete request (the SDK's jar is not on these machines), as
 * the SDK copy's DeleteRequestBuilder builds it: which records of a data type to delete.
 */
package com.samsung.android.sdk.healthdata;

public interface DeleteRequest
{
}
