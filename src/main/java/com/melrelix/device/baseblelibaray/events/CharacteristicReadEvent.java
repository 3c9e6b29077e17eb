/*
 * Bundles the GATT client, the characteristic that was read and the raw status code of the read
 * into final fields, so a subscriber can check the status before using the value.
 */
package com.melrelix.device.baseblelibaray.events;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Posted by BaseBleManager when a characteristic read completes.
 */
public class CharacteristicReadEvent {
    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic characteristic;
    public final int status;

    public CharacteristicReadEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.status = status;
    }
}
