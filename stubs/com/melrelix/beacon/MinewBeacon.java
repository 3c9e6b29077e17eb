/*
 * Stand-in for a BLE beacon SDK (com.melrelix.beacon), a device library that is not served: a
 * plain stand-in over the platform Bluetooth LE scanner, with only what Beacon and ScanBeaconBridge
 * call.
 */
package com.melrelix.beacon;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * A beacon seen by the scanner: its name, address and signal, and the iBeacon fields (UUID,
 * major, minor, measured power) when its advertisement carries them. Values it does not
 * advertise read as "".
 */
public class MinewBeacon {
    private final Map<BeaconValueIndex, String> mValues = new EnumMap<>(BeaconValueIndex.class);

    MinewBeacon(String name, String mac, int rssi, byte[] appleData) {
        for (BeaconValueIndex index : BeaconValueIndex.values()) {
            mValues.put(index, "");
        }
        mValues.put(BeaconValueIndex.MinewBeaconValueIndex_Name, name != null ? name : "");
        mValues.put(BeaconValueIndex.MinewBeaconValueIndex_MAC, mac);
        mValues.put(BeaconValueIndex.MinewBeaconValueIndex_RSSI, String.valueOf(rssi));
        mValues.put(BeaconValueIndex.MinewBeaconValueIndex_InRage, "true");
        // iBeacon: 0x02 0x15, 16 bytes UUID, 2 bytes major, 2 bytes minor, 1 byte measured power
        if (appleData != null && appleData.length >= 23 && appleData[0] == 0x02 && appleData[1] == 0x15) {
            StringBuilder uuid = new StringBuilder();
            for (int i = 2; i < 18; i++) {
                if (i == 6 || i == 8 || i == 10 || i == 12) uuid.append('-');
                uuid.append(String.format(Locale.US, "%02X", appleData[i] & 0xff));
            }
            mValues.put(BeaconValueIndex.MinewBeaconValueIndex_UUID, uuid.toString());
            mValues.put(BeaconValueIndex.MinewBeaconValueIndex_Major, String.valueOf(((appleData[18] & 0xff) << 8) | (appleData[19] & 0xff)));
            mValues.put(BeaconValueIndex.MinewBeaconValueIndex_Minor, String.valueOf(((appleData[20] & 0xff) << 8) | (appleData[21] & 0xff)));
            mValues.put(BeaconValueIndex.MinewBeaconValueIndex_TxPower, String.valueOf(appleData[22]));
        }
    }

    public MinewBeaconValue getBeaconValue(BeaconValueIndex index) {
        return new MinewBeaconValue(mValues.get(index));
    }
}
