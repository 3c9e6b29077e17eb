/*
 * Holds two callbacks: one reports a connection state change as a device and an int, the other
 * delivers received bytes with an explicit length.
 */
package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;

class KDCConnectionObserver {

    public interface ConnectionStateListener {
        void onConnectionChanged(BluetoothDevice device, int state);
    }

    public interface HandleDataListener {
        void onHandleReceivedData(byte[] data, int length);
    }
}
