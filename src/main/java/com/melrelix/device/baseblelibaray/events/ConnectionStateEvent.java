package com.melrelix.device.baseblelibaray.events;

import android.bluetooth.BluetoothGatt;

/**
 * Posted by BaseBleManager when the GATT connection state changes.
 */
public class ConnectionStateEvent {
    public final BluetoothGatt gatt;
    public final int status;
    public final int newState;

    public ConnectionStateEvent(BluetoothGatt gatt, int status, int newState) {
        this.gatt = gatt;
        this.status = status;
        this.newState = newState;
    }
}
