/*
 * Holds the GATT client, the descriptor that was written and the raw status of the write in final
 * fields, so a subscriber can tell whether the write succeeded.
 */
package com.melrelix.device.baseblelibaray.events;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Posted by BaseBleManager when a descriptor write completes.
 */
public class DescriptorWriteEvent {
    public final BluetoothGatt gatt;
    public final BluetoothGattDescriptor descriptor;
    public final int status;

    public DescriptorWriteEvent(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        this.gatt = gatt;
        this.descriptor = descriptor;
        this.status = status;
    }
}
