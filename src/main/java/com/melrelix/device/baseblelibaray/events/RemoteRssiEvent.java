package com.melrelix.device.baseblelibaray.events;

import android.bluetooth.BluetoothGatt;

/**
 * Posted by BaseBleManager when the remote RSSI has been read.
 */
public class RemoteRssiEvent {
    public final BluetoothGatt gatt;
    public final int rssi;
    public final int status;

    public RemoteRssiEvent(BluetoothGatt gatt, int rssi, int status) {
        this.gatt = gatt;
        this.rssi = rssi;
        this.status = status;
    }
}
