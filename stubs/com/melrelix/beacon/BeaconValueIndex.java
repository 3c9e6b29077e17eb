/*
 * Stand-in for a BLE beacon SDK (com.melrelix.beacon), a device library that is not served: a
 * plain stand-in over the platform Bluetooth LE scanner, with only what Beacon and ScanBeaconBridge
 * call.
 */
package com.melrelix.beacon;

public enum BeaconValueIndex {
    MinewBeaconValueIndex_Name,
    MinewBeaconValueIndex_MAC,
    MinewBeaconValueIndex_UUID,
    MinewBeaconValueIndex_Major,
    MinewBeaconValueIndex_Minor,
    MinewBeaconValueIndex_RSSI,
    MinewBeaconValueIndex_BatteryLevel,
    MinewBeaconValueIndex_Temperature,
    MinewBeaconValueIndex_Humidity,
    MinewBeaconValueIndex_TxPower,
    MinewBeaconValueIndex_InRage
}
