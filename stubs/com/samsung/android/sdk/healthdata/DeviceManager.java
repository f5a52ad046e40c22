/*
 * Stand-in for the Samsung Health SDK's IDeviceManager service interface (the SDK's jar is not on
 * these machines): IHealthStub hands out its binder and calls nothing else on it.
 */
package com.samsung.android.sdk.healthdata;

import android.os.IInterface;

public interface DeviceManager extends IInterface
{
}
