/*
 * Flags that SetupConfiguration stores by name in its comma-separated startup_option property.
 */
package com.fendaria.cgm.test.api;

public enum StartupOption {
    DataPublishDisabled,
    AppCompatibilityDisabled,
    SkipToTrendScreen
}
