/*
 * Bundles the GATT client, the characteristic that was written and the raw status code of the
 * write into final fields, so a subscriber can tell whether the write succeeded.
 */
package com.melrelix.device.baseblelibaray.events;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Posted by BaseBleManager when a characteristic write completes.
 */
public class CharacteristicWriteEvent {
    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic characteristic;
    public final int status;

    public CharacteristicWriteEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.status = status;
    }
}
