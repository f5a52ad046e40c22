package com.fendaria.cgm.test.api.model.enums;

/**
 * All user activity types.
 */
public enum TestUserActivityType {
    /**
     * The trailing comma after Sensor is legal Java, so a new constant can be appended without
     * editing that line.
     */
    DisplayingScreen,      // a screen being displayed
    DisplayingAlert,       // an alert being displayed
    UpdatingScreen,        // UI updates
    ButtonTapped,          // a button that was tapped by the user
    OS,                    // activity attributed to the operating system
    AlertReceived,
    AlertFailed,
    AlertAcknowledged,
    AlertCleared,
    DataEntry,
    BluetoothEvent,        // activity related to bluetooth
    Transmitter,           // activity related to the transmitter
    Eula,
    DiskSpaceLow,
    SQLiteError,
    Extension,
    Battery,               // The battery level of the device
    LowMemory,
    StateCheck,
    TransmitterInfo,
    BluetoothDevice,
    Interaction,
    Application,
    Test,
    Sensor,
}
