package com.fendaria.cgm.model.enums;

/**
 * The bond state of a remote Bluetooth device, mapped from BluetoothDevice BOND_NONE, BOND_BONDING
 * and BOND_BONDED. Any other value is Unknown.
 */
public enum BondState {
    BondNone,
    Bonding,
    Bonded,
    Unknown
}
