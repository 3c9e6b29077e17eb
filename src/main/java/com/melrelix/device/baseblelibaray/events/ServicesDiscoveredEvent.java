/*
 * Holds the GATT client and the discovery status in final fields, so a subscriber can check the
 * status before using the client's services.
 */
package com.melrelix.device.baseblelibaray.events;

import android.bluetooth.BluetoothGatt;

/**
 * Posted by BaseBleManager when service discovery completes.
 */
public class ServicesDiscoveredEvent {
    public final BluetoothGatt gatt;
    public final int status;

    public ServicesDiscoveredEvent(BluetoothGatt gatt, int status) {
        this.gatt = gatt;
        this.status = status;
    }
}
