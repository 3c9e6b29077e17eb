/*
 * Stand-in for a BLE beacon SDK (com.melrelix.beacon), a device library that is not served: a
 * plain stand-in over the platform Bluetooth LE scanner, with only what Beacon and ScanBeaconBridge
 * call.
 */
package com.melrelix.beacon;

public class MinewBeaconValue {
    private final String mValue;

    MinewBeaconValue(String value) {
        mValue = value;
    }

    public String getStringValue() {
        return mValue;
    }
}
