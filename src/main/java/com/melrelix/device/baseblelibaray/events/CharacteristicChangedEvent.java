/*
 * Carries the GATT client and the changed characteristic as final fields, so one subscriber gets
 * both from a single object that has no setters to alter them.
 */
package com.melrelix.device.baseblelibaray.events;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Posted by BaseBleManager when a notified characteristic changes.
 */
public class CharacteristicChangedEvent {
    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic characteristic;

    public CharacteristicChangedEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.gatt = gatt;
        this.characteristic = characteristic;
    }
}
