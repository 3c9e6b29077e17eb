package com.melrelix.device.baseblelibaray.events;

import android.bluetooth.BluetoothGatt;

/**
 * Posted by BaseBleManager when a reliable write completes.
 */
public class ReliableWriteCompletedEvent {
    public final BluetoothGatt gatt;
    public final int status;

    public ReliableWriteCompletedEvent(BluetoothGatt gatt, int status) {
        this.gatt = gatt;
        this.status = status;
    }
}
